/*
 * Reads and switches the device's default Bluetooth adapter through a lazily created singleton; a
 * device without an adapter reports off and refuses changes.
 */
package tech.renmeto.battery.mode.system;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * 蓝牙状态控制
 */
public class BluetoothController {

    private Context context;
    private static BluetoothController instance;

    private BluetoothController(Context context) {
        this.context = context;
    }

    public static BluetoothController getInstance(Context context) {
        if(instance == null) {
            instance = new BluetoothController(context);
        }
        return instance;
    }

    public boolean isBluetoothOn(){
        BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only STATE_ON counts, so the turning-on and turning-off states read as off.
        return blueToothAdapter != null && blueToothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Returns false when there is no adapter, true when the adapter is already in the requested
     * state, and otherwise the adapter's own result for the enable or disable request.
     */
    public boolean setBluetoothEnabled(boolean enabled){
        BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(blueToothAdapter==null){
            return false;
        }
        boolean hasOpened = blueToothAdapter.isEnabled();
        if(enabled&&!hasOpened){
            return blueToothAdapter.enable();
        }else if(!enabled&&hasOpened){
            return blueToothAdapter.disable();
        }
        return true;
    }
}
