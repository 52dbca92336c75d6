// Stand-in for the Play Core library (com.google.android.play.core): the Play Store can't be had
// here.
package com.google.android.play.core.install;

/** Hears how an update's installation goes. */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
