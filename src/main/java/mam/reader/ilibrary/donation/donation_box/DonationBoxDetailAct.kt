/*
 * Loads one donation box's contents and the available payment methods, both delivered through one
 * shared LiveData and told apart by request code. Tapping a method passes the box id and that
 * method's fees and tax percentages on to the payment summary screen. A notify-bus subscription
 * then waits for the summary's "Donation Payment Refresh" event, which asks the box list to reload
 * and closes this screen. That subscription lives in compositeDisposable and is cleared when the
 * activity is destroyed.
 */
package mam.reader.ilibrary.donation.donation_box

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.OrderBoxDetailModel
import com.zalvivio.ilibrarycore.model.PaymentMethodListModel
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.databinding.ActivityDonationBoxDetailBinding
import mam.reader.ilibrary.donation.donation_box.adapter.DonationPaymentMethodAdapter
import mam.reader.ilibrary.donation.donation_box.viewmodel.DonationBoxViewModel
import mam.reader.ilibrary.donation.donation_payment.DonationPaymentSummaryAct
import mam.reader.ilibrary.donation.donation_payment.adapter.DonationPaymentDetailAdapter
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The open donation box ("donation_box_id"): its books (copies, price, e-library) and the ways to
 * pay. Picking one opens the payment summary of the box with that method; once the donation is
 * made this screen closes.
 */
class DonationBoxDetailAct : BaseBindingActivity(), OnClickListener {
    private val binding: ActivityDonationBoxDetailBinding by viewBinding(CreateMethod.INFLATE)
    private val donationBoxViewModel: DonationBoxViewModel by viewModels()
    private val boxAdapter = DonationPaymentDetailAdapter()
    private val methodAdapter = DonationPaymentMethodAdapter()
    private val compositeDisposable = CompositeDisposable()
    /**
     * This comes from the intent and may be null. It is passed unchanged to both the detail
     * request and the summary screen.
     */
    private var boxId: String? = null

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_donation_box), R.color.white, 4f)
        boxId = intent.getStringExtra("donation_box_id")
        binding.rvBoxContent.layoutManager = LinearLayoutManager(this)
        binding.rvBoxContent.adapter = boxAdapter
        binding.rvPaymentMethod.layoutManager = LinearLayoutManager(this)
        binding.rvPaymentMethod.adapter = methodAdapter
        methodAdapter.setOnClickListener(this)

        // The codes match the ones passed by the two requests below: 0 carries an error message to
        // show, 1 the box detail, and 2 the payment methods.
        donationBoxViewModel.response.observe(this) {
            when (it.code) {
                0 -> snackBar(this, findViewById(android.R.id.content), it.response.toString())
                1 -> boxAdapter.setDatas((it.response as OrderBoxDetailModel).data)
                2 -> (it.response as PaymentMethodListModel).data.run {
                    // Bank transfers come first, then e-wallets, and a null group counts as empty.
                    // For example, 3 banks and 2 wallets give adapter positions 0 to 2 for banks
                    // and 3 to 4 for wallets.
                    methodAdapter.setDatas(bankTransfers.orEmpty() + ewallets.orEmpty())
                }
            }
        }
        // Only the first page is fetched: limit 100 at offset 0, so any item past the hundredth is
        // not shown.
        donationBoxViewModel.getDonationBoxDetail(1, boxId, 100, 0, "DONATION")
        donationBoxViewModel.getPaymentMethod(2)

        compositeDisposable.getNotify {
            // The summary screen posts this event once the donation is made. The box list is then
            // told to reload before this screen closes.
            if (it.TAG == "Donation Payment Refresh") {
                sendNotify("Donation Box List Refresh", true)
                finish()
            }
        }
    }

    override fun onClick(position: Int, type: Int) {
        // The position indexes the combined bank-then-wallet list built above, and the cast
        // expects every entry to be a Method.
        val method = methodAdapter.getListData()[position] as PaymentMethodListModel.PaymentData.Method
        startActivity(
            Intent(this, DonationPaymentSummaryAct::class.java)
                .putExtra("donation_box_id", boxId)
                .putExtra("payment_type", method.paymentType)
                .putExtra("bank_method", method.paymentMethod.orEmpty())
                .putExtra("bank_name", method.displayName.orEmpty())
                .putExtra("bank_logo", method.iconUrl.orEmpty())
                .putExtra("admin_fee_currency", method.adminFeeCurrency)
                .putExtra("admin_fee_percentage", method.adminFeePercentage)
                .putExtra("tax_percentage", method.taxPercentage)
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Clearing the subscriptions before the superclass teardown stops the notify handler from
        // calling finish on a destroyed activity.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun statusBarColor(): Int = 0
}
