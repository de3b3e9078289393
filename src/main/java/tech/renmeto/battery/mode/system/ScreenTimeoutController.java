/*
 * Reads and writes the system screen-off timeout in milliseconds and maps it onto a fixed list of
 * five choices, from 15 seconds to 10 minutes, so a picker can show an index and turn an index
 * back into a timeout.
 */
package tech.renmeto.battery.mode.system;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * 屏幕超时时间 控制
 */
public class ScreenTimeoutController {

    private Context context;
    private final ContentResolver resolver;
    private static ScreenTimeoutController instance;
    // 可选时间组
    public static int[] TIMEOUTS = { 15000, 30000, 60000, 5 * 60000, 10 * 60000};

    private ScreenTimeoutController(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();
    }

    public static ScreenTimeoutController getInstance(Context context) {
        if(instance == null) {
            instance = new ScreenTimeoutController(context);
        }
        return instance;
    }

    public int getScreenOffTimeout() {
        // Falls back to 15000 ms when the setting is absent.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
    }

    public void setScreenOffTimeout(int timeout) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    /**
     * A value below the first choice gives 0 and one above the last gives 4; an exact match
     * returns its index, and any other value rounds down to the choice just below it: 120000 ms
     * lies between 60000 and 300000, so it gives 2.
     */
    public int getTimeoutIndex(){
        int timeout = getScreenOffTimeout();
        if(timeout < TIMEOUTS[0]) {
            return 0;
        }else if(timeout > TIMEOUTS[TIMEOUTS.length-1]) {
            return TIMEOUTS.length -1;
        }
        for(int i = 0; i < TIMEOUTS.length; ++i) {
            if(timeout == TIMEOUTS[i]) {
                return i;
            }
        }
        for(int i = 0; i < TIMEOUTS.length; ++i) {
            // Only a value strictly between the first and last choices that matches none of them
            // reaches this loop, so some i below the last index matches first and i+1 stays in
            // range.
            if(timeout > TIMEOUTS[i] && timeout < TIMEOUTS[i+1]) {
                return i;
            }
        }
        return 0;
    }

    public int getTimeoutAt(int index){
        return TIMEOUTS[index];
    }
}
