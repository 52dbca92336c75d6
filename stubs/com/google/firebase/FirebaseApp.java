// Stand-in for Firebase (com.google.firebase), whose servers can't be had here: only the members
// the app calls. Apps are kept by name in this process; no call leaves the device.
package com.google.firebase;

import android.content.Context;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.HashMap;
import java.util.Map;

/** A named Firebase app and the services it hands out (here only FirebaseMessaging). */
public class FirebaseApp {
    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final String name;
    private final FirebaseOptions options;
    private final FirebaseMessaging messaging = new FirebaseMessaging();

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    /** Makes the app called [name]; as Firebase does, a name already taken is refused. */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (apps.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        FirebaseApp app = new FirebaseApp(name, options);
        apps.put(name, app);
        return app;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = apps.get(name);
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return app;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> service) {
        if (service == FirebaseMessaging.class) {
            return (T) messaging;
        }
        throw new IllegalArgumentException("No service " + service.getName());
    }
}
