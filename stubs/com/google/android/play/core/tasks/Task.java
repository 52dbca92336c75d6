// Stand-in for the Play Core library (com.google.android.play.core), whose in-app update service
// (the Play Store) can't be had here: only the members the app calls.
package com.google.android.play.core.tasks;

/** A finished result of the update service, handed to the listeners at once. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** What a successful task hands over. */
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }
}
