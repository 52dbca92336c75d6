// Stand-in for the Play Core library (com.google.android.play.core): the Play Store can't be had
// here.
package com.google.android.play.core.appupdate;

import android.content.Context;

/** Makes the app's update manager. */
public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
