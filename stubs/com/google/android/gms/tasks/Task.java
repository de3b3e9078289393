package com.google.android.gms.tasks;

/**
 * Stand-in for a Play services task, with the members the app calls: it is complete from the
 * start, so a listener is called at once.
 */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
