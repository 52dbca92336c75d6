/*
 * Shows the donation programme's charity layout: the view-binding delegate inflates it and
 * bindFragment hands its root to the base fragment. The initView and unbindFragment hooks are
 * empty, so the layout appears as inflated, with no data or listeners.
 */
package mam.reader.ilibrary.donation.donation_program.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingFragment
import mam.reader.ilibrary.databinding.FragmentDonationProgramCharityBinding

class DonationProgramCharityFragment : BaseBindingFragment() {
    private val binding by viewBinding<FragmentDonationProgramCharityBinding>(CreateMethod.INFLATE)

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    override fun unbindFragment() {

    }
}
