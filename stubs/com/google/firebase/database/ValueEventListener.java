// Stand-in for Firebase Realtime Database (com.google.firebase.database): only the members the app
// calls.
package com.google.firebase.database;

/** Hears the value of a place in the database. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
