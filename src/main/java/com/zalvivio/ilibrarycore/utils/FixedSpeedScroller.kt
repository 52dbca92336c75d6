package com.zalvivio.ilibrarycore.utils

import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

/**
 * A Scroller whose scrolls all take [fixedDuration] milliseconds, whatever the caller asks: set
 * on a ViewPager to slow its page changes down.
 */
class FixedSpeedScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {

    var fixedDuration = 800

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, fixedDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, fixedDuration)
    }
}
