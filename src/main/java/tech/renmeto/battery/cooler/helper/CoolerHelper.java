package tech.renmeto.battery.cooler.helper;

import android.content.Context;
import android.content.Intent;

import tech.renmeto.battery.CoolDoneResultActivity;
import tech.renmeto.battery.CoolerScanActivity;
import tech.renmeto.battery.animation.CleanerSettings;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.util.TemperatureManager;

/**
 * Opens the cooler: the scan screen with the current battery temperature, or the done screen
 * when a cool-down was stored within CleanerSettings.INTERVAL_MS; and converts degrees.
 */
public class CoolerHelper {

    /**
     * Starts in a new task, so an application context will do. The scan screen gets the battery
     * temperature in degrees Celsius as the float extra "temperature".
     */
    public static void launch(Context context) {
        Intent intent;
        if (System.currentTimeMillis() - PrefsUtil.getLastCoolTime(context) <= CleanerSettings.INTERVAL_MS) {
            intent = new Intent(context, CoolDoneResultActivity.class);
        } else {
            TemperatureManager temperatureManager = TemperatureManager.getInstance(context);
            temperatureManager.refresh();
            intent = new Intent(context, CoolerScanActivity.class);
            intent.putExtra("temperature", temperatureManager.getTemperature());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** For example 40 gives 104. */
    public static float celsiusToFahrenheit(float celsius) {
        return celsius * 9f / 5f + 32f;
    }
}
