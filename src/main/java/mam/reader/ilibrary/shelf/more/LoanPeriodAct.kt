/*
 * Shows the stored lending period as a checked radio button and stores the chosen one when Save is
 * pressed, then closes. The days map ties each radio button id to its number of days, and both
 * reading and writing go through it.
 */
package mam.reader.ilibrary.shelf.more

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import mam.reader.ilibrary.databinding.ActivityLoanPeriodBinding
import mam.reader.ismspohuwato.R

/**
 * The lending settings of the sharing shelf: how many days a donated book is lent ("loan_period",
 * 7, 14 or 30 days), kept on the device.
 */
class LoanPeriodAct : BaseBindingActivity() {

    private val binding: ActivityLoanPeriodBinding by viewBinding(CreateMethod.INFLATE)
    private val days = mapOf(R.id.rbLoan7 to 7, R.id.rbLoan14 to 14, R.id.rbLoan30 to 30)

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_loan_period), R.color.white, 4f)
        // 7 when nothing has been stored yet.
        val saved = PreferenceManager.getInstance().getInt("loan_period", 7)
        // A stored value that is not 7, 14 or 30 leaves every button unchecked.
        days.entries.firstOrNull { it.value == saved }?.let { binding.rgLoanPeriod.check(it.key) }
        binding.btnSaveLoanPeriod.setOnClickListener {
            // With no button checked, checkedRadioButtonId is -1, which is not in the map, so 7 is
            // stored.
            PreferenceManager.getInstance().putInt("loan_period", days[binding.rgLoanPeriod.checkedRadioButtonId] ?: 7)
            toast(getString(R.string.label_loan_period_saved))
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
