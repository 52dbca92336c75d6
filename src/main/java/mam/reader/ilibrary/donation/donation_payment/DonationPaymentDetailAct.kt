/*
 * Shows one donation order's invoice and runs the upload of a payment proof. On setup it reads the
 * box id, and an optional notification id, from the intent. It then asks DonationBoxViewModel for
 * the invoice and the donated content list, and handles their replies in two LiveData observers
 * that switch on an integer request code. The invoice's payment status picks the waiting,
 * verifying, verified or canceled layout; only the waiting state stores the transaction id and
 * invoice URL and starts a countdown to expiry. The proof upload is a chain: pick or shoot an
 * image, compress it, request an upload URL (code 3), upload (5), request a download URL (6),
 * submit it as proof (7), then reload the invoice.
 */
package mam.reader.ilibrary.donation.donation_payment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.transition.TransitionManager
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.FileUtilsPath
import com.zalvivio.core.utils.Permissions
import com.zalvivio.core.utils.RequestBodyParams
import com.zalvivio.core.utils.idrFormat
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.parseDate
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.transitionFade
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.DownloadURLModel
import com.zalvivio.ilibrarycore.model.OrderBoxDetailModel
import com.zalvivio.ilibrarycore.model.OrderPaymentDetailModel
import com.zalvivio.ilibrarycore.model.UploadURLModel
import com.zalvivio.ilibrarycore.utils.PickImage
import com.google.gson.JsonObject
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.enums.EPickType
import com.vansuita.pickimage.listeners.IPickResult
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import java.io.File
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import mam.reader.ilibrary.databinding.ActivityDonationPaymentDetailBinding
import mam.reader.ilibrary.donation.donation_box.viewmodel.DonationBoxViewModel
import mam.reader.ilibrary.donation.donation_payment.adapter.DonationPaymentDetailAdapter
import mam.reader.ilibrary.notification.viewmodel.NotificationViewModel
import mam.reader.ilibrary.webview.WebViewAct
import mam.reader.ismspohuwato.R

/**
 * Implements IPickResult so the image dialog opened by the upload button reports back through
 * onPickResult.
 */
class DonationPaymentDetailAct : BaseBindingActivity(), IPickResult {

    private val binding: ActivityDonationPaymentDetailBinding by viewBinding(CreateMethod.INFLATE)
    private val donationBoxViewModel: DonationBoxViewModel by viewModels()
    private val notificationViewModel: NotificationViewModel by viewModels()
    private lateinit var donationPaymentDetailAdapter: DonationPaymentDetailAdapter
    /**
     * Stays empty when the intent has no "donation_box_id" extra, and is sent as it stands to both
     * detail requests.
     */
    private var boxDonationId: String? = ""
    /**
     * Null unless the intent carries "notification_id"; setupUI marks the notification read only
     * when it is set.
     */
    private var notificationId: String? = null
    /**
     * Set by the code 3 reply (upload URL) and read by the code 5 branch, which needs it to
     * request the download URL of the same file.
     */
    private var fileId = ""
    /**
     * The expiry timer, kept so the code 7 branch and onDestroy can cancel it.
     */
    private var counter : MyCount? = null
    private var currentTimeLong = 0L
    private var expiredTimeLong = 0L
    private var diff = 0L
    /**
     * Assigned only for payment status 1, so the pay-now button checks isInitialized before using
     * it.
     */
    private lateinit var invoiceUrl: String
    /**
     * Set only for payment status 1 and sent with the proof URL; it stays empty for other
     * statuses.
     */
    private var transactionId: String = ""
    /**
     * Each guide section keeps its own open/closed flag, so the ATM, mobile and internet banking
     * guides expand independently.
     */
    private var rotateATM: Boolean = false
    private var rotateMBanking: Boolean = false
    private var rotateIBanking: Boolean = false
    private var contentListDonationVisible: Boolean = false
    private var file: File? = null
    private var compressedImageFile: File? = null
    /**
     * Request code for the camera and storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private val permissionOfCamera: Int = 1


    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        with(binding) {
            window.statusBarColor = ContextCompat.getColor(this@DonationPaymentDetailAct,
                R.color.white
            )
            setupToolbar(R.id.toolbar, true, "", R.color.white, 4f)
            // Must run first because both detail requests send boxDonationId.
            initExtras()
            // The adapter has to exist before getResponse starts observing, because the code 2
            // branch writes into this lateinit adapter.
            setupRecyclerView()
            if (notificationId != null) {
                updateIsReadNotification()
            }
            // The requests go out before the observers are registered; LiveData hands its latest
            // value to an observer once the activity is active.
            getDonationPaymentDetail()
            getDonationPaymentDetailContent()
            getResponse()
            detailPayment()
        }
    }

    private fun initExtras() {
        if (intent != null && intent.hasExtra("donation_box_id"))
            boxDonationId = intent.getStringExtra("donation_box_id")
        if (intent != null && intent.hasExtra("notification_id"))
            notificationId = intent.getStringExtra("notification_id")
    }

    private fun updateIsReadNotification() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("notification_id", notificationId.toString())
        // The -1 tag is passed with the request, and this activity does not observe
        // notificationViewModel's reply.
        notificationViewModel.updateIsReadNotifications(-1, jsonObject)
    }

    /**
     * Tagged 1; its reply arrives on responseDonationPayment and is drawn by initView.
     */
    private fun getDonationPaymentDetail() =
        donationBoxViewModel.getOrderInvoice(
            1,
            boxDonationId.toString()
        )

    /**
     * Tagged 2; its reply arrives on response as an OrderBoxDetailModel, and the code 2 branch
     * hands its data to the list adapter.
     */
    private fun getDonationPaymentDetailContent() =
        donationBoxViewModel.getDonationBoxDetail(
            2,
            boxDonationId.toString(),
            100,
            0,
            "DONATION"
        )

    private fun setupRecyclerView() {
        donationPaymentDetailAdapter = DonationPaymentDetailAdapter()
        with(binding.rvContentDonationPaymentDetail) {
            layoutManager = LinearLayoutManager(this@DonationPaymentDetailAct)
            adapter = donationPaymentDetailAdapter
        }
    }

    /**
     * Fills the whole screen from one invoice reply. It runs again after a proof is accepted,
     * because the code 7 branch reloads the invoice.
     */
    private fun initView(model: OrderPaymentDetailModel) {
        with(binding) {
            transitionFade(root, rlDonationPaymentDetail)
            // payment status: 1 waiting, 2 in verification, 3 verified, 4 failed, 5 canceled
            when (model.data.paymentStatus) {
                1 -> {
                    val title =
                        MocoApp.getAppContext().getString(R.string.donation_payment_status_waiting_payment)
                    setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
                    tvStatusTransactionDonationPaymentDetail.text =
                        MocoApp.getAppContext().getString(R.string.donation_payment_status_waiting_payment)
                    transactionId = model.data.transactionId
                    invoiceUrl = model.data.invoiceUrl
                    // Starts the expiry countdown; when it ends, the screen switches to the
                    // canceled look.
                    countDown(model)
                    tvDateDonationPaymentDetail.visibility = View.GONE
                    tvOrderTimeLimitDonationPaymentDetail.visibility = View.VISIBLE
                    // Only one of the date and time-limit views stays visible, so this links the
                    // visible one to the order id in both directions to keep them side by side.
                    // Status 3 builds the same pair with the date view instead.
                    val donationStatusConstraintSet = ConstraintSet().apply {
                        clone(clRemainingTimeDonationPaymentDetail)
                        connect(
                            tvOrderTimeLimitDonationPaymentDetail.id,
                            ConstraintSet.END,
                            tvOrderIdDonationPaymentDetail.id,
                            ConstraintSet.START
                        );
                        connect(
                            tvOrderIdDonationPaymentDetail.id,
                            ConstraintSet.START,
                            tvOrderTimeLimitDonationPaymentDetail.id,
                            ConstraintSet.END
                        );
                    }
                    donationStatusConstraintSet.applyTo(clRemainingTimeDonationPaymentDetail)
                }
                2 -> {
                    val title = MocoApp.getAppContext().getString(R.string.donation_payment_status_verificatin_proccess)
                    setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
                    tvStatusTransactionDonationPaymentDetail.text =
                        MocoApp.getAppContext().getString(R.string.donation_payment_status_verificatin_proccess)
                    // While the proof is being verified, uploading is replaced by contacting the
                    // admin.
                    btnUploadInvoiceDonationPaymentDetail.visibility = View.GONE
                    btnAdminContactDonationPaymentDetail.visibility = View.VISIBLE
                    tvDateDonationPaymentDetail.visibility = View.GONE
                    tvOrderTimeLimitDonationPaymentDetail.visibility = View.GONE
                    tvKetRemainingTimeDonationPaymentDetail.visibility = View.GONE
                }
                3 -> {
                    val title = MocoApp.getAppContext().getString(R.string.donation_payment_status_verified)
                    setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
                    tvStatusTransactionDonationPaymentDetail.text =
                        MocoApp.getAppContext().getString(R.string.donation_payment_status_verified)
                    // Recolours the status views and hides the payment sections; the creation date
                    // is shown in place of the time limit.
                    verifiedStatus()
                    tvDateDonationPaymentDetail.visibility = View.VISIBLE
                    tvOrderTimeLimitDonationPaymentDetail.visibility = View.GONE

                    val donationStatusConstraintSet = ConstraintSet().apply {
                        clone(clRemainingTimeDonationPaymentDetail)
                        connect(
                            tvDateDonationPaymentDetail.id,
                            ConstraintSet.END,
                            tvOrderIdDonationPaymentDetail.id,
                            ConstraintSet.START
                        );
                        connect(
                            tvOrderIdDonationPaymentDetail.id,
                            ConstraintSet.START,
                            tvDateDonationPaymentDetail.id,
                            ConstraintSet.END
                        );
                    }
                    donationStatusConstraintSet.applyTo(clRemainingTimeDonationPaymentDetail)
                }
                4, 5 -> {
                    val title =
                        MocoApp.getAppContext().getString(R.string.donation_payment_status_cancel)
                    setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
                    tvStatusTransactionDonationPaymentDetail.text =
                        MocoApp.getAppContext().getString(
                            if (model.data.paymentStatus == 4) R.string.donation_payment_status_failed
                            else R.string.donation_payment_status_cancel
                        )
                    // Runs after the status text above is set, so its own canceled text and
                    // toolbar title replace the ones chosen here, for status 4 as well.
                    canceledStatus()

                    tvDateDonationPaymentDetail.visibility = View.GONE
                    tvOrderTimeLimitDonationPaymentDetail.visibility = View.VISIBLE

                    val donationStatusConstraintSet = ConstraintSet().apply {
                        clone(clRemainingTimeDonationPaymentDetail)
                        connect(
                            tvOrderTimeLimitDonationPaymentDetail.id,
                            ConstraintSet.END,
                            tvOrderIdDonationPaymentDetail.id,
                            ConstraintSet.START
                        );
                        connect(
                            tvOrderIdDonationPaymentDetail.id,
                            ConstraintSet.START,
                            tvOrderTimeLimitDonationPaymentDetail.id,
                            ConstraintSet.END
                        );
                    }
                    donationStatusConstraintSet.applyTo(clRemainingTimeDonationPaymentDetail)
                }
            }

            // The date and order code are filled for every status, even when the date view is
            // hidden.
            tvDateDonationPaymentDetail.text =
                model.data.createdAt.parseDate(1, 1, false)
            tvOrderIdDonationPaymentDetail.text = model.data.transactionCode
            // Virtual-account types are matched by a "_va" suffix in any case. For example, "X_VA"
            // shows the virtual-account label, a line break, then the display name, all in upper
            // case.
            tvDonationPaymentPayMethodManual.text =
                if (model.data.paymentType.endsWith("_va", true)) {
                    (getString(R.string.label_virtual_account) + "\n" + model.data.displayName)
                        .uppercase(Locale.getDefault())

                } else {
                    model.data.displayName.uppercase(Locale.getDefault())
                }
            model.data.iconUrl.loadImage(
                ivDonationPaymentSummaryBankLogo,
                R.color.colorBackground
            )
            val amount = model.data.amount
            // The discount is negated so that plain addition gives the total. For example, amount
            // 100000, discount 10000, fee 2500 and tax 0 give 100000 − 10000 + 2500 + 0 = 92500.
            val discount = model.data.discountAmount * -1
            val fee = model.data.serviceFeeAmount
            val tax = model.data.taxAmount
            tvTotalPaymentNominalDonationPaymentDetail.text = amount.idrFormat()
            tvTotalDiscount.text = discount.idrFormat()
            tvTotalServiceFee.text = fee.idrFormat()
            tvTotalTaxAmount.text = tax.idrFormat()
            tvTotalPaymentFinalDonationPaymentDetail.text =
                (amount.plus(discount).plus(fee).plus(tax)).idrFormat()
            tvNoticeDonationPaymentDetail.text = getString(R.string.payment_notice)
            // Fades the payment-code block from 0.1 to full opacity over 2000 ms.
            llInfoCodeDonationPaymentDetail.alpha = 0.1f
            llInfoCodeDonationPaymentDetail.animate().alpha(1.0f).duration = 2000

        }
    }

    private fun detailPayment() {
        binding.btnUploadInvoiceDonationPaymentDetail.setOnClickListener {
            // The button is disabled until the pick ends. Canceling the dialog, a denied
            // permission, a pick error or a failed reply from the upload chain enables it again.
            binding.btnUploadInvoiceDonationPaymentDetail.isEnabled = false
            val setup = PickSetup()
                .setPickTypes(EPickType.GALLERY, EPickType.CAMERA)
                .setSystemDialog(false)
                .setGalleryChooserTitle("Gallery")
                .setCameraChooserTitle("Camera")
            val permission = Permissions()
            // The dialog opens only when both camera and storage permission are granted. Otherwise
            // they are requested, and onRequestPermissionsResult clicks this button again once
            // they are granted.
            if (permission.isPermissionGranted(
                    this,
                    Manifest.permission.CAMERA
                ) && permission.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                val pickDialog = PickImageDialog.build(setup)
                pickDialog.setOnPickCancel { binding.btnUploadInvoiceDonationPaymentDetail.isEnabled = true }
                pickDialog.show(this)
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionOfCamera
                )
            }

        }

        binding.tvDetailOrderDonationPaymentDetail.setOnClickListener {
            // Toggles the donated content list, animating the change inside the parent of the
            // second section.
            if (!contentListDonationVisible) {
                contentListDonationVisible = true
                TransitionManager.beginDelayedTransition(binding.clTwoDonationPaymentDetail.parent as ViewGroup)
                binding.rvContentDonationPaymentDetail.visibility = View.VISIBLE
            } else {
                contentListDonationVisible = false
                TransitionManager.beginDelayedTransition(binding.clTwoDonationPaymentDetail.parent as ViewGroup)
                binding.rvContentDonationPaymentDetail.visibility = View.GONE
            }
        }
        // Opens the device's mail app with the support address.
        binding.btnAdminContactDonationPaymentDetail.setOnClickListener {
            Intent(Intent.ACTION_VIEW).also {
                it.data = Uri.parse("mailto:admin@support.example")
                startActivity(it)
            }
        }
        binding.llAtmDonationPaymentDetail.setOnClickListener {
            // Open state: the arrow turns 180° and the description is shown. A second tap turns it
            // back and hides the description.
            if (!rotateATM) {
                binding.ivAtmGuideArrowDonationPaymentDetail.animate().rotation(180f).start()
                TransitionManager.beginDelayedTransition(binding.llGuideTransferDonationPaymentDetail.parent as ViewGroup)
                binding.tvAtmGuideDescDonationPaymentDetail.visibility = View.VISIBLE
                rotateATM = true
            } else if (rotateATM) {
                binding.ivAtmGuideArrowDonationPaymentDetail.animate().rotation(0f).start()
                binding.tvAtmGuideDescDonationPaymentDetail.visibility = View.GONE
                TransitionManager.beginDelayedTransition(binding.llGuideTransferDonationPaymentDetail.parent as ViewGroup)
                rotateATM = false
            }
        }

        binding.llIBankingDonationPaymentDetail.setOnClickListener {
            if (!rotateIBanking) {
                binding.ivIBankingGuideArrowDonationPaymentDetail.animate().rotation(180f).start()
                TransitionManager.beginDelayedTransition(binding.llGuideTransferDonationPaymentDetail.parent as ViewGroup)
                binding.tvIBankingGuideDescDonationPaymentDetail.visibility = View.VISIBLE
                rotateIBanking = true
            } else if (rotateIBanking) {
                binding.ivIBankingGuideArrowDonationPaymentDetail.animate().rotation(0f).start()
                binding.tvIBankingGuideDescDonationPaymentDetail.visibility = View.GONE
                TransitionManager.beginDelayedTransition(binding.llGuideTransferDonationPaymentDetail.parent as ViewGroup)
                rotateIBanking = false
            }
        }

        binding.llMBankingGuideDonationPaymentDetail.setOnClickListener {
            if (!rotateMBanking) {
                binding.ivMBankingGuideArrowDonationPaymentDetail.animate().rotation(180f).start()
                TransitionManager.beginDelayedTransition(binding.llGuideTransferDonationPaymentDetail.parent as ViewGroup)
                binding.tvMBankingGuideDescDonationPaymentDetail.visibility = View.VISIBLE
                rotateMBanking = true
            } else if (rotateMBanking) {
                binding.ivMBankingGuideArrowDonationPaymentDetail.animate().rotation(0f).start()
                binding.tvMBankingGuideDescDonationPaymentDetail.visibility = View.GONE
                TransitionManager.beginDelayedTransition(binding.llGuideTransferDonationPaymentDetail.parent as ViewGroup)
                rotateMBanking = false
            }
        }
        binding.btnPaymentDonationNow.setOnClickListener {
            // Only status 1 sets invoiceUrl, so taps are ignored for other statuses.
            if (!::invoiceUrl.isInitialized) return@setOnClickListener
            val intent = Intent(this, WebViewAct::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("order_process", true)
            intent.putExtra("title", getString(R.string.label_pay_now))
            intent.putExtra("url", invoiceUrl)
            startActivity(intent)
            // This screen closes after handing the invoice URL to the web view.
            finish()
        }
    }

    private fun getResponse() {
        // Replies on this stream are told apart by the code given with each request. Code 0
        // carries an error message and re-enables the upload button so the chain can be retried.
        donationBoxViewModel.response.observe(this@DonationPaymentDetailAct) {
            when (it.code) {
                0 -> {
                    val response = it.response as String
                    snackBar(this, findViewById(android.R.id.content), response)
                    binding.btnUploadInvoiceDonationPaymentDetail.isEnabled = true
                }
                2 -> {
                    val response = it.response as OrderBoxDetailModel
                    donationPaymentDetailAdapter.setDatas(response.data)
                }
                3 -> {
                    val response = it.response as UploadURLModel
                    // The file id is kept for the code 5 step. The compressed file from
                    // compressImage becomes the request body for the upload URL just received.
                    fileId = response.data?.id!!
                    val imageBody = RequestBodyParams().requestBody(compressedImageFile)
                    donationBoxViewModel.uploadImage(5, response.data?.attributes?.url!!, imageBody)
                }
                6 -> {
                    val response = it.response as DownloadURLModel
                    proofOfPayment(response.data?.attributes?.url!!)
                }
                // A finished upload (5) leads to a download-URL request (6) for the same file id.
                // Its URL is then submitted as proof (7).
                5 -> {
                    donationBoxViewModel.downloadUrl(6, fileId, "attachments",false)
                }

                // After the proof is accepted, the content is hidden and the invoice is reloaded;
                // the reply then redraws the screen under the new status. The expiry timer is
                // stopped as well.
                7 -> {
                    snackBar(this, findViewById(android.R.id.content), getString(R.string.donation_payment_upload_success))
                    binding.rlDonationPaymentDetail.visibility = View.GONE
                    getDonationPaymentDetail()
                    counter?.cancel()
                }
            }
        }
        donationBoxViewModel.responseDonationPayment.observe(this@DonationPaymentDetailAct) {
            when (it.code) {
                -1 -> {
                    val show = it.response as Boolean
                    if (show) {
                        transitionFade(binding.root, binding.pbLoading.pbLoading)
                    } else {
                        transitionFade(binding.root, binding.pbLoading.pbLoading)
                    }
                }
                0 -> {
                    val response = it.response as String
                    snackBar(this, findViewById(android.R.id.content), response)
                }
                1 -> {
                    val response = it.response as OrderPaymentDetailModel
                    initView(response)
                }
            }

        }
    }

    /**
     * Works out the milliseconds left until the invoice expires and starts MyCount with a
     * one-second tick.
     */
    private fun countDown(model: OrderPaymentDetailModel) {
        val sdf: DateFormat = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault())
        // The current time is formatted and parsed again with the same pattern, so seconds are
        // dropped and the difference comes in whole minutes.
        val currentDate =
            SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault()).format(Calendar.getInstance().time)

        try {
            val currentTime = sdf.parse(currentDate)
            // parseDate must produce text in the "dd.MM.yyyy, HH:mm" pattern. Otherwise
            // ParseException is caught and diff keeps its earlier value, which is 0 on the first
            // run.
            val expiredTime = sdf.parse(
                model.data.expiredAt.toString().parseDate(1, 8, false).toString()
            )
            currentTimeLong = currentTime.time
            expiredTimeLong = expiredTime.time
            // For example, now 10:00 and expiry 11:30 give 5,400,000 ms. An expiry already past
            // gives a negative diff.
            diff = (expiredTimeLong - currentTimeLong)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // A CountDownTimer started with zero or negative time calls onFinish at once, so a past or
        // unparsable expiry leads straight to canceledStatus.
        counter = MyCount(diff, 1000).also {
            it.start()
        }

    }

    /**
     * Submits the uploaded file's URL together with the waiting invoice's transaction id. The
     * reply comes back as code 7.
     */
    private fun proofOfPayment(url : String) {
        val json = JsonObject().apply {
            addProperty("transaction_id",transactionId)
            addProperty("proof_of_payment_url", url)
        }
        donationBoxViewModel.proofOfPayment(7, json)
    }


    /**
     * Inner class, so its callbacks can reach the activity's binding and strings.
     */
    inner class MyCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Splits the remaining time into hours, minutes and seconds. For example, 5,399,000 ms
            // gives 1 hour, 89 − 60 = 29 minutes and 5399 − 89·60 = 59 seconds, shown as "01 : 29
            // : 59".
            val diff = String.format(
                "%02d : %02d : %02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        millisUntilFinished
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        millisUntilFinished
                    )
                )
            )
            binding.tvOrderTimeLimitDonationPaymentDetail.text =
                "$diff ${getString(R.string.label_second)}"

        }

        /**
         * At expiry the screen switches to the canceled look without asking the server again.
         */
        override fun onFinish() {
            canceledStatus()
        }

    }

    /**
     * Shared by statuses 4 and 5 and by timer expiry. It turns the status views red, swaps in
     * cancel icons and texts, and hides the payment sections and both pay buttons.
     */
    private fun canceledStatus() {
        binding.clVerificationSuccessDonationPaymentDetail.visibility = View.VISIBLE
        binding.tvOrderTimeLimitDonationPaymentDetail.setTextColor(
            ContextCompat.getColor(
                this,
                android.R.color.holo_red_light
            )
        )
        binding.tvCongratulationsDonationPaymentDetail.setTextColor(
            ContextCompat.getColor(
                this,
                android.R.color.holo_red_light
            )
        )
        binding.tvStatusTransactionDonationPaymentDetail.setTextColor(
            ContextCompat.getColor(
                this,
                android.R.color.holo_red_light
            )
        )
        binding.tvDetailOrderDonationPaymentDetail.setTextColor(
            ContextCompat.getColor(
                this,
                android.R.color.holo_red_light
            )
        )
        binding.ivPaymentMethodDonationPaymentDetail.setImageResource(R.drawable.ic_moco_status_cancel)
        binding.ivInformationDonationPaymentDetail.setImageResource(R.drawable.ic_moco_donation_cancel_red)
        binding.ivDonationPaymentSummaryAtmLogo.setImageResource(R.drawable.ic_atm_cancel)
        binding.llStatusDonationPaymentDetail.background =
            ContextCompat.getDrawable(this, R.drawable.background_red_with_border_slim)
        binding.tvStatusTransactionDonationPaymentDetail.text =
            getString(R.string.donation_payment_canceled)
        val title = getString(R.string.donation_payment_canceled)
        setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)

        binding.tvOrderTimeLimitDonationPaymentDetail.text =
            getString(R.string.donation_transaction_time)
        binding.tvCongratulationsDonationPaymentDetail.text =
            getString(R.string.donation_transaction_canceled_message)
        // The stored username, or an empty string if none is stored, followed by the canceled
        // message.
        binding.tvNameDonationPaymentDetail.text =
            "${PreferenceManager.getInstance().getString("username", "")}" + getString(R.string.donation_transaction_canceled)
        binding.tvFinishTransactionKetDonationPaymentDetail.text =
            getString(R.string.donation_transaction_canceled_message_2)

        // Unlike verifiedStatus, this also hides the third section; the notice stays visible.
        binding.clThreeDonationPaymentDetail.visibility = View.GONE
        binding.clFourDonationPaymentDetail.visibility = View.GONE
        binding.clFiveDonationManualPayment.visibility = View.GONE
        binding.btnUploadInvoiceDonationPaymentDetail.visibility = View.GONE
        binding.btnPaymentDonationNow.visibility = View.GONE
    }

    /**
     * Turns the status views blue for a verified payment and hides the sections and buttons that
     * are only needed while unpaid. The third section and the order list stay available.
     */
    private fun verifiedStatus() {
        binding.clVerificationSuccessDonationPaymentDetail.visibility = View.VISIBLE
        binding.tvOrderTimeLimitDonationPaymentDetail.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.mocoColorPrimaryDark
            )
        )
        binding.tvCongratulationsDonationPaymentDetail.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.mocoColorPrimaryDark
            )
        )
        binding.tvStatusTransactionDonationPaymentDetail.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.mocoColorPrimaryDark
            )
        )
        binding.tvDetailOrderDonationPaymentDetail.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.mocoColorPrimaryDark
            )
        )
        binding.ivPaymentMethodDonationPaymentDetail.setImageResource(R.drawable.ic_moco_status_success)
        binding.ivInformationDonationPaymentDetail.setImageResource(R.drawable.ic_moco_donation_success_blue)
        binding.ivDonationPaymentSummaryAtmLogo.setImageResource(R.drawable.ic_atm_success)
        binding.ivBankAccountNumberDonationPaymentDetail.setImageResource(R.drawable.ic_moco_account_success)
        binding.llStatusDonationPaymentDetail.background =
            ContextCompat.getDrawable(this, R.drawable.background_blue_with_border_slim)

        binding.tvStatusTransactionDonationPaymentDetail.text =
            getString(R.string.donation_payment_verified)
        // The label over the date view changes from remaining time to payment date.
        binding.tvKetRemainingTimeDonationPaymentDetail.text =
            getString(R.string.donation_payment_date)
        binding.tvCongratulationsDonationPaymentDetail.text =
            getString(R.string.donation_congratulation)
        binding.tvNameDonationPaymentDetail.text =
            "${PreferenceManager.getInstance().getString("username", "")}" + getString(R.string.donation_transaction_finish)
        binding.tvFinishTransactionKetDonationPaymentDetail.text =
            getString(R.string.donation_collection_success)

        binding.clFourDonationPaymentDetail.visibility = View.GONE
        binding.clFiveDonationManualPayment.visibility = View.GONE
        binding.tvNoticeDonationPaymentDetail.visibility = View.GONE
        binding.btnUploadInvoiceDonationPaymentDetail.visibility = View.GONE
        binding.btnPaymentDonationNow.visibility = View.GONE
    }

    /**
     * Compresses in lifecycleScope, so the work is canceled with the activity. It then starts the
     * upload chain by requesting an upload URL under a "payments/" key named after the compressed
     * file.
     */
    private fun compressImage(file: File) {
        lifecycleScope.launch {
            compressedImageFile = Compressor.compress(applicationContext, file) {
                // The explicit quality and format set after default() decide the output: a JPEG at
                // quality 50.
                default()
                quality(50)
                format(Bitmap.CompressFormat.JPEG)
            }
            donationBoxViewModel.uploadUrl(3, "payments/" + compressedImageFile!!.name, "attachments")
            binding.btnUploadInvoiceDonationPaymentDetail.text =
                getString(R.string.donation_payment_proccess)
            // Shows a processing label and keeps the button disabled while the chain runs.
            binding.btnUploadInvoiceDonationPaymentDetail.isEnabled = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Sends a list refresh notice before leaving, the same as the back press does.
            sendNotify("Donation Box List Refresh", true)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        sendNotify("Donation Box List Refresh", true)
        finish()
        super.onBackPressed()
    }

    /**
     * Registered when the field is initialised, which is before the activity starts, as the
     * activity result API requires.
     */
    private var resultFilter: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                // A result with a URI is a picked file. Without a URI, the camera's thumbnail in
                // the "data" extra is written to a fixed cache file, overwriting any earlier one,
                // and then compressed the same way.
                val uri = PickImage(this).getPickImageResultUri(data)
                try {
                    if (uri != null) {
                        file = FileUtilsPath.from(this, uri)
                        compressImage(file!!)
                    } else {
                        // The camera hands back a small Bitmap, which is saved to a file first.
                        val imageBitmap = data?.extras!!.get("data") as Bitmap
                        file = File(cacheDir, "camera.jpg").apply {
                            outputStream().use { imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                        }
                        compressImage(file!!)
                    }
                } catch (e: Exception) {
                    // Any failure here is only logged.
                    e.printStackTrace()
                }
            }
        }

    /**
     * Once both permissions are granted the picker opens, as a tap does when they are held;
     * otherwise the upload button can be tapped again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every entry must be granted. An empty result, as an interrupted request gives, counts as
        // a denial.
        if (requestCode == permissionOfCamera && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            binding.btnUploadInvoiceDonationPaymentDetail.performClick()
        else
            binding.btnUploadInvoiceDonationPaymentDetail.isEnabled = true
    }

    override fun onPickResult(result: PickResult?) {
        // A picker error, or an exception while copying the URI to a file, re-enables the button
        // so the user can try again.
        if (result!!.error == null) {
            try {
                file = FileUtilsPath.from(this, result.uri)
                compressImage(file!!)
            } catch (e: Exception) {
                e.printStackTrace()
                binding.btnUploadInvoiceDonationPaymentDetail.isEnabled = true
            }
        } else {
            binding.btnUploadInvoiceDonationPaymentDetail.isEnabled = true
        }
    }

    override fun onDestroy() {
        // Stops the ticks so they no longer update the views once the activity is gone.
        counter?.cancel()
        super.onDestroy()
    }

    override fun statusBarColor(): Int = R.color.mocoColorPrimary

    companion object
}
