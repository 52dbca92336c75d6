// Stand-in for Firebase Realtime Database (com.google.firebase.database), whose servers can't be
// had here: only the members the app calls.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;

/** An app's database: a tree of values kept in this process, empty until a value is set. */
public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> databases = new HashMap<>();

    final Map<String, Object> values = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase database = databases.get(app);
        if (database == null) {
            database = new FirebaseDatabase();
            databases.put(app, database);
        }
        return database;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
