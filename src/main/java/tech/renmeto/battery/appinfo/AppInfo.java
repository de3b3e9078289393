package tech.renmeto.battery.appinfo;

import android.graphics.drawable.Drawable;

/**
 * Natural order is by time, ascending.
 */
public class AppInfo implements Comparable{

    public Drawable icon;
    public String processName;
    public String packageName;
    public boolean system;
    public String appName;

    public String description;

    public long time;




    public int compareByTime(AppInfo other) {

        // The long difference is narrowed to int, so the sign can flip for gaps beyond the int
        // range.
        return (int) (time - other.time);
    }

    @Override
    public int compareTo(Object o) {
        return compareByTime((AppInfo) o);
    }
}
