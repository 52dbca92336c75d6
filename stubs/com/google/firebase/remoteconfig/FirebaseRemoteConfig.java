// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), whose servers can't be
// had here: only the members the app calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;

/**
 * An app's remote settings. No server holds any here: a fetch succeeds with nothing new, and a
 * flag reads its default, false.
 */
public class FirebaseRemoteConfig {
    private static final Map<FirebaseApp, FirebaseRemoteConfig> configs = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        FirebaseRemoteConfig config = configs.get(app);
        if (config == null) {
            config = new FirebaseRemoteConfig();
            configs.put(app, config);
        }
        return config;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so nothing new is activated. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
