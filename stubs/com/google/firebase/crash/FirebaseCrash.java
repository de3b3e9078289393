package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase crash reporting (a server not reachable here): a report goes to the log.
 */
public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
