// Stand-in for Firebase Realtime Database (com.google.firebase.database): only the members the app
// calls.
package com.google.firebase.database;

/** Why a listener was cancelled. */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
