// Stand-in for the Play Core library (com.google.android.play.core): the Play Store can't be had
// here, so no update is ever available.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

/** The in-app update service: it answers that no update is due, so no flow ever starts. */
public class AppUpdateManager {
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo());
    }

    /** Starts no flow: there is no update to install. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
        return false;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
    }

    public Task<Void> completeUpdate() {
        return new Task<>(null);
    }
}
