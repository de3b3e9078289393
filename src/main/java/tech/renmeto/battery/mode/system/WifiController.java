/*
 * Switches Wi-Fi on or off and reports its state through a lazily created singleton that keeps the
 * WifiManager taken from the first Context given.
 */
package tech.renmeto.battery.mode.system;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * wifi开闭状态控制
 */
public class WifiController {

    private Context context;
    private WifiManager wifiManager;
    private static WifiController instance;

    private WifiController(Context context){
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Later calls return the first instance no matter which Context is passed.
     */
    public static WifiController getInstance(Context context) {
        if(instance == null) {
            instance = new WifiController(context);
        }
        return instance;
    }

    public boolean isWifiEnabled(){
        return wifiManager.isWifiEnabled();
    }

    public void enableWifi(){
        wifiManager.setWifiEnabled(true);
    }

    public void disableWifi(){
        wifiManager.setWifiEnabled(false);
    }

}
