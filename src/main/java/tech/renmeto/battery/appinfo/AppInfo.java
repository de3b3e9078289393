/*
 * Holds display data for one app, such as its icon, names, system flag, description and a time
 * value, and sorts instances by that time in ascending order.
 */
package tech.renmeto.battery.appinfo;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable{

    public Drawable icon;
    public String processName;
    public String packageName;
    public boolean system;
    public String appName;

    public String description;

    public long time;




    public int compareByTime(AppInfo other) {

        // Compared as longs, so any gap keeps its sign.
        return time < other.time ? -1 : (time == other.time ? 0 : 1);
    }

    @Override
    public int compareTo(Object o) {
        return compareByTime((AppInfo) o);
    }
}
