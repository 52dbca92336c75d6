/*
 * Collects a participant's contact details for one training schedule and then either registers the
 * user directly or hands off to payment. setupUI reads the training and schedule from serializable
 * intent extras and prefills email and name from stored preferences. It then wires the register
 * button, the view-model response observer and a notification listener. Validation stops at the
 * first failing field and shows a toast. A zero price posts a JSON registration body through the
 * view model and shows a success sheet when code 1 arrives. Any other price opens
 * TrainingSelectPaymentAct, and this screen closes once a "regist_training_paid_success"
 * notification is received.
 */
package mam.reader.ilibrary.training

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.idrFormat
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.parseDate
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.TrainingDetailModel
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.databinding.ActivityParticipantTrainingBinding
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.training.viewmodel.TrainingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

@SuppressLint("SetTextI18n")
class AddParticipantTrainingAct : BaseBindingActivity() {

    companion object

    private lateinit var trainingDetail: TrainingDetailModel.Data
    private lateinit var trainingDetailSchedule: TrainingDetailModel.Data.Schedule
    private val viewModel: TrainingViewModel by viewModels { ViewModelFactory.getInstance() }
    /**
     * Holds the subscription made in initNotify and is disposed in onDestroy.
     */
    private var compositeDisposable = CompositeDisposable()
    private val binding: ActivityParticipantTrainingBinding by viewBinding(CreateMethod.INFLATE)
    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(
            R.id.toolbar,
            true,
            getString(R.string.title_participant_data),
            R.color.white,
            0f
        )
        // The launching intent must carry both extras, because a null result fails the cast to a
        // non-null type and setupUI stops here.
        trainingDetail = intent.extras?.getSerializable("training_detail") as TrainingDetailModel.Data
        trainingDetailSchedule = intent.extras?.getSerializable("training_detail_schedule") as TrainingDetailModel.Data.Schedule
        // Both reads default to an empty string, so a user with no stored email or name sees blank
        // fields.
        val email = PreferenceManager.getInstance().getString("email", "")
        val username = PreferenceManager.getInstance().getString("username", "")
        binding.etEmail.setText(email)
        binding.etName.setText(username)
        // Focus starts on the number field because email and name are usually already filled.
        binding.etNumber.requestFocus()
        // initView needs both lateinit fields set above, and the observer is registered before any
        // click can trigger a registration.
        initView()
        initOnClick()
        getResponse()
        initNotify()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun initOnClick() {
        binding.btnRegister.setOnClickListener {
            nextRegister()
        }
    }

    private fun initView() {
        // For example, grade "A" and subject "Math" display as "A - Math".
        binding.etTitle.text = "${trainingDetail.grade} - ${trainingDetailSchedule.subject}"
        val dateFormat = parseDate(trainingDetailSchedule.scheduleDate, 4, 3, false)
        val timeFormat = parseDate(trainingDetailSchedule.startTime, 7, 6, true)
        binding.etDate.setText("$dateFormat - $timeFormat")
        // Only a price of exactly 0 counts as free, and tvClassLevel gets the formatted price only
        // in the paid branch; otherwise it keeps its layout text.
        if (trainingDetail.price == 0) {
            binding.tvPrice.text = getString(R.string.label_free)
            binding.ivStatus.setImageResource(R.drawable.ic_moco_ticket_black)
        } else {
            binding.tvPrice.text = getString(R.string.label_paid)
            binding.ivStatus.setImageResource(R.drawable.ic_moco_ticket_primary)
            binding.tvClassLevel.text = idrFormat(trainingDetail.price)
        }
    }

    private fun nextRegister() {
        // Falls back to an empty string when no id is stored, and that value is sent unchanged in
        // the body.
        val userID = PreferenceManager.getInstance().getString("user_id", "")
        // Checks run top to bottom and the first failure wins, so one tap shows at most one toast;
        // the email is trimmed before matching, while the other fields only reject zero-length
        // text.
        when {
            !Patterns.EMAIL_ADDRESS.matcher(binding.etEmail.text.toString().trim()).matches() -> {
                toast(this, getString(R.string.label_email_format_wrong))
            }
            binding.etName.text.toString().isEmpty() -> {
                toast(this, getString(R.string.label_name_cannot_empty))
            }
            binding.etNumber.text.toString().isEmpty() -> {
                toast(this, getString(R.string.label_number_cannot_empty))
            }
            binding.etAddress.text.toString().isEmpty() -> {
                toast(this, getString(R.string.label_address_cannot_empty))
            }
            else -> {
                // Free trainings are registered directly; paid ones go to payment selection
                if (trainingDetail.price == 0) {
                    // Swapping the button for the progress view blocks repeat taps until
                    // getResponse restores the button.
                    binding.btnRegister.visibility = View.INVISIBLE
                    binding.progress.visibility = View.VISIBLE
                    // The resulting body is
                    // {"data":{"type":"school_class_registrations","attributes":{"school_grade_id":id,"user_id":userID}}}.
                    val body = JsonObject()
                    val dataObj = JsonObject().apply {
                        addProperty("type", "school_class_registrations")
                    }
                    val attrObj = JsonObject().apply {
                        addProperty("school_grade_id", trainingDetail.id)
                        addProperty("user_id", userID)
                    }
                    dataObj.add("attributes", attrObj)
                    body.add("data", dataObj)
                    // The outcome arrives asynchronously through viewModel.response, which is
                    // handled in getResponse.
                    viewModel.registTraining(1, body)
                } else {
                    val intent = Intent(this, TrainingSelectPaymentAct::class.java)
                    // This activity stays open behind the payment screen and finishes later
                    // through initNotify.
                    startActivity(intent.putExtra("training_id", trainingDetail.id))
                }
            }
        }
    }

    /**
     * Runs only after a free registration succeeds, and dismissing the sheet through onCancel also
     * closes this activity.
     */
    private fun dialogAction() {
        val title = getString(R.string.label_regitered_training_successfully)
        val text = getString(R.string.label_registered_successfully_training_desc)
        val textButton = getString(R.string.label_close)
        val bottomSheet = BottomSheetInfo.newInstance(title, text, textButton)
        bottomSheet.listener = object : BottomSheetInfo.OnClickListener {
            override fun onCancel() {
                bottomSheet.dismiss()
                finish()
            }
        }
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)
    }

    private fun getResponse() {
        // The observer is tied to this activity's lifecycle; code 0 is treated as an error, code 1
        // as success, and any other code is ignored.
        viewModel.response.observe(this, {
            when (it.code) {
                0 -> {
                    // A response string of "500" is reported as already registered, but every code
                    // 0 result restores the button and is logged.
                    val response = it.response as String?
                    if (response == "500") {
                        toast(this, getString(R.string.message_already_registered))
                    }
                    binding.btnRegister.visibility = View.VISIBLE
                    binding.progress.visibility = View.GONE
                    log("Err", response)
                }
                1 -> {
                    // A code 1 result with a nonzero price changes nothing on this screen.
                    if (trainingDetail.price == 0) {
                        sendNotify("regist_training_free_success", true)
                        binding.btnRegister.visibility = View.VISIBLE
                        binding.progress.visibility = View.GONE
                        dialogAction()
                    }
                }
            }
        })
    }

    private fun initNotify() {
        // Only the paid-success tag reacts here, and every other notification is ignored.
        compositeDisposable.getNotify {
            if (it.TAG == "regist_training_paid_success") {
                finish()
            }
        }
    }

    override fun statusBarColor(): Int {
        return Color.TRANSPARENT
    }

    override fun onDestroy() {
        // Disposing before super stops the listener from calling finish on a destroyed activity.
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
