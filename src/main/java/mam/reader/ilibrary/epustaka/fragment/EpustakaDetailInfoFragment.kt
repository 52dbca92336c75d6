/*
 * Shows the detail page of one epustaka: a header with logo, name, category, about text, counts, a
 * share button and a join or renewal button, above a tab pager of book, audio, video and article
 * collections. The epustaka model and id come from the fragment arguments, the header is drawn
 * from them at once, and four collection requests go out in parallel. getResponse routes each
 * view-model response by its numeric code into a field and a completion flag. Only when all four
 * flags are set is the pager built, with a tab for each non-empty collection. Joining sends a
 * request whose reply either shows a closing info sheet or reloads the detail and redraws the
 * header.
 */
package mam.reader.ilibrary.epustaka.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.JoinMemberEpustaka
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.FragmentEpustakaDetailInfoBinding
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.dialog.BottomSheetWelcomeGuest
import mam.reader.ilibrary.epustaka.EpustakaDescriptionAct
import mam.reader.ilibrary.epustaka.EpustakaMemberListAct
import mam.reader.ilibrary.epustaka.viewmodel.EPustakaViewModel
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ismspohuwato.R

/**
 * Acts as its own tab listener so selecting a tab bolds its label and unselecting restores the
 * normal style.
 */
class EpustakaDetailInfoFragment : BaseBindingFragment(), TabLayout.OnTabSelectedListener {

    companion object {
    }

    /**
     * Inflated by the delegate rather than bound to an existing view, so bindFragment just hands
     * back its root.
     */
    private val binding: FragmentEpustakaDetailInfoBinding by viewBinding(CreateMethod.INFLATE)

    /**
     * Scoped to this fragment; used for the detail reload, routed by response code 1.
     */
    private val eLibraryViewModel: EPustakaViewModel by viewModels()
    /**
     * Carries both the book-collection request (code 3 on response) and the join request (code 2
     * on borrowResponse).
     */
    private val bookViewModel: BookViewModel by viewModels()
    /**
     * Carries the audio, video and article requests, told apart by codes 4, 5 and 6 on one shared
     * response stream.
     */
    private val landingViewModel: LandingViewModel by viewModels()
    /**
     * Held so the listener callbacks can dismiss the join sheet and then drop the reference.
     */
    private var bottomSheet: BottomSheetFragment? = null
    private var bottomSheetInfo: BottomSheetInfo? = null

    /**
     * Sent as the filter id with every collection request and with the detail reload.
     */
    private var eLibraryId: String? = null
    /**
     * Starts as the model passed in the arguments and is replaced by the reloaded detail after a
     * successful public join.
     */
    private var eLibraryModel: EpustakaModel.Data? = null
    /**
     * These four lists stay null until their responses arrive and are then passed to every tab
     * fragment through one shared bundle.
     */
    private var bookList: BookMoreModel? = null
    private var audioList: MoreMultimediaModel? = null
    private var articleList: ArticleListModel? = null
    private var videoList: MoreMultimediaModel? = null
    private var bookFrag: EPustakaBookFrag? = null
    private var audioFrag: EPustakaPodcastFrag? = null
    private var videoFrag: EPustakaVlogFrag? = null
    private var articleFrag: EPustakaArticleFrag? = null

    /**
     * One completion flag per collection: index 0 books, 1 audio, 2 video, 3 articles. The pager
     * is built only once all four are true.
     */
    private val loadDataIsComplete = Array(4) { false }
    /**
     * Read from the arguments; the value 126 makes a renewal-state header open the join dialog as
     * soon as it is drawn.
     */
    private var loadFrom: Int = 0

    override fun bindFragment(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = binding.root

    override fun unbindFragment() {
    }

    /**
     * Order matters: arguments are read first because every request and the header depend on the
     * id and model. The header is drawn before any data arrives, then the four requests fire and
     * the observers are attached.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initArgument()
        initView()
        initOnClick()
        getBookCollectionELibrary()
        getAudioCollectionELibrary()
        getVideoCollectionELibrary()
        getArticleCollectionELibrary()
        getResponse()
    }

    /**
     * Reads the id, the serialized model and the load_from code; a missing load_from falls back to
     * 0, which never triggers the auto dialog.
     */
    private fun initArgument() {
        eLibraryId = arguments?.getString("epustaka_id")
        eLibraryModel = arguments?.getSerializable("epustaka") as EpustakaModel.Data
        loadFrom = arguments?.getInt("load_from") ?: 0
    }

    /**
     * Code 1 is the code the detail observer in getResponse waits for.
     */
    private fun getELibraryDetail() = eLibraryViewModel.getEPustakaDetail(1, eLibraryId.toString())

    /**
     * The leading 3 matches the code the book observer checks before it stores bookList.
     */
    private fun getBookCollectionELibrary() =
        bookViewModel.getBookMoreCategory(3, null, false, eLibraryId, 5, 0, null, null)

    private fun getAudioCollectionELibrary() = landingViewModel.getMultimediaList(
        4, eLibraryId,
        "audio", 5, 0, null, null
    )

    private fun getVideoCollectionELibrary() = landingViewModel.getMultimediaList(
        5, eLibraryId,
        "video", 3, 0, null, null
    )

    /**
     * Articles are filtered by a JSON string holding n.news_status = 1, and the reply comes back
     * under code 6.
     */
    private fun getArticleCollectionELibrary() = landingViewModel.getNewsList(
        6, eLibraryId,
        JsonObject().apply { addProperty("n.news_status", 1) }.toString(), 5, 0, null
    )

    /**
     * Called after each collection arrives; with three of four flags set it does nothing. If a
     * later response arrives after all four are set, the pager is built again.
     */
    private fun validateSetupPage() {
        if (loadDataIsComplete.all { it }) {
            setupFragment()
            sendNotify("update_progress_elibrary_info", true)
        }
    }

    /**
     * Each tab fragment gets the same bundle, so every one of them can read all four lists plus
     * the epustaka model.
     */
    private fun setupFragment() {
        bookFrag = EPustakaBookFrag()
        audioFrag = EPustakaPodcastFrag()
        videoFrag = EPustakaVlogFrag()
        articleFrag = EPustakaArticleFrag()

        val mBundle = Bundle()
        mBundle.putSerializable("epustaka", eLibraryModel)
        mBundle.putSerializable("book", bookList)
        mBundle.putSerializable("audio", audioList)
        mBundle.putSerializable("video", videoList)
        mBundle.putSerializable("article", articleList)
        bookFrag?.arguments = mBundle
        audioFrag?.arguments = mBundle
        videoFrag?.arguments = mBundle
        articleFrag?.arguments = mBundle

        // The fragment and title lists grow in step, so a pager position always indexes the
        // matching title. Example: empty books and video, non-empty audio and articles give pages
        // [audio, article] and titles [Audio, Article].
        val fragmentList = arrayListOf<Fragment>()
        val titleList = arrayListOf<String>()
        if (bookList?.data?.isNotEmpty() == true) {
            fragmentList.add(bookFrag!!)
            titleList += getString(R.string.book)
        }
        if (audioList?.data?.isNotEmpty() == true) {
            fragmentList.add(audioFrag!!)
            titleList += getString(R.string.audio)
        }
        if (videoList?.data?.isNotEmpty() == true) {
            fragmentList.add(videoFrag!!)
            titleList += getString(R.string.video)
        }

        if (articleList?.data?.isNotEmpty() == true) {
            fragmentList.add(articleFrag!!)
            titleList += getString(R.string.label_article)
        }

        binding.viewPager.adapter = BaseViewPager2Adapter(requireActivity(), fragmentList)
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab: TabLayout.Tab, position: Int ->
            tab.text = titleList[position]
        }.attach()
        // ViewPager2 rejects a limit of 0, so with no non-empty collection the limit is still 1.
        // Otherwise every page is kept alive, e.g. 2 for two tabs.
        binding.viewPager.offscreenPageLimit = titleList.size.coerceAtLeast(1)
        // With swiping off, the tabs are the only way to change pages.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.tabLayout.addOnTabSelectedListener(this)

        binding.viewPager.isUserInputEnabled = false

        // Bolds the first tab's label and selects it, since no selection event has fired yet to
        // style it.
        setOnSelectedView(binding.tabLayout)
    }

    /**
     * Reaches into the tab strip (first child of the TabLayout) and treats each tab view as a
     * LinearLayout whose second child is the label TextView.
     */
    private fun setOnSelectedView(tabLayout: TabLayout) {
        val tab = tabLayout.getTabAt(0)
        if (tab != null) {
            val tabs = tabLayout.getChildAt(0) as ViewGroup
            val children = tabs.getChildAt(tab.position) as LinearLayout
            val font = children.getChildAt(1) as TextView
            font.setTypeface(font.typeface, Typeface.BOLD)
            tab.select()
        }
    }

    /**
     * Uses the same view walk as setOnSelectedView. Bolding keeps the current typeface, while
     * unbolding resets it to the default typeface.
     */
    private fun setOnSelectedTab(selected: Boolean, tab: TabLayout.Tab) {
        if (selected) {
            val tabs = binding.tabLayout.getChildAt(0) as ViewGroup
            val children = tabs.getChildAt(tab.position) as LinearLayout
            val font = children.getChildAt(1) as TextView
            font.setTypeface(font.typeface, Typeface.BOLD)
        } else {
            val tabs = binding.tabLayout.getChildAt(0) as ViewGroup
            val children = tabs.getChildAt(tab.position) as LinearLayout
            val font = children.getChildAt(1) as TextView
            font.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * Runs at start and again after each detail reload, so it only sets state from the current
     * model. With hasJoin false, the join buttons keep whatever state they already have.
     */
    fun initView() {
        TransitionManager.beginDelayedTransition(binding.root)
        binding.gEpustakaDetailContent.visibility = View.VISIBLE
        loadImage(
            eLibraryModel?.epustakaLogo,
            binding.ivLogoEpustaka,
            R.drawable.ic_moco_placeholder_epustaka
        )

        binding.tvEpustakaName.text = eLibraryModel?.epustakaName
        eLibraryModel?.let { detail ->
            binding.tvCategory.text = if (detail.epustakaIsPrivate) {
                binding.btnJoinMember.visibility = View.GONE
                binding.btnRequestJoin.visibility = View.VISIBLE
                // Statuses 0, 1 and 2 all disable the request button in grey and differ only in
                // the label resource. Status 3 re-enables it for renewal. Any other status leaves
                // the button unchanged.
                if (detail.hasJoin) {
                    when (detail.memberStatus) {
                        0 -> {
                            binding.btnRequestJoin.isEnabled = false
                            binding.btnRequestJoin.setBackgroundResource(R.drawable.button_inactive_round)
                            binding.btnRequestJoin.text = getString(R.string.wait_approval)
                            binding.btnRequestJoin.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        }
                        1 -> {
                            binding.btnRequestJoin.isEnabled = false
                            binding.btnRequestJoin.setBackgroundResource(R.drawable.button_inactive_round)
                            binding.btnRequestJoin.text = getString(R.string.has_join)
                            binding.btnRequestJoin.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        }
                        2 -> {
                            binding.btnRequestJoin.isEnabled = false
                            binding.btnRequestJoin.setBackgroundResource(R.drawable.button_inactive_round)
                            binding.btnRequestJoin.text = getString(R.string.label_request_rejected)
                            binding.btnRequestJoin.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                        }
                        3 -> {
                            binding.btnRequestJoin.isEnabled = true
                            binding.btnRequestJoin.text = getString(R.string.label_request_extend)
                            // this load_from code opens the join dialog right away
                            if (loadFrom == 126){
                                dialogAction()
                            }
                        }
                    }
                }
                getString(R.string.label_epustaka_private)

            } else {
                binding.btnRequestJoin.visibility = View.GONE
                binding.btnJoinMember.visibility = View.VISIBLE

                if (detail.hasJoin) {
                    // In the public branch only status 1 disables the button. Status 3 offers
                    // renewal, and every other status shows the plain join label.
                    when (detail.memberStatus) {
                        1 -> {
                            binding.btnJoinMember.isEnabled = false
                            binding.btnJoinMember.setBackgroundResource(R.drawable.button_inactive_round)
                            binding.btnJoinMember.text = getString(R.string.has_join)
                        }
                        3 -> {
                            binding.btnJoinMember.isEnabled = true
                            binding.btnJoinMember.setBackgroundResource(R.drawable.button_primary_round)
                            binding.btnJoinMember.text = getString(R.string.label_request_extend)
                            // this load_from code opens the join dialog right away
                            if (loadFrom == 126){
                                dialogAction()
                            }
                        }
                        else -> {
                            binding.btnJoinMember.isEnabled = true
                            binding.btnJoinMember.setBackgroundResource(R.drawable.button_primary_round)
                            binding.btnJoinMember.text = getString(R.string.join_epustaka)
                        }
                    }
                }

                // Category code "L" picks the institution label; any other value, including null,
                // picks the person label.
                if (detail.epustakaCategory == "L") getString(R.string.label_epustaka_institution)
                else getString(R.string.label_epustaka_person)
            }

            // A private epustaka the user has not joined shows a closable access notice on top of
            // the page.
            if (detail.epustakaIsPrivate){
                if (!detail.hasJoin){
                    dialogPrivat()
                }
            }
        }

        binding.tvAbout.text =
            HtmlCompat.fromHtml(eLibraryModel?.epustakaAbout ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Both counts are shown via toString, so a null model shows the text "null".
        binding.tvMemberCount.text = eLibraryModel?.memberCount.toString()
        binding.tvCollectionCount.text = eLibraryModel?.collectionCount.toString()

        // Sharing appears only when the boolean resource is on and the model has a shareUrl. The
        // link itself is built from the configured web base URL plus the epustaka id, not from
        // shareUrl.
        val isShareEnable = context?.resources?.getBoolean(R.bool.share_url_feature)
        if (isShareEnable == true) {
            binding.ibShare.visibility = View.VISIBLE
            eLibraryModel?.shareUrl?.let {
                binding.ibShare.setOnClickListener {
                    val url = "${AppConfig.edooWebUrl}epustaka/${eLibraryModel?.id}"
                    val message = getString(
                        R.string.share_content,
                        url,
                        getApplicationName(requireActivity()),
                        "mam.reader.ismspohuwato"
                    )
                    shareLinkOrText(
                        requireActivity(),
                        message,
                        eLibraryModel?.epustakaName.toString()
                    )
                }
            }
        } else {
            binding.ibShare.visibility = View.GONE
        }
        binding.root.invalidate()

    }

    /**
     * Uses a fixed title and message and shows on the parent fragment manager; closing it just
     * dismisses the sheet.
     */
    private fun dialogPrivat() {
        val btnString = getString(R.string.label_close)
        val bottomSheet =
            BottomSheetWelcomeGuest.newInstance(
                    "Epustaka Privat", "Mohon maaf anda tidak memiliki akses terhadap konten pada epustaka ini", btnString
                )
        bottomSheet.listener = object : BottomSheetWelcomeGuest.OnClickListener {
            override fun onClose() {
                bottomSheet.dismiss()
            }
        }
        bottomSheet.show(parentFragmentManager, bottomSheet.tag)
    }

    /**
     * Both join buttons open the same dialog; dialogAction chooses the wording from privacy and
     * member status.
     */
    private fun initOnClick() {
        binding.btnJoinMember.setOnClickListener {
            dialogAction()
        }

        binding.btnRequestJoin.setOnClickListener {
            dialogAction()
        }

        binding.tvEpustakaNext.setOnClickListener {
            val intent = Intent(requireActivity(), EpustakaDescriptionAct::class.java)
            intent.putExtra("epustaka_detail", eLibraryModel)
            startActivity(intent)
        }

        binding.tvMemberCount.setOnClickListener {
            // The member list opens only when the displayed count parses to more than 0.
            if (binding.tvMemberCount.text.toString().toInt() > 0){
                val intent = Intent(requireActivity(), EpustakaMemberListAct::class.java)
                intent.putExtra("eLibrary", eLibraryModel)
                startActivity(intent)
            }
        }
    }

    /**
     * All observers use the fragment as lifecycle owner and ignore responses whose code belongs to
     * another request on the same stream.
     */
    private fun getResponse() {
        eLibraryViewModel.response.observe(this, { helper: ResponseHelper ->
            if (helper.code == 1) {
                val response = helper.response as EpustakaModel
                // A reload replaces the model, tells other screens through update_elibrary_data,
                // and redraws the header so the button reflects the new member status.
                eLibraryModel = response.data!!
                sendNotify("update_elibrary_data", eLibraryModel!!)
                initView()
            }
        })

        bookViewModel.response.observe(this, { helper: ResponseHelper ->
            if (helper.code == 3) {
                bookList = helper.response as BookMoreModel
                loadDataIsComplete[0] = true
                validateSetupPage()
            }
        })

        // Join result: for a private epustaka the request awaits approval, so an info sheet is
        // shown. For a public one, the server message is toasted and the detail is reloaded via
        // code 1.
        bookViewModel.borrowResponse.observe(this, { helper: ResponseHelper ->
            if (helper.code == 2) {
                if (eLibraryModel!!.epustakaIsPrivate){
                    dialogInfo()
                }else{
                    val response = helper.response as JoinMemberEpustaka
                    requireActivity().toast(response.data?.message!!)
                    getELibraryDetail()
                }
            }
        })

        landingViewModel.response.observe(this, { helper: ResponseHelper ->
            when (helper.code) {
                4 -> {
                    audioList = helper.response as MoreMultimediaModel
                    loadDataIsComplete[1] = true
                    validateSetupPage()
                }
                5 -> {
                    videoList = helper.response as MoreMultimediaModel
                    loadDataIsComplete[2] = true
                    validateSetupPage()
                }
                6 -> {
                    articleList = helper.response as ArticleListModel
                    loadDataIsComplete[3] = true
                    validateSetupPage()
                }
            }
        })

    }

    /**
     * Status 3 always gets the renewal wording, whatever the privacy. Otherwise private epustakas
     * get request wording and public ones get join wording. Both paths confirm into the same
     * joinMemberELibrary call.
     */
    private fun dialogAction() {
        val title: String
        val description: String
        val actionButton: String

        val isMemberStatus = eLibraryModel!!.memberStatus == 3

        if (eLibraryModel!!.epustakaIsPrivate) {
            if (!isMemberStatus) {
                title = getString(R.string.request_join_member_pustaka)
                description = getString(R.string.request_join_member_pustaka_desc)
                actionButton = getString(R.string.request_join)
            } else {
                title = getString(R.string.label_request_renewal_membership)
                description = getString(R.string.label_request_renewal_membership_desc)
                actionButton = getString(R.string.label_request_extend)
            }
        } else {
            if (!isMemberStatus) {
                title = getString(R.string.label_member_join_epustaka)
                description = getString(R.string.label_member_join_epustaka_desc)
                actionButton = getString(R.string.label_join)
            } else {
                title = getString(R.string.label_request_renewal_membership)
                description = getString(R.string.label_request_renewal_membership_desc)
                actionButton = getString(R.string.label_request_extend)
            }
        }
        bottomSheet =
            BottomSheetFragment.newInstance(title, description, actionButton, getString(R.string.label_cancel))

        bottomSheet?.listener = object : BottomSheetFragment.OnClickListener {
            // The request is sent before the sheet is dismissed; clearing the field lets a later
            // dialogAction build a fresh sheet.
            override fun onYes() {
                joinMemberELibrary()
                bottomSheet?.dismiss()
                bottomSheet = null
            }

            override fun onCancel() {
                bottomSheet?.dismiss()
                bottomSheet = null
            }
        }
        // Shown on the child fragment manager, unlike dialogPrivat, which uses the parent.
        bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
    }

    /**
     * Closing this sheet finishes the hosting activity, leaving the detail page after a private
     * join request.
     */
    private fun dialogInfo() {
        bottomSheetInfo = BottomSheetInfo.newInstance(getString(R.string.label_thanks), getString(R.string.label_request_join_epustaka_member_desc), getString(
            R.string.label_close))
        bottomSheetInfo?.listener = object : BottomSheetInfo.OnClickListener{
            override fun onCancel() {
                bottomSheetInfo?.dismiss()
                bottomSheetInfo = null
                requireActivity().finish()
            }

        }
        bottomSheetInfo?.show(childFragmentManager, bottomSheetInfo?.tag)
    }

    /**
     * Request body has epustaka_id and user_ids, a one-element array holding the user id stored in
     * preferences. Code 2 routes the reply to borrowResponse.
     */
    private fun joinMemberELibrary() {
        val members = JsonArray()
        members.add(PreferenceManager.getInstance().getString("user_id", ""))
        val param = JsonObject().apply {
            addProperty("epustaka_id", eLibraryModel?.id)
            add("user_ids", members)
        }
        bookViewModel.joinMemberELibrary(2, param)
    }

    /**
     * Moves the pager to the tab's page, which is needed since swiping is off, then bolds the
     * label.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        binding.viewPager.currentItem = tab.position
        setOnSelectedTab(true, tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        setOnSelectedTab(false, tab)
    }

    /**
     * Reselecting the current tab does nothing, since its label is already bold.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }


}
