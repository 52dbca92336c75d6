// Stand-in for Firebase (com.google.firebase), whose servers can't be had here: only the members
// the app calls.
package com.google.firebase;

import android.content.Context;

/** The settings of a Firebase project: here the one project of this stand-in. */
public class FirebaseOptions {
    private final String projectId;

    private FirebaseOptions(String projectId) {
        this.projectId = projectId;
    }

    /** The app's project settings (the stand-in's project, named after the app's package). */
    public static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions(context.getPackageName());
    }

}
