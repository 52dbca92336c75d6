package com.zalvivio.ilibrarycore.utils

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import java.util.WeakHashMap
import kotlin.math.hypot

/**
 * Pinch to zoom on the views marked zoomable (setViewZoomable): the activity hands it every touch
 * (onDispatchTouchEvent); a two-finger pinch that starts on such a view scales it (up to 4 times)
 * until the fingers are lifted, when it springs back. setZoom(view, false) turns zooming off for
 * the views inside [view] (while a list refreshes, say), setZoom(view, true) back on.
 */
class ImageZoomHelper(private val activity: Activity) {

    private var zoomed: View? = null
    private var startDistance = 0f

    /** True while the touch belongs to a zoom, so the activity does not dispatch it further. */
    fun onDispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> if (zoomed == null && ev.pointerCount == 2) {
                zoomed = findZoomable(activity.window.decorView, ev.getX(0).toInt(), ev.getY(0).toInt())
                startDistance = distance(ev)
            }
            MotionEvent.ACTION_MOVE -> zoomed?.let {
                if (ev.pointerCount >= 2 && startDistance > 0f) {
                    val scale = (distance(ev) / startDistance).coerceIn(1f, 4f)
                    it.scaleX = scale
                    it.scaleY = scale
                }
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> zoomed?.let {
                it.scaleX = 1f
                it.scaleY = 1f
                zoomed = null
                return true
            }
        }
        return zoomed != null
    }

    private fun distance(ev: MotionEvent) =
        if (ev.pointerCount < 2) 0f else hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1))

    private fun findZoomable(view: View, x: Int, y: Int): View? {
        if (view.visibility != View.VISIBLE || disabled[view] == true) return null
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) return null
        if (zoomable[view] == true) return view
        if (view is ViewGroup) {
            for (i in view.childCount - 1 downTo 0) {
                findZoomable(view.getChildAt(i), x, y)?.let { return it }
            }
        }
        return null
    }

    companion object {
        private val zoomable = WeakHashMap<View, Boolean>()
        private val disabled = WeakHashMap<View, Boolean>()

        @JvmStatic
        fun setViewZoomable(view: View) {
            zoomable[view] = true
        }

        @JvmStatic
        fun setZoom(view: View, enabled: Boolean) {
            if (enabled) disabled.remove(view) else disabled[view] = true
        }
    }
}
