/*
 * Shows one training ticket's details. It reads a ticket id from the launching intent, asks the
 * view model for the schedule detail, and once that arrives fills the header views and then
 * requests the participant list. Every result comes through one response LiveData and is routed by
 * its code: 0 is an error message shown as a toast, 1 is the detail and 2 is a participant page
 * appended to a horizontal avatar list. An attachment fragment sits in a one-tab pager whose
 * selected label is drawn bold, and both avatar taps and the show-more button open the full
 * participant screen with the same id.
 */
package mam.reader.ilibrary.training

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.parseDate
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.zalvivio.ilibrarycore.model.DetailStudentScheduleModel
import com.zalvivio.ilibrarycore.model.ScheduleStudentModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import mam.reader.ilibrary.databinding.ActivityDetailTrainingTicketBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.training.adapter.TrainingAvatarAdapter
import mam.reader.ilibrary.training.fragment.TrainingAttachmentFragment
import mam.reader.ilibrary.training.viewmodel.TrainingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class DetailTrainingTicketAct : BaseBindingActivity(), TabLayout.OnTabSelectedListener, OnClickListener {

    private val binding: ActivityDetailTrainingTicketBinding by viewBinding(CreateMethod.INFLATE)
    private val trainingViewModel: TrainingViewModel by viewModels {
        ViewModelFactory.getInstance()
    }

    /**
     * Assigned only from the "ticket_training_id" intent extra, so the caller must supply it
     * before setupUI runs the requests, the pager argument and the click intents that read it.
     */
    private lateinit var ticketTrainingId: String
    private lateinit var trainingAvatarAdapter: TrainingAvatarAdapter
    /**
     * The adapter holds this same list instance, so appends here show up only after a notify call
     * on the adapter.
     */
    private val participantList = arrayListOf<ScheduleStudentModel.Data>()

    override fun setLayout(): View = binding.root

    /**
     * Order matters: the id must be read before the requests, and the adapter must exist before a
     * code-2 result reaches the observer and notifies it.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        initExtras()
        setupRecyclerView()
        getDetailTraining()
        getResponse()
        initOnClick()
        setFragment()
    }

    private fun initExtras() {
        if (intent.hasExtra("ticket_training_id")) {
            ticketTrainingId = intent.getStringExtra("ticket_training_id")!!
        }
    }

    private fun setupRecyclerView() {
        trainingAvatarAdapter = TrainingAvatarAdapter(participantList)
        binding.rvTrainings.apply {
            layoutManager = LinearLayoutManager(this@DetailTrainingTicketAct, RecyclerView.HORIZONTAL, false)
            adapter = trainingAvatarAdapter
        }
        trainingAvatarAdapter.setOnClickListener(this)
    }

    /**
     * Request codes 1 and 2 here match the branches in getResponse that handle the detail and
     * participant results.
     */
    private fun getDetailTraining() = trainingViewModel.getDetailStudentSchedules(1,ticketTrainingId)
    private fun getParticipantList() = trainingViewModel.getScheduleStudentList(2, ticketTrainingId, 10, 0)

    private fun getResponse() {
        // Each cast below depends on the code, so a response whose payload type differs from what
        // its code implies throws ClassCastException.
        trainingViewModel.response.observe(this){
            it.apply {
                when(code){
                    0 -> toast(this@DetailTrainingTicketAct, response as String)
                    1 -> {
                        initView(response as DetailStudentScheduleModel)
                        // The participant request is chained after the detail, so the two calls
                        // run in sequence rather than together.
                        getParticipantList()
                    }
                    2 -> {
                        val res = response as ScheduleStudentModel
                        // Appends rather than replaces, so every code-2 delivery adds to the
                        // avatars already shown.
                        participantList.addAll(res.data)
                        trainingAvatarAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView(model: DetailStudentScheduleModel) {
        binding.tvName.text = "${model.data.grade} - ${model.data.subject}"
        binding.tvDate.text = parseDate(model.data.scheduleDate, 4, 3, false)
        binding.tvLessonTime.text = parseDate(model.data.startTime, 7, 6, false)
        // The count is passed as a string into the format resource
        // label_total_training_participant.
        binding.tvTrainingsParticipantCount.text = getString(R.string.label_total_training_participant,
            model.data.studentCount.toString()
        )

        loadImage(
            imageUrl = model.data.bannerUrl,
            view = binding.ivBannerTraining,
            placeholder = R.color.colorBackground
        )

        // When the URL or the notes below are null, those sections keep the visibility they have
        // in the layout.
        if (model.data.onlineMeetingUrl != null) {
            binding.rlOnlineMeetingChannel.visibility = View.VISIBLE
            binding.tvOnlineMeetingChannel.text = model.data.onlineMeetingUrl
        }

        if (model.data.notes != null) {
            binding.llNote.visibility = View.VISIBLE
            binding.tvNote.text = model.data.notes
        }
    }

    private fun initOnClick() {
        binding.ibBack.setOnClickListener { onBackPressed() }
        binding.btnShowMoreTrainingParticipant.setOnClickListener {
            startActivity(
                Intent(this@DetailTrainingTicketAct, MoreTrainingParticipantAct::class.java)
                    .putExtra("training_id", ticketTrainingId)
            )
        }
    }

    private fun setFragment() {
        val bundle = Bundle()
        val trainingAttachmentFragment: Fragment = TrainingAttachmentFragment()
        // Uses the key "training_id", the same key the participant screen receives, and passes the
        // ticket id as its value.
        bundle.putSerializable("training_id", ticketTrainingId)
        trainingAttachmentFragment.arguments = bundle
        val fragments: ArrayList<Fragment> = ArrayList()
        fragments.add(trainingAttachmentFragment)
        binding.viewPagerTrainingSchedule.adapter =
            BaseViewPager2Adapter(this@DetailTrainingTicketAct, fragments)
        // Setting the limit to the page count keeps every page alive, here the single attachment
        // page.
        binding.viewPagerTrainingSchedule.offscreenPageLimit = fragments.size
        binding.tabLayoutTrainingSchedule.addOnTabSelectedListener(this@DetailTrainingTicketAct)
        // The titles are indexed by pager position, so this array needs one entry per fragment or
        // the mediator callback goes out of bounds.
        val titles = arrayOf(
            getString(R.string.label_attachment)
        )
        TabLayoutMediator(
            binding.tabLayoutTrainingSchedule,
            binding.viewPagerTrainingSchedule
        ) { tab: TabLayout.Tab, position: Int ->
            tab.text = titles[position]
        }.attach()

        // Makes the first tab's label bold at startup and selects that tab.
        binding.tabLayoutTrainingSchedule.let { setOnSelectedView(it) }
    }

    /**
     * Walks the TabLayout's child views: child 0 holds the tab views, the entry at tab.position is
     * cast to a LinearLayout, and its child 1 to the label TextView. If that layout differs, a
     * cast throws. Selecting keeps the current typeface and adds bold, while unselecting passes
     * null, which resets the label to the default typeface.
     */
    private fun setOnSelectedTab(selected: Boolean, tab: TabLayout.Tab) {
        if (selected) {
            (((binding.tabLayoutTrainingSchedule.getChildAt(0) as ViewGroup)
                .getChildAt(tab.position) as LinearLayout).getChildAt(1) as TextView)
                .let { it.setTypeface(it.typeface, Typeface.BOLD) }
        } else {
            (((binding.tabLayoutTrainingSchedule
                .getChildAt(0) as ViewGroup)
                .getChildAt(tab.position) as LinearLayout)
                .getChildAt(1) as TextView)
                .setTypeface(null, Typeface.NORMAL)
        }
    }

    private fun setOnSelectedView(layout: TabLayout) {
        val tabAt0 = layout.getTabAt(0)
        if (tabAt0 != null) {
            (((layout.getChildAt(0) as ViewGroup)
                .getChildAt(tabAt0.position) as LinearLayout)
                .getChildAt(1) as TextView)
                .let { it.setTypeface(it.typeface, Typeface.BOLD) }
            tabAt0.select()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Keeps the pager page in step with tab clicks. Swipes reach the tabs through the
        // TabLayoutMediator.
        binding.viewPagerTrainingSchedule.currentItem = tab.position
        setOnSelectedTab(true, tab)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onTabUnselected(tab: TabLayout.Tab) {
        setOnSelectedTab(false, tab)
    }

    /**
     * Both arguments are ignored, so tapping any avatar opens the full participant list for this
     * ticket, not one participant.
     */
    override fun onClick(
        first: Int, second: Int) {
        startActivity(
            Intent(this@DetailTrainingTicketAct, MoreTrainingParticipantAct::class.java)
                .putExtra("training_id", ticketTrainingId)
        )
    }

    override fun statusBarColor(): Int = 0

    companion object

}
