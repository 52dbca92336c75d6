// Stand-in for Firebase Realtime Database (com.google.firebase.database): only the members the app
// calls.
package com.google.firebase.database;

/** The value of a place in the database when it was read (null when none is set). */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean exists() {
        return value != null;
    }
}
