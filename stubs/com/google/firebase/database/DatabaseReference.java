// Stand-in for Firebase Realtime Database (com.google.firebase.database): only the members the app
// calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A place in the database. Its listeners hear its value once when added and on every change. */
public class DatabaseReference {
    private static final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (listeners) {
            listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
        }
        post(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (listeners) {
            List<ValueEventListener> list = listeners.get(path);
            if (list != null) list.remove(listener);
        }
    }

    /** Sets the value here; the listeners of this place hear it. */
    public void setValue(Object value) {
        database.values.put(path, value);
        List<ValueEventListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners.getOrDefault(path, new ArrayList<>()));
        }
        for (ValueEventListener listener : list) post(listener);
    }

    private void post(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(database.values.get(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
