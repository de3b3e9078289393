/*
 * Turns touch haptic feedback on or off by writing 1 or 0 to the system setting and reads it back;
 * a lazily created singleton holds the ContentResolver taken from the first Context given.
 */
package tech.renmeto.battery.mode.system;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * 触摸震动控制
 */
public class HapticController {
    private Context context;
    private final ContentResolver resolver;
    private static HapticController instance;

    private HapticController(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();
    }

    public static HapticController getInstance(Context context) {
        if(instance == null) {
            instance = new HapticController(context);
        }
        return instance;
    }

    public void setHapticFeedback(boolean enabled) {
        if(enabled){
            Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        }else{
            Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        }
    }

    public boolean isHapticFeedbackEnabled(){
        // An absent setting defaults to 0, so it reads as off; any nonzero value counts as on.
        int state = Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        return state!=0;
    }
}
