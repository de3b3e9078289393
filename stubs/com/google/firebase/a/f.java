package com.google.firebase.a;

/**
 * Stand-in for the Firebase remote config settings and their builder ({@code f.a}), under the names
 * the app calls: {@code a(boolean)} sets developer mode, {@code a()} builds.
 */
public class f {
    private final boolean developerModeEnabled;

    private f(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public boolean a() {
        return developerModeEnabled;
    }

    public static class a {
        private boolean developerModeEnabled;

        public a a(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public f a() {
            return new f(developerModeEnabled);
        }
    }
}
