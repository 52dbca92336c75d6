// Stand-in for the Play Core library (com.google.android.play.core): the Play Store can't be had
// here.
package com.google.android.play.core.install.model;

/** The states of an update's installation. */
public final class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
