// Stand-in for the Play Core library (com.google.android.play.core): the Play Store can't be had
// here.
package com.google.android.play.core.install.model;

/** The kinds of update flow. */
public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
