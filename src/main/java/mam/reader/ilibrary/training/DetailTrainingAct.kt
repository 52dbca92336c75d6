/*
 * Shows the detail screen for one training passed in the launching intent, loads its full detail
 * through the view model, and renders the banner, a schedule pager and the price. setupUI reads
 * the intent item first, then attaches the response observer before requesting the detail so the
 * result is not missed. The loaded detail is kept in a field that the register button reads later
 * to open the participant form. A notification subscription closes the screen after a registration
 * success, and its disposable container is disposed on destroy.
 */
package mam.reader.ilibrary.training

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.idrFormat
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.TrainingDetailModel
import com.zalvivio.ilibrarycore.model.TrainingModel

import io.reactivex.disposables.CompositeDisposable

import java.io.Serializable

import mam.reader.ilibrary.databinding.ActivityDetailTrainingBinding
import mam.reader.ilibrary.training.adapter.TrainingScheduleAdapter
import mam.reader.ilibrary.training.viewmodel.TrainingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class DetailTrainingAct : BaseBindingActivity() {
    // region binding
    override fun setLayout(): View {
        return binding.root
    }

    /**
     * Inflated lazily by the delegate; setLayout hands its root to the base activity.
     */
    private val binding: ActivityDetailTrainingBinding by viewBinding(CreateMethod.INFLATE)
    // endregion binding

    // region val
    private lateinit var training: TrainingModel.Data
    /**
     * Assigned only when a detail response has at least one schedule, so the register button
     * checks it before use.
     */
    private lateinit var trainingDetail: TrainingDetailModel.Data

    private val viewModel: TrainingViewModel by viewModels { ViewModelFactory.getInstance() }
    private lateinit var trainingScheduleAdapter: TrainingScheduleAdapter
    private val compositeDisposable = CompositeDisposable()
    // endregion val

    // region on create
    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, "", android.R.color.transparent, 0F)

        // The cast throws if the "item" extra is missing or of another type, so callers must
        // always supply it.
        training = intent.extras?.getSerializable("item") as TrainingModel.Data

        initOnClick()
        // The observer is registered before the request below so the detail result reaches it.
        getResponse()
        getDetailTraining()
        initNotify()
    }
    // endregion on create

    override fun statusBarColor(): Int {
        return Color.TRANSPARENT
    }

    override fun onDestroy() {
        // Disposing before super ends the notification subscription while the activity is still
        // valid.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    // region toolbar
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the screen but still falls through to the default handling.
        if (item.itemId == android.R.id.home) { finish()
        }
        return super.onOptionsItemSelected(item)
    }
    // endregion toolbar

    // region custom method
    private fun initOnClick() {
        binding.btnRegister.setOnClickListener {
            // A tap before a detail with schedules has loaded does nothing.
            if (!::trainingDetail.isInitialized) return@setOnClickListener
            val intent = Intent(this, AddParticipantTrainingAct::class.java)
            intent.putExtra("training_detail", trainingDetail)
            // Sends the schedule on the visible pager page, e.g. page 1 sends schedules[1]; the
            // index stays in range because the pager adapter is built from the same list.
            intent.putExtra("training_detail_schedule", trainingDetail.schedules[binding.viewPagerTraining.currentItem] as Serializable)
            startActivity(intent)
        }
    }

    private fun initView(data: TrainingDetailModel.Data) {
        loadImage(data.bannerUrl, binding.ivCover, R.drawable.ic_moco_img_event_placeholder)

        trainingScheduleAdapter = TrainingScheduleAdapter(data.schedules, data.grade)
        binding.viewPagerTraining.adapter = trainingScheduleAdapter
        binding.vTrainingIndicator.setupWithViewPager(binding.viewPagerTraining, true)

        // A price of zero marks the training free; any other price shows the paid label and the
        // formatted amount in the class level text.
        if (data.price == 0) {
            binding.tvPrice.text = getString(R.string.label_free)
            binding.llFree.visibility = View.VISIBLE
            binding.ivStatus.setImageResource(R.drawable.ic_moco_ticket_black)
            binding.tvClassLevel.text = getString(R.string.general_class)

        } else {
            binding.tvPrice.text = getString(R.string.label_paid)
            binding.llFree.visibility = View.GONE
            binding.ivStatus.setImageResource(R.drawable.ic_moco_ticket_primary)
            binding.tvClassLevel.text = idrFormat(data.price)
        }
    }

    // endregion custom method

    // region viewmodel
    private fun getDetailTraining() = viewModel.detailTraining(1, training.id!!)

    private fun getResponse() {
        viewModel.response.observe(this) { helper ->
            when(helper.code) {
                0 -> toast(this, helper.response as String)
                1 -> {
                    val response = helper.response as TrainingDetailModel
                    // With no schedules the progress bar stays visible, the pager is hidden and
                    // the detail is not stored, so registering stays disabled.
                    if (response.data.schedules.isNotEmpty()) {
                        binding.viewPagerTraining.visibility = View.VISIBLE
                        trainingDetail = response.data
                        initView(response.data)
                        binding.pbTrainingDetail.visibility = View.GONE
                    } else {
                        binding.viewPagerTraining.visibility = View.GONE
                        binding.pbTrainingDetail.visibility = View.VISIBLE
                    }
                }

            }
        }
    }
    // endregion viewmodel

    // region rxjava
    private fun initNotify() {
        getNotify(compositeDisposable, {
            // Both free and paid registration success events close this screen; other tags are
            // ignored.
            when(it.TAG) {
                "regist_training_free_success" -> finish()
                "regist_training_paid_success" -> {
                    finish()
                }
            }
        })
    }
    // endregion rxjava

    companion object

}
