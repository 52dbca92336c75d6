package mam.reader.ilibrary.landing.fragment_home

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/**
 * The podcast tab's list scroll: scrolling down hides the home page's second toolbar, scrolling up
 * shows it. [lastDy] keeps the last step that switched it; a change of direction always switches,
 * the same direction only on a larger step.
 */
class HiddenToolbarScrollListener(
    private val lastDy: Ref.IntRef,
    private val fragment: PodCastGeneralFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy < 0 && dy < lastDy.element) {
            lastDy.element = dy
            fragment.childHomePageListener.onScrollDown()
        } else if (dy > 0 && dy > lastDy.element) {
            lastDy.element = dy
            fragment.childHomePageListener.onScrollUp()
        }
    }
}
