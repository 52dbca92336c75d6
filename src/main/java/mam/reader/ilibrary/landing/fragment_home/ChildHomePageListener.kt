package mam.reader.ilibrary.landing.fragment_home

/**
 * What a tab of the home page tells the home page: the list was scrolled down (onScrollUp: the
 * second toolbar goes away) or up (onScrollDown: it comes back), or another tab should be shown.
 */
interface ChildHomePageListener {
    fun onScrollUp()
    fun onScrollDown()
    fun onSwitchPage(position: Int)
}
