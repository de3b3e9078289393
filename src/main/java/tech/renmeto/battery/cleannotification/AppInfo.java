/*
 * Mutable record of one app's label, package name, system flag and notification toggle state.
 */
package tech.renmeto.battery.cleannotification;

/**
 * Application info model
 */
public class AppInfo {
    public String label = null;
    public String packageName = null;

    public boolean systemApp = false;
    public boolean notificationEnabled = false;
}
