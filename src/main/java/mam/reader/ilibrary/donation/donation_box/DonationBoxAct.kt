/*
 * Hosts the donation-box status fragment in a single frame under a white toolbar and closes when
 * the toolbar's up arrow is pressed.
 */
package mam.reader.ilibrary.donation.donation_box

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import mam.reader.ilibrary.databinding.ActivityDonationBoxBinding
import mam.reader.ilibrary.donation.donation_box.fragment.DonationBoxStatusFragment
import mam.reader.ismspohuwato.R

/**
 * The donation box: the user's open donation orders and their status (DonationBoxStatusFragment).
 */
class DonationBoxAct : BaseBindingActivity() {
    private val binding: ActivityDonationBoxBinding by viewBinding(CreateMethod.INFLATE)

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_donation_box), R.color.white, 4f)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the one already attached, and replacing again would rebuild it for nothing.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.flDonationBox.id, DonationBoxStatusFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // finish() is called for the up arrow, but the superclass still handles the item as well.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun statusBarColor(): Int = 0
}
