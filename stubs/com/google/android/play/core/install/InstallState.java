// Stand-in for the Play Core library (com.google.android.play.core): the Play Store can't be had
// here.
package com.google.android.play.core.install;

/** The state of an update being installed (one of InstallStatus). */
public class InstallState {
    private final int status;

    public InstallState(int status) {
        this.status = status;
    }

    public int installStatus() {
        return status;
    }
}
