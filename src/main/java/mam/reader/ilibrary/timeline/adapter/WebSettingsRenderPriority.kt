package mam.reader.ilibrary.timeline.adapter

import android.webkit.WebSettings

/**
 * A web view's render priority, which the timeline's rows set: the platform ignores it (and the
 * host's WebSettings no longer has the setter), so it is kept as HIGH.
 */
@Suppress("DEPRECATION", "UNUSED_PARAMETER")
internal var WebSettings.renderPriority: WebSettings.RenderPriority
    get() = WebSettings.RenderPriority.HIGH
    set(value) {}
