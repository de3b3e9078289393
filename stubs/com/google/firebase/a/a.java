package com.google.firebase.a;

import com.google.android.gms.b.b;

/**
 * Stand-in for Firebase remote config (a server not reachable here), under the names the app calls:
 * {@code a()} the instance, {@code a(f)} sets the settings, {@code c().a()} the settings in use,
 * {@code a(long)} fetches, {@code b()} activates the fetched values. With no server a fetch
 * completes at once and is not successful, so nothing is ever fetched to activate.
 */
public class a {
    private static a instance;
    private f settings = new f.a().a();
    private final Info info = new Info();

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public void a(f settings) {
        this.settings = settings;
    }

    public Info c() {
        return info;
    }

    public b<Void> a(long cacheExpirationSeconds) {
        return new b<>(false);
    }

    public boolean b() {
        // nothing was ever fetched, so there is nothing to activate
        return false;
    }

    /** The config info: {@code a()} gives the settings in use. */
    public class Info {
        public f a() {
            return settings;
        }
    }
}
