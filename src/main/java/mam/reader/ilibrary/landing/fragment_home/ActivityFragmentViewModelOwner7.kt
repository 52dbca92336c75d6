package mam.reader.ilibrary.landing.fragment_home

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment itself as the view model owner.
 */
class ActivityFragmentViewModelOwner7(private val fragment: Fragment) : () -> Fragment {
    /**
     * Always returns the same fragment passed to the constructor.
     */
    override fun invoke(): Fragment = fragment
}
