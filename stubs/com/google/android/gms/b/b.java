package com.google.android.gms.b;

/**
 * Stand-in for a Play services task, under the names the app calls: {@code a()} tells whether it
 * succeeded, {@code a(listener)} calls the listener once the task is complete.
 */
public class b<T> {
    private final boolean successful;

    public b(boolean successful) {
        this.successful = successful;
    }

    public boolean a() {
        return successful;
    }

    public b<T> a(a<T> listener) {
        listener.a(this);
        return this;
    }
}
