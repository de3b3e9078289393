package com.google.android.gms.b;

/**
 * Stand-in for the Play services task completion listener, under the name the app calls.
 */
public interface a<T> {
    void a(b<T> task);
}
