/*
 * Shows a payment summary for a donation box and starts the payment. Bank, fee and tax settings
 * come from the launching intent, and the box detail is requested from donationBoxViewModel. When
 * the detail arrives, it fills the adapter, goes through totalPay, and then initView and
 * confirmPayment run, so the total is known before the nominal and the button are shown. Tapping
 * the button disables it and asks donationPaymentSummaryViewModel to create a donation. Code 3
 * then opens the invoice URL in a browser and closes the screen, while code 0 shows the message
 * and makes the button usable again.
 */
package mam.reader.ilibrary.donation.donation_payment

import android.os.Bundle
import android.transition.TransitionManager
import android.view.MenuItem
import android.view.View

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.idrFormat
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.AddDonationModel
import com.zalvivio.ilibrarycore.model.OrderBoxDetailModel
import com.zalvivio.ilibrarycore.model.OrderPaymentDetailModel
import com.google.gson.JsonObject

import kotlin.properties.Delegates

import kotlinx.coroutines.Job

import mam.reader.ilibrary.databinding.ActivityDonationPaymentSummaryBinding
import mam.reader.ilibrary.donation.donation_box.viewmodel.DonationBoxViewModel
import mam.reader.ilibrary.donation.donation_payment.adapter.DonationPaymentSummaryAdapter
import mam.reader.ilibrary.donation.donation_payment.viewmodel.DonationPaymentSummaryViewModel
import mam.reader.ilibrary.webview.chrome.OpenBrowserHelper
import mam.reader.ismspohuwato.R

class DonationPaymentSummaryAct : BaseBindingActivity() {
    private val donationBoxViewModel: DonationBoxViewModel by viewModels()
    private val donationPaymentSummaryViewModel: DonationPaymentSummaryViewModel by viewModels()
    private lateinit var donationPaymentSummaryAdapter: DonationPaymentSummaryAdapter
    private val binding: ActivityDonationPaymentSummaryBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Assigned only when the matching extra exists; reading it otherwise throws
     * UninitializedPropertyAccessException, and getDonationBoxList reads it right away in setupUI.
     */
    private lateinit var donationBoxId: String
    private lateinit var paymentType: String
    private lateinit var bankName: String
    private lateinit var bankMethod: String
    private lateinit var bankLogo: String
    private var expand: Boolean = false
    /**
     * Stays 0 until totalPay runs; confirmPayment treats a value of 0 or less as nothing to pay
     * and shows "-".
     */
    private var donationBoxTotalPay = 0
    private var invoiceUrl: String? = null
    private var amount: Int = 0
    /**
     * Delegates.notNull throws IllegalStateException on read if initExtras never assigned it,
     * which totalPay would hit when the intent lacks the extra.
     */
    private var adminFeeCurrency: Int by Delegates.notNull()
    private var adminFeePercentage: Double by Delegates.notNull()
    private var taxPercentage: Int by Delegates.notNull()
    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.donation_payment_summary_title), R.color.white, 4f)

        // Must run before getDonationBoxList, which reads donationBoxId, and before any response,
        // since initView and totalPay read the bank and fee fields.
        initExtras()
        setupRecyclerView()
        getDonationBoxList()
        getResponse()
    }

    override fun statusBarColor(): Int = 0

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initExtras() {
        // When the intent has no extras, the whole block is skipped and every lateinit and notNull
        // field here stays unset.
        intent.extras?.run {
            if (intent.hasExtra("bank_logo")) {
                bankLogo = intent.getStringExtra("bank_logo")!!
            }
            if (intent.hasExtra("donation_box_id")) {
                donationBoxId = intent.getStringExtra("donation_box_id")!!
            }
            if (intent.hasExtra("bank_name")) {
                bankName = intent.getStringExtra("bank_name")!!
            }
            if (intent.hasExtra("bank_method")) {
                bankMethod = intent.getStringExtra("bank_method")!!
            }
            if (intent.hasExtra("payment_type")) {
                paymentType = intent.getStringExtra("payment_type")!!
            }
            if (intent.hasExtra("admin_fee_currency")) {
                adminFeeCurrency = intent.getIntExtra("admin_fee_currency", 0)
            }
            if (intent.hasExtra("admin_fee_percentage")) {
                adminFeePercentage = intent.getDoubleExtra("admin_fee_percentage", 0.0)
            }
            if (intent.hasExtra("tax_percentage")) {
                taxPercentage = intent.getIntExtra("tax_percentage", 0)
            }
        }
    }

    private fun setupRecyclerView() {
        donationPaymentSummaryAdapter =
            DonationPaymentSummaryAdapter()

        binding.rvDonationPaymentSummaryContributions.apply {
            layoutManager = LinearLayoutManager(this@DonationPaymentSummaryAct)
            adapter = donationPaymentSummaryAdapter
        }
    }

    /**
     * Results arrive through donationBoxViewModel.getResponse(), which getResponse observes, not
     * through the returned Job.
     */
    private fun getDonationBoxList(): Job =
        donationBoxViewModel.getDonationBoxDetail(1, donationBoxId, 10, 0, "DONATION")

    private fun getResponse() {
        donationBoxViewModel.getResponse().observe(this) {
            // Code 0 carries a message String and code 1 carries an OrderBoxDetailModel, as the
            // casts below assume.
            when (it.getCode()) {
                0 -> {
                    toast(this, it.getResponse() as String)
                }

                1 -> {
                    // totalPay must run before initView and confirmPayment, because both read
                    // donationBoxTotalPay.
                    val response = it.getResponse() as OrderBoxDetailModel

                    donationPaymentSummaryAdapter.setDatas(response.data)
                    totalPay(response.data)
                    initView()
                    confirmPayment()
                }
            }
        }

        // Code 0 carries a message String, 3 an AddDonationModel and 2 an OrderPaymentDetailModel,
        // each cast to match.
        donationPaymentSummaryViewModel.getResponse().observe(this) {
            when (it.getCode()) {
                0 -> {
                    toast(this, it.getResponse() as String)

                    // Undoes the disabled, inactive look that the pay button's click listener set,
                    // so the user can try again.
                    binding.btnPaymentSummary.run {
                        text = getString(R.string.label_pay_now)
                        isEnabled = true
                        setBackgroundResource(R.drawable.button_primary)
                    }
                }

                3 -> {
                    val response = it.getResponse() as AddDonationModel

                    sendNotify("Donation Payment Refresh", true)

                    // The notification is sent before the browser opens and the activity finishes.
                    OpenBrowserHelper(this, response.data.invoiceUrl, getString(R.string.label_pay_now))
                    finish()
                }

                2 -> {

                    val response = it.getResponse() as OrderPaymentDetailModel

                    this.invoiceUrl = response.data.invoiceUrl
                    this.amount = response.data.amount
                    // Re-applies the nominal text and button state from donationBoxTotalPay.
                    confirmPayment()

                }
            }
        }
    }

    private fun createDonation() {
        val json = JsonObject()
        json.addProperty("category", "DONATION")
        json.addProperty("payment_type", paymentType)
        // The request code 3 passed here is the same code that the observer handles with the
        // invoice branch.
        donationPaymentSummaryViewModel.createDonation(3, json)
    }

    private fun confirmPayment() {
        // Only a positive total enables the button; otherwise the button keeps its previous state
        // and the nominal shows "-".
        if (donationBoxTotalPay > 0) {
            binding.btnPaymentSummary.isEnabled = true
            binding.btnPaymentSummary.setBackgroundResource(R.drawable.button_primary)
            binding.pbDonationPaymentSummaryNominal.visibility = View.INVISIBLE
            binding.tvDonationPaymentSummaryNominal.visibility = View.VISIBLE
            binding.tvDonationPaymentSummaryNominal.text = donationBoxTotalPay.idrFormat()
        } else {
            binding.pbDonationPaymentSummaryNominal.visibility = View.INVISIBLE
            binding.tvDonationPaymentSummaryNominal.visibility = View.VISIBLE
            binding.tvDonationPaymentSummaryNominal.text = "-"
        }
    }

    private fun initView() {
        binding.tvDonationPaymentSummaryNominal.text = donationBoxTotalPay.idrFormat()
        // The case-insensitive match on either label adds a "Bank " prefix before the bank name;
        // other methods show the name alone.
        if (bankMethod.equals(getString(R.string.label_manual_transfer), true) || bankMethod.equals(getString(R.string.label_virtual_account), true)) {
            binding.tvDonationPaymentPayMethodManual.text = "$bankMethod \nBank $bankName"
        } else {
            binding.tvDonationPaymentPayMethodManual.text = "$bankMethod \n$bankName"
        }
        binding.tvDonationPaymentPayMethodManual.isAllCaps = true
        loadImage(bankLogo, binding.ivDonationPaymentSummaryBankLogo, R.color.colorBackground)
        // Runs again on each code 1 response; setOnClickListener replaces the earlier listener, so
        // clicks are not handled twice.
        setonClick()
    }

    private fun setonClick() {
        // Disabling the button before the request blocks a second createDonation until the code 0
        // branch re-enables it.
        binding.btnPaymentSummary.setOnClickListener {
            binding.btnPaymentSummary.run {
                text = getString(R.string.donation_payment_proccess)
                isEnabled = false
                setBackgroundResource(R.drawable.button_primary_inactive)
            }
            createDonation()
        }

        binding.vDonationPaymentSummaryDetail.setOnClickListener {
            // expand holds the current state of the detail list; each tap flips it and swaps the
            // indicator icon, animated inside the pay method container.
            if (expand) {
                expand = false
                TransitionManager.beginDelayedTransition(binding.vDonationPaymentSummaryPayMethodInformation)
                binding.llDonationPaymentSummary.visibility = View.GONE
                binding.donationPaymentIvIndicator.setImageResource(R.drawable.ic_moco_expand)
            } else {
                expand = true
                TransitionManager.beginDelayedTransition(binding.vDonationPaymentSummaryPayMethodInformation)
                binding.llDonationPaymentSummary.visibility = View.VISIBLE
                binding.donationPaymentIvIndicator.setImageResource(R.drawable.ic_moco_collapse)
            }
        }
    }

    /**
     * Worked example: two items at 50000 for 2 copies and 20000 for 1 give a subTotal of 120000. A
     * summed discountAmount of 10000 gives a discount of -10000. With a fixed fee of 0 and a 2.5
     * percent rate, the fee is 2750. A tax of 11 percent gives 302, so the total is 113052.
     */
    private fun totalPay(list: List<OrderBoxDetailModel.Data>) {
        var subTotal = 0
        var totalPrice = 0
        var discount = 0
        var serviceFee = 0
        var taxAmount = 0
        for (data in list) {
            subTotal += (data.price * data.numberOfCopy)
        }

        for (data in list) {
            totalPrice += (data.discountAmount)
        }

        // The discount is stored as a negative number so that it can be added in the totals below
        // and shown as negative.
        discount = (totalPrice * -1)

        // A fixed admin fee wins; otherwise it is a percentage of the discounted subtotal
        val adminFeeAmount =
            if (adminFeeCurrency == 0) {
                (((adminFeePercentage / 100) * (subTotal + (discount))).toInt())
            } else {
                adminFeeCurrency
            }

        serviceFee = adminFeeAmount

        // Tax applies only to the service fee, not to the subtotal; toInt truncates toward zero,
        // so 302.5 becomes 302.
        taxAmount = (serviceFee * (taxPercentage.toDouble() / 100.0)).toInt()

        // The discount is already negative, so adding it lowers the total.
        donationBoxTotalPay = ((subTotal) + (discount) + serviceFee + taxAmount)

        binding.tvSubtotal.text = subTotal.idrFormat()
        binding.tvDiscount.text = discount.idrFormat()
        binding.tvServicePrice.text = serviceFee.idrFormat()
        binding.tvTaxAmount.text = taxAmount.idrFormat()
        binding.tvTotalBill.text = donationBoxTotalPay.idrFormat()
    }

    companion object

}
