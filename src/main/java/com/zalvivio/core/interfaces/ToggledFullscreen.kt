package com.zalvivio.core.interfaces

/**
 * A screen that a web view's video can switch into and out of full screen.
 */
interface ToggledFullscreen {
    fun toggledFullscreen(isFullscreen: Boolean)
}
