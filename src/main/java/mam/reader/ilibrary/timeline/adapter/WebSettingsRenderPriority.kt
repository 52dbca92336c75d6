package mam.reader.ilibrary.timeline.adapter

import android.webkit.WebSettings

/**
 * A web view's render priority, which the timeline's rows set as a property: WebSettings has only
 * its deprecated setter, which the platform ignores, so it reads as HIGH.
 */
@Suppress("DEPRECATION")
internal var WebSettings.renderPriority: WebSettings.RenderPriority
    get() = WebSettings.RenderPriority.HIGH
    set(value) = setRenderPriority(value)
