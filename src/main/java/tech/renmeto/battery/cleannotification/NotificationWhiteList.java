/*
 * Keeps a set of package names loaded from preferences, with a bundled string-array resource given
 * as the default. Each add or remove writes the whole set back under the same key. The set is a
 * static field shared through one lazily created instance.
 */
package tech.renmeto.battery.cleannotification;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import tech.renmeto.battery.R;
import tech.renmeto.battery.util.PrefsUtil;

public class NotificationWhiteList {
    private static Set<String> whiteSet = new HashSet<>();
    private static NotificationWhiteList instance;

    private NotificationWhiteList(Context context) {
        String[] ignoreList = context.getResources().getStringArray(R.array.clean_ignore_list);
        HashSet<String> set = new HashSet<>();

        for (int i = 0; i < ignoreList.length; i++) {
            set.add(ignoreList[i]);
        }
        // The resource entries are only the default passed for the key; whatever PrefsUtil returns
        // becomes the working set.
        whiteSet = PrefsUtil.getStringSet(context, "white_list_set_key", set);
    }

    public static NotificationWhiteList getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationWhiteList.class) {
                instance = new NotificationWhiteList(context);
            }
        }
        return instance;
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes are included in the next save.
     */
    public Set<String> getWhiteSet() {
        return whiteSet;
    }

    /**
     * Adding a package already present leaves the set unchanged but still rewrites it to
     * preferences.
     */
    public void addWhiteItem(Context context, String pkgName) {
        whiteSet.add(pkgName);
        PrefsUtil.putStringSet(context, "white_list_set_key", whiteSet);
    }

    public void removeWhiteItem(Context context, String pkgName) {
        whiteSet.remove(pkgName);
        PrefsUtil.putStringSet(context, "white_list_set_key", whiteSet);
    }
}
