// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), whose servers can't be had
// here: only the members the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** An app's messaging: the device's push token, which deleteToken drops. */
public class FirebaseMessaging {
    private static final FirebaseMessaging defaultInstance = new FirebaseMessaging();

    private String token = java.util.UUID.randomUUID().toString();

    /** The default app's messaging. */
    public static FirebaseMessaging getInstance() {
        return defaultInstance;
    }

    /** Drops the push token: no message reaches this device until a new token is taken. */
    public Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
