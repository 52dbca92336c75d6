/*
 * Inflates the FragmentDonationProgramAudioBinding layout and returns its root; initView and
 * unbindFragment do nothing.
 */
package mam.reader.ilibrary.donation.donation_program.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingFragment
import mam.reader.ilibrary.databinding.FragmentDonationProgramAudioBinding

class DonationProgramAudioFragment : BaseBindingFragment() {
    /**
     * CreateMethod.INFLATE makes the delegate inflate the layout itself, so bindFragment can hand
     * back binding.root without using the inflater or container.
     */
    private val binding: FragmentDonationProgramAudioBinding by viewBinding(CreateMethod.INFLATE)
    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    override fun unbindFragment() { /* NO-OP */    }
}
