/*
 * Crowd-funding donation screen that inflates its layout through the view-binding delegate and
 * returns its root as the content view. setupUI adds no behaviour, so the screen shows only what
 * the layout defines, under a primary-colour status bar.
 */
package mam.reader.ilibrary.donation.donation_program

import android.os.Bundle
import android.view.View

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.view.BaseBindingActivity

import mam.reader.ilibrary.databinding.ActivityDonationCrowdFundingBinding
import mam.reader.ismspohuwato.R

class DonationCrowdFundingAct : BaseBindingActivity() {
    private val binding: ActivityDonationCrowdFundingBinding by viewBinding(CreateMethod.INFLATE)

    override fun setLayout(): View = binding.root

    override fun setupUI(bundle: Bundle?) {

    }

    override fun statusBarColor(): Int = R.color.mocoColorPrimary
}
