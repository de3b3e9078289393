package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase remote config (a server not reachable here), with the members the app
 * calls. With no server a fetch completes at once and is not successful, so nothing is ever
 * fetched to activate.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Info info = new Info();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public Info getInfo() {
        return info;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(false);
    }

    public boolean activateFetched() {
        // nothing was ever fetched, so there is nothing to activate
        return false;
    }

    /** The config info: the settings in use. */
    public class Info {
        public FirebaseRemoteConfigSettings getConfigSettings() {
            return settings;
        }
    }
}
