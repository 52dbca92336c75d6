package com.android.amplayer.util

/**
 * Asks the runtime to collect what the player has let go of (a released player, a cleared
 * binder).
 */
fun reclaimMemory() {
    Runtime.getRuntime().gc()
}
