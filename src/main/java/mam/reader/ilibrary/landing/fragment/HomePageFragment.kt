/*
 * Runs the library home screen: a rotating banner with dot indicators, a tab pager of child pages,
 * a notification badge, and a QR scanner that opens the scanned content. At start, initView
 * requests the audio, video and, if enabled, tryout lists, and getResponse attaches observers that
 * route each reply by its request code. The pager is built only once the three slots of
 * isLoadComplete are all true, and isContentAvailable decides which pages and buttons it gets. A
 * QR result is parsed into the contentType, contentId and e-pustaka fields. It may then go through
 * an e-pustaka detail request (code 7) and a status request (code 6) before openContentDetail
 * reads those fields and starts a detail screen.
 */
package mam.reader.ilibrary.landing.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.zalvivio.ilibrarycore.model.BannerModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.NotificationModel
import com.zalvivio.ilibrarycore.model.QrCheckStatusModel
import com.zalvivio.ilibrarycore.model.TryOutListModel
import com.zalvivio.ilibrarycore.utils.FixedSpeedScroller
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.FragmentHomePageBinding
import mam.reader.ilibrary.dialog.BottomSheetQrCode
import mam.reader.ilibrary.epustaka.EPustakaDetailAct
import mam.reader.ilibrary.epustaka.viewmodel.EPustakaViewModel
import mam.reader.ilibrary.landing.ScanQrAct
import mam.reader.ilibrary.landing.adapter.BannerAdapter
import mam.reader.ilibrary.landing.fragment_home.ActivityFragment
import mam.reader.ilibrary.landing.fragment_home.BookGeneralFragment
import mam.reader.ilibrary.landing.fragment_home.ChildHomePageListener
import mam.reader.ilibrary.landing.fragment_home.PodCastGeneralFragment
import mam.reader.ilibrary.landing.fragment_home.QuizGeneralFragment
import mam.reader.ilibrary.landing.fragment_home.VlogGeneralFragment
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.landing.viewmodel.QrCheckStatusViewModel
import mam.reader.ilibrary.landing.viewmodel.QrScanGraphViewModel
import mam.reader.ilibrary.landing.viewmodel.TryOutViewModel
import mam.reader.ilibrary.news.NewsDetailsAct
import mam.reader.ilibrary.notification.NotificationAct
import mam.reader.ilibrary.notification.viewmodel.NotificationViewModel
import mam.reader.ilibrary.quickresponse.QuickResponseLoadActivity
import mam.reader.ilibrary.search.SearchAct
import mam.reader.ilibrary.video.VideoDetailAct
import mam.reader.ilibrary.webview.WebViewAct
import mam.reader.ismspohuwato.R

/**
 * Listens to the banner ViewPager so the dot indicator follows the current banner. As the
 * ChildHomePageListener of the child pages, it lets them hide or show the second toolbar and
 * change the tab page.
 */
class HomePageFragment : BaseBindingFragment(), ViewPager.OnPageChangeListener, ChildHomePageListener {

    private lateinit var badgeDrawable: BadgeDrawable
    private var viewpager2PageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private lateinit var imageAdapter: BannerAdapter
    private val bannerList = ArrayList<BannerModel.Data>()
    private val buttons = java.util.ArrayList<Button>()
    private lateinit var activityFragment: ActivityFragment
    private lateinit var bookFragment: BookGeneralFragment
    private lateinit var podCastFragment: PodCastGeneralFragment
    private lateinit var quizFragment: QuizGeneralFragment
    private lateinit var vLogFragment: VlogGeneralFragment
    /**
     * Page index of the tab pager, updated by the pager callback each time a page is selected.
     */
    private var mPosition: Int = 0
    /**
     * The lateinit QR fields below are assigned by the scan result callback, and openContentDetail
     * reads them, so it may run only after a scan has filled them.
     */
    private lateinit var schoolId: String
    private lateinit var appName: String
    private lateinit var contentType: String
    private lateinit var contentId: String
    private lateinit var epustakaCollectionId: String
    private lateinit var epustakaId: String
    private lateinit var contentSchoolId: String
    private lateinit var locationInfo: String
    /**
     * Reset to null before each scan. Set from the e-pustaka detail reply, where a missing status
     * becomes -1, and passed to the detail screens as member_status.
     */
    private var memberStatus: Int? = null
    /**
     * Reset to false before each scan. Only the status reply (code 6) sets it, and when it is true
     * openContentDetail records an action log.
     */
    private var qrIsActive = false
    private var ePustakaPrivate = false
    /**
     * Index of the next banner page the rotation loop shows. It is a field, so a second banner
     * reply continues the count instead of starting again at 1.
     */
    private var nextImage = 1
    private var bannerJob: Job? = null
    /**
     * Number of dots built by setUiPageViewController. onPageSelected loops over this many entries
     * of dots.
     */
    private var dotsCount: Int = 0
    private lateinit var dots: Array<ImageView?>
    /**
     * Latest unread count from the notification reply. It is saved when the notification button is
     * tapped.
     */
    private var lastNotificationCount: Int = 0
    private val binding by viewBinding<FragmentHomePageBinding>(CreateMethod.INFLATE)

    private val landingViewModel: LandingViewModel by viewModels()
    private val tryoutViewModel: TryOutViewModel by viewModels()
    private val qrScanGraphViewModel: QrScanGraphViewModel by viewModels()
    private val viewModelQrCheckStatus: QrCheckStatusViewModel by viewModels()
    private val ePustakaViewModel: EPustakaViewModel by viewModels()
    private val notificationViewModel: NotificationViewModel by viewModels()

    /**
     * Slot 0 is the video list, slot 1 the audio list and slot 2 the tryout list. They match the
     * vlog, podcast and tryout pages and buttons.
     */
    private var isContentAvailable = arrayOf(false, false, false)
    /**
     * Same slots as isContentAvailable. The pager is built when every slot is true, whatever order
     * the replies come in.
     */
    private var isLoadComplete = arrayOf(false, false, false)

    /**
     * Written only by the NotificationRefetch event in initNotify.
     */
    private var isNeedReloadNotification: Boolean = false

    /**
     * Remembers which colour set the toolbar last animated to, so each crossing of the scroll
     * threshold starts the animations once and not on every offset change.
     */
    private var latestState = LatestState.BANNER_UNCOVERED
    /**
     * Registered as a property so it exists before the fragment is created, as the Activity Result
     * API requires. Nothing happens when permission is denied, and the scanner opens only when it
     * is granted.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
        if (result){
            launchQRScanner()
        }
    }

    /**
     * Set as soon as a hide or show animation starts, so a repeated scroll event during the 250 ms
     * animation does not start a second one.
     */
    private var toolbarHidden = false

    /**
     * Holds the event subscription from initNotify. It is cleared both when the view is unbound
     * and when the fragment is destroyed.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {
        fun newInstance() = HomePageFragment()
    }

    /**
     * Called from the pager's page callback with the selected position.
     */
    fun setMPosition(mPosition: Int) {
        this.mPosition = mPosition
    }

    /**
     * The binding delegate inflates the layout itself, so the inflater and container go unused
     * here.
     */
    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    /**
     * Order matters here. The badge must exist before any notification reply reaches
     * notificationBadge, and the list requests start before getResponse attaches the observers
     * that mark each slot complete.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        badgeDrawable = BadgeDrawable.create(requireContext())
        onScrollingEvent()
        initExtras()
        initView()
        getNotificationCount()
        // Each getter returns the job of its request, so the coroutine below can wait for all of
        // them.
        val tabLists = mutableListOf(getMultimediaAudioList(), getMultimediaVideoList())
        // The tab setting is read as a string of digits. The tryout list is requested only when it
        // contains a 5, for example 12345 or 123456.
        val homeFlag = resources.getInteger(R.integer.home_tab_number).toString()
        if (homeFlag.contains("5")) {
            tabLists.add(getTryoutList())
        }
        getBanner()
        getResponse()
        initNotify()
        // A failed list posts only code 0, which does not say whose: once all have ended, a slot
        // still waiting is taken as empty, so the pager is built all the same.
        viewLifecycleOwner.lifecycleScope.launch {
            tabLists.joinAll()
            if (!isLoadComplete.all { it }) {
                isLoadComplete.fill(true)
                isSetupViewPager()
            }
        }
    }

    /**
     * Applies one animated colour to the collapsing toolbar scrim, the toolbar view and both icon
     * buttons, so they change together.
     */
    private fun changeToolbarColors(color: Int) {
        binding.collapsingToolbarHomeFrag.setContentScrimColor(color)
        binding.viewToolbar.setBackgroundColor(color)
        binding.ibScannerFrag.setBackgroundColor(color)
        binding.ibNotifyHomeFrag.setBackgroundColor(color)
    }

    /**
     * Fetches the search icon again on every animation frame and tints it with SRC_ATOP. API 31
     * and higher use the colorFilter property, and older versions use the deprecated setter.
     */
    private fun changeSearchTextColor(color: Int) {
        val searchIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_moco_search_primary)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            searchIcon?.colorFilter = filter
        } else {
            @Suppress("DEPRECATION")
            searchIcon?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        binding.iconSearch.setImageDrawable(searchIcon)
        binding.txtSearch.setHintTextColor(color)
    }

    /**
     * AppBarLayout reports 0 when fully expanded and more negative offsets as it collapses. For
     * example, an offset of -500 is at or below -420, so if the state was BANNER_UNCOVERED it
     * fades to the banner-hidden colours and becomes BANNER_COVERED.
     */
    private fun onScrollingEvent() {
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val toolbarColor = binding.viewToolbar.background as ColorDrawable
            val searchTextColor = binding.txtSearch.currentHintTextColor
            if (verticalOffset > -420) {
                if (latestState == LatestState.BANNER_COVERED) {
                    val toColor =
                            ContextCompat.getColor(requireContext(), R.color.colorOnBannerVisible)
                    val animateToolbarColors = ValueAnimator.ofArgb(toolbarColor.color, toColor)
                    animateToolbarColors.duration = 250
                    animateToolbarColors.addUpdateListener { animator ->
                        changeToolbarColors(animator.animatedValue as Int)
                    }
                    animateToolbarColors.start()

                    val toSearchTextColor = ContextCompat.getColor(requireContext(), R.color.colorSearchOnBannerVisible)
                    val animateSearchTextColor = ValueAnimator.ofArgb(searchTextColor, toSearchTextColor)
                    animateSearchTextColor.duration = 250
                    animateSearchTextColor.addUpdateListener { animator ->
                        changeSearchTextColor(animator.animatedValue as Int)
                    }
                    animateSearchTextColor.start()
                    latestState = LatestState.BANNER_UNCOVERED
                }
            } else {
                if (latestState == LatestState.BANNER_UNCOVERED) {
                    val toColor =
                            ContextCompat.getColor(requireContext(), R.color.colorOnBannerHidden)
                    val animateToolbarColors = ValueAnimator.ofArgb(toolbarColor.color, toColor)
                    animateToolbarColors.addUpdateListener { animator ->
                        changeToolbarColors(animator.animatedValue as Int)
                    }
                    animateToolbarColors.start()

                    val toSearchTextColor = ContextCompat.getColor(requireContext(), R.color.colorSearchOnBannerHidden)
                    val animateSearchTextColor = ValueAnimator.ofArgb(searchTextColor, toSearchTextColor)
                    animateSearchTextColor.duration = 250
                    animateSearchTextColor.addUpdateListener { animator ->
                        changeSearchTextColor(animator.animatedValue as Int)
                    }
                    animateSearchTextColor.start()
                    latestState = LatestState.BANNER_COVERED
                }
            }
        })
    }

    /**
     * Detaches the badge before setting it and attaching it again, so the same drawable is never
     * attached twice. It is shown only when the count is neither 0 nor the stored last count. For
     * example, a stored 5 and a new 5 keep it hidden, while a new 7 shows 7.
     */
    private fun notificationBadge(count: Int) {
        val preference = PreferenceManager.getInstance()

        val lastCount = preference.getInt("last_notification_count", 0)

        BadgeUtils.detachBadgeDrawable(badgeDrawable, binding.rlNotifyHomeFrag)

        badgeDrawable.number = count
        badgeDrawable.horizontalOffset = 24
        badgeDrawable.verticalOffset = 24
        badgeDrawable.isVisible = !(count == 0 || count == lastCount)
        badgeDrawable.maxCharacterCount = 2
        badgeDrawable.backgroundColor = ContextCompat.getColor(requireContext(), R.color.colorNotificationBadgeBackground)
        badgeDrawable.badgeTextColor = ContextCompat.getColor(requireContext(), R.color.colorNotificationBadgeText)

        BadgeUtils.attachBadgeDrawable(badgeDrawable, binding.rlNotifyHomeFrag)

    }

    /**
     * Unregisters the page callback from the current pager and drops the event subscription before
     * the view goes away.
     */
    override fun unbindFragment() {
        viewpager2PageChangeCallback?.let { binding.vpHomeFrag.unregisterOnPageChangeCallback(it) }
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * The school id falls back to an empty string, and getBanner then sends no banner request.
     */
    private fun initExtras() {
        schoolId = PreferenceManager.getInstance().getString("school_id", "") ?: ""
        println("school_id : $schoolId")
    }

    private fun getNotificationCount() {
        PreferenceManager.getInstance().getString("user_id", "")

        // Request code 111 is the one the notification observer in getResponse handles. onResume
        // calls this too, so the badge refreshes when the screen returns.
        notificationViewModel.getNotifications(111, 10, 0, 100)

    }

    /**
     * Request code 2 is the audio list. Its reply fills slot 1, which is the podcast page.
     */
    private fun getMultimediaAudioList() =
        landingViewModel.getMultimediaList(2, null, "audio", 3, 0, null, null)

    /**
     * Request code 3 is the video list. Its reply fills slot 0, which is the vlog page.
     */
    private fun getMultimediaVideoList() =
        landingViewModel.getMultimediaList(3, null, "video", 3, 0, null, null)


    /**
     * Request code 4 is the tryout list. Its reply fills slot 2.
     */
    private fun getTryoutList() =
        tryoutViewModel.getTryOutList(4, 3, 0, null, null, null)


    /**
     * Request code 1 matches the banner branch of the landing observer.
     */
    private fun getBanner() {
        if(schoolId.isNotEmpty()) {
            landingViewModel.getBanner(1, schoolId)
        }
    }

    /**
     * Hides the QR row when the feature flag is off. It also wires every tab button to showTab,
     * and both search views to the search screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        if (!resources.getBoolean(R.bool.qr_scanner_feature))
            binding.rlQrScannerFrag.visibility = View.GONE
        binding.btnActHomeFrag.setOnClickListener { showTab(it) }
        binding.btnBookHomeFrag.setOnClickListener { showTab(it) }
        binding.btnVLogHomeFrag.setOnClickListener { showTab(it) }
        binding.btnPodCastHomeFrag.setOnClickListener { showTab(it) }
        binding.btnTryOutHomeFrag.setOnClickListener { showTab(it) }
        // The achievement button is never added to buttons, so showTab finds no index for it and
        // leaves the page unchanged.
        binding.btnAchievementHomeFrag.setOnClickListener { showTab(it) }

        binding.txtSearch.setOnClickListener { goToSearchAct() }
        binding.llSearch.setOnClickListener { goToSearchAct() }
        binding.ibNotifyHomeFrag.setOnClickListener {
            // Writes the count most recently received under the key that notificationBadge
            // compares with, so the next refresh with that same count leaves the badge hidden.
            PreferenceManager.getBasePreference().edit().putInt("last_notification_count", lastNotificationCount).apply()//Update notification badge
            startActivity(Intent(MocoApp.getAppContext(), NotificationAct::class.java))
        }

        binding.ibScannerFrag.setOnClickListener { goToQrScanner() }
    }

    /** The page of a tab button: the pager holds only the tabs with content, in buttons' order. */
    private fun showTab(button: View) {
        // For example, with no video content the buttons are activity, book, podcast, so the
        // podcast button selects page 2.
        buttons.indexOf(button).takeIf { it >= 0 }?.let { binding.vpHomeFrag.currentItem = it }
    }

    /**
     * Called after each reply and by the fallback in initView. Any call made while all three slots
     * are true builds the pager again from scratch.
     */
    private fun isSetupViewPager() {
        if (isLoadComplete.all { it }) {
            initViewPager()
        }
    }

    /**
     * buttons and fragments are filled in the same order from the same flags, so page n and
     * buttons[n] always refer to the same tab. For example, with no video but with audio and
     * tryout, both lists go activity, book, podcast, tryout.
     */
    private fun initViewPager() {
        buttons.clear()
        buttons.add(binding.btnActHomeFrag)
        buttons.add(binding.btnBookHomeFrag)
        if (isContentAvailable[0]) {
            buttons.add(binding.btnVLogHomeFrag)
        }
        if (isContentAvailable[1]) {
            buttons.add(binding.btnPodCastHomeFrag)
        }
        if (isContentAvailable[2]) {
            buttons.add(binding.btnTryOutHomeFrag)
        }

        // Picks which buttons are visible from the tab setting. Buttons are only ever switched to
        // VISIBLE when content exists, otherwise they keep their current visibility. A value not
        // listed changes no visibility.
        when (resources.getInteger(R.integer.home_tab_number)){
            1234 -> {
                binding.btnActHomeFrag.visibility = View.VISIBLE
                binding.btnBookHomeFrag.visibility = View.VISIBLE
                if (isContentAvailable[0]){
                    binding.btnVLogHomeFrag.visibility = View.VISIBLE
                }
                if (isContentAvailable[1]) {
                    binding.btnPodCastHomeFrag.visibility = View.VISIBLE
                }
                binding.btnTryOutHomeFrag.visibility = View.GONE
                binding.btnAchievementHomeFrag.visibility = View.GONE
            }
            12345->{
                binding.btnActHomeFrag.visibility = View.VISIBLE
                binding.btnBookHomeFrag.visibility = View.VISIBLE
                if (isContentAvailable[0]){
                    binding.btnVLogHomeFrag.visibility = View.VISIBLE
                }
                if (isContentAvailable[1]) {
                    binding.btnPodCastHomeFrag.visibility = View.VISIBLE
                }
                if (isContentAvailable[2]) {
                    binding.btnTryOutHomeFrag.visibility = View.VISIBLE
                }
                binding.btnAchievementHomeFrag.visibility = View.GONE
            }
            123456->{
                binding.btnActHomeFrag.visibility = View.VISIBLE
                binding.btnBookHomeFrag.visibility = View.VISIBLE
                if (isContentAvailable[0]){
                    binding.btnVLogHomeFrag.visibility = View.VISIBLE
                }
                if (isContentAvailable[1]) {
                    binding.btnPodCastHomeFrag.visibility = View.VISIBLE
                }
                if (isContentAvailable[2]) {
                    binding.btnTryOutHomeFrag.visibility = View.VISIBLE
                }
                binding.btnAchievementHomeFrag.visibility = View.VISIBLE
            }
            123->{
                binding.btnActHomeFrag.visibility = View.VISIBLE
                binding.btnBookHomeFrag.visibility = View.VISIBLE
                if (isContentAvailable[0]){
                    binding.btnVLogHomeFrag.visibility = View.VISIBLE
                }
                binding.btnPodCastHomeFrag.visibility = View.GONE
                binding.btnTryOutHomeFrag.visibility = View.GONE
                binding.btnAchievementHomeFrag.visibility = View.GONE
            }
            124->{
                binding.btnActHomeFrag.visibility = View.VISIBLE
                binding.btnBookHomeFrag.visibility = View.VISIBLE
                binding.btnVLogHomeFrag.visibility = View.GONE
                if (isContentAvailable[1]) {
                    binding.btnPodCastHomeFrag.visibility = View.VISIBLE
                }
                binding.btnTryOutHomeFrag.visibility = View.GONE
                binding.btnAchievementHomeFrag.visibility = View.GONE
            }
            12->{
                binding.btnActHomeFrag.visibility = View.VISIBLE
                binding.btnBookHomeFrag.visibility = View.VISIBLE
                binding.btnVLogHomeFrag.visibility = View.GONE
                binding.btnPodCastHomeFrag.visibility = View.GONE
                binding.btnTryOutHomeFrag.visibility = View.GONE
                binding.btnAchievementHomeFrag.visibility = View.GONE
            }
        }

        // All five children are created on every build, even those not added as pages, so
        // setupPageListener can assign all of them.
        val fragments = arrayListOf<Fragment>()
        activityFragment = ActivityFragment.newInstance()
        bookFragment = BookGeneralFragment.newInstance()
        vLogFragment = VlogGeneralFragment.newInstance()
        podCastFragment = PodCastGeneralFragment.newInstance()
        quizFragment = QuizGeneralFragment.newInstance()

        fragments.add(activityFragment)
        fragments.add(bookFragment)
        if(isContentAvailable[0]){
            fragments.add(vLogFragment)
        }
        if(isContentAvailable[1]){
            fragments.add(podCastFragment)
        }
        if(isContentAvailable[2]){
            fragments.add(quizFragment)
        }

        // Paging is driven only by the tab buttons and onSwitchPage, because swiping is disabled
        // below. The offscreen limit equal to the page count keeps every page alive. The pages are
        // these new fragments, which have the listeners, even when the screen is built again.
        binding.vpHomeFrag.isSaveEnabled = false
        binding.vpHomeFrag.adapter =
                BaseViewPager2Adapter(requireActivity(), fragments)
        binding.vpHomeFrag.offscreenPageLimit = fragments.size
        binding.vpHomeFrag.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.vpHomeFrag.isUserInputEnabled = false

        // Highlights the first button before the callback exists, because registering the callback
        // does not report the first page.
        setActive(0)
        viewpager2PageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setActive(position)
                this@HomePageFragment.setMPosition(position)
            }
        }
        // The callback is kept in a field so unbindFragment can unregister it.
        binding.vpHomeFrag.registerOnPageChangeCallback(viewpager2PageChangeCallback!!)

        setupPageListener()

    }

    /**
     * The activity page gets no listener. Pages left out of the pager still get it, but they are
     * never shown.
     */
    private fun setupPageListener() {
        vLogFragment.childHomePageListener = this
        podCastFragment.childHomePageListener = this
        bookFragment.childHomePageListener = this
        quizFragment.childHomePageListener = this
    }

    /**
     * Resets every button to the outlined style, then fills in the one at index. index must be
     * below buttons.size, which holds for pager positions because both lists have the same length.
     */
    private fun setActive(index: Int) {
        for (button in buttons) {
            button.setTextColor(
                    ContextCompat.getColor(
                            requireActivity().applicationContext, R.color.mocoColorPrimary
                    )
            )
            button.setBackgroundResource(R.drawable.button_round_border)
            button.typeface = ResourcesCompat.getFont(requireActivity().applicationContext, R.font.roboto_medium)
        }
        buttons[index].setTextColor(Color.WHITE)
        // Adds bold on top of the medium font just set by the loop above.
        buttons[index].setTypeface(buttons[index].typeface, Typeface.BOLD)
        buttons[index].setBackgroundResource(R.drawable.button_gradient_blue_round)
    }

    /**Function for setting banner*/
    private fun setupBanner(){
        // A new adapter is built on every banner reply. The listener is removed before it is added
        // so it is registered only once.
        imageAdapter = BannerAdapter(bannerList)
        binding.lBanner.viewPagerBanner.adapter = imageAdapter
        binding.lBanner.viewPagerBanner.removeOnPageChangeListener(this)
        binding.lBanner.viewPagerBanner.addOnPageChangeListener(this)
        setUiPageViewController(bannerList.size)

        // Swap the pager's scroller to slow down the page change animation
        try {
            // Replaces the private scroller field of ViewPager by reflection. On the two
            // exceptions caught below, the pager keeps its default scroller.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val scroller = FixedSpeedScroller(binding.lBanner.viewPagerBanner.context)
            scrollerField.set(binding.lBanner.viewPagerBanner, scroller)
        }catch (e: IllegalArgumentException) {

        }
        catch (e: IllegalAccessException) {

        }
    }

    /**
     * Builds one unselected dot per banner and then selects the first. The count must be at least
     * 1, which setupBanner ensures, because dots[0] and the modulo below need it.
     */
    private fun setUiPageViewController(_dotsCount: Int) {
        binding.lBanner.bannerIndicator.removeAllViews()
        dotsCount = _dotsCount
        dots = arrayOfNulls(dotsCount)
        var i = 0
        while (i<dotsCount){
            // The dots are created with the host activity as their context.
            dots[i] = ImageView(activity)
            dots[i]?.setImageDrawable(
                    ContextCompat.getDrawable(
                            requireActivity().applicationContext, R.drawable.dot_notselected
                    )
            )
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.setMargins(4, 0, 4, 0)
            binding.lBanner.bannerIndicator.addView(dots[i], params)
            i++
        }
        dots[0]?.setImageDrawable(
                ContextCompat.getDrawable(
                        requireActivity().applicationContext, R.drawable.dot_selected
                )
        )

        // Auto-rotate the banner every 4 seconds
        val size = _dotsCount
        // The loop runs at most 1000 rotations and is cancelled with the view's lifecycle.
        // nextImage starts at 1, so the first step moves to page 1 at once. With 3 banners the
        // pages go 1, 2, 0, 1, and so on.
        bannerJob?.cancel()
        bannerJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            repeat(1000) {
                // The modulo keeps the page in range. For example, with 3 banners, nextImage 5
                // gives page 2.
                binding.lBanner.viewPagerBanner.setCurrentItem(nextImage++ % size, true)
                delay(4000)
            }
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener. Only page selection is used.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Called by the banner pager. It greys every dot and then marks the one at position, which
     * must be below dotsCount.
     */
    override fun onPageSelected(position: Int) {
        for (i in 0 until dotsCount) {
            dots[i]?.setImageDrawable(
                ContextCompat.getDrawable(
                    MocoApp.getAppContext(),
                    R.drawable.dot_notselected
                )
            )
        }
        dots[position]?.setImageDrawable(
            ContextCompat.getDrawable(
                MocoApp.getAppContext(),
                R.drawable.dot_selected
            )
        )
    }

    private fun goToSearchAct() {
        startActivity(Intent(activity, SearchAct::class.java))
    }

    /**
     * The two colour states of the toolbar used by onScrollingEvent.
     */
    enum class LatestState {
        BANNER_UNCOVERED, BANNER_COVERED
    }

    private fun getResponse(){
        // Code 111 carries the notification model. Code 0 sets the badge to 0, which hides it.
        notificationViewModel.response.observe(viewLifecycleOwner, { helper ->
            when(helper.code){
                111 ->{
                    val data = helper.response as NotificationModel
                    // A missing meta counts as 0 unread.
                    lastNotificationCount = data.meta?.unreadNotificationCount ?: 0
                    notificationBadge(data.meta?.unreadNotificationCount ?: 0)
                }
                0 -> {
                    notificationBadge(0)
                }
            }
        })

        landingViewModel.response.observe(viewLifecycleOwner, { helper ->
            when(helper.code) {
                0 -> {
                    val message = helper.response as String
                    log("Err", message)
                }
                1 -> {
                    // The list is cleared before the check, and the banner is rebuilt only when
                    // the reply has items. data.data must not be null here.
                    bannerList.clear()
                    val data = helper.response as BannerModel
                    if(data.data!!.isNotEmpty()) {
                        bannerList.addAll(data.data!!)
                        setupBanner()
                    }
                }
                2 -> {
                    val response = helper.response as MoreMultimediaModel
                    // For example, an audio reply with two items sets slot 1 to available and
                    // complete, so the podcast page is included once the other slots are complete.
                    isContentAvailable[1] = !(response.data.isNullOrEmpty())
                    isLoadComplete[1] = true
                    isSetupViewPager()
                }
                3-> {
                    val response = helper.response as MoreMultimediaModel
                    isContentAvailable[0] = !(response.data.isNullOrEmpty())
                    isLoadComplete[0] = true
                    isSetupViewPager()
                }
            }
        })

        // When tryout is off, no tryout request is sent, so slot 2 is marked complete and empty at
        // once. Otherwise the pager would wait on a reply that never comes.
        val homeFlag = resources.getInteger(R.integer.home_tab_number).toString()
        if (!homeFlag.contains("5")) {
            isLoadComplete[2] = true
            isContentAvailable[2] = false
            isSetupViewPager()
        } else {
            tryoutViewModel.response.observe(viewLifecycleOwner, { helper ->
                when (helper.code) {
                    0 -> {
                        val message = helper.response as String
                        log("Err", message)
                    }
                    4 -> {
                        val response = helper.response as TryOutListModel
                        isContentAvailable[2] = !(response.data.isEmpty())
                        isLoadComplete[2] = true
                        isSetupViewPager()
                    }
                }
            })
        }

        // Code 5 is the action log sent by inputActivityLog. It is only logged.
        qrScanGraphViewModel.response.observe(viewLifecycleOwner, { helper ->
            when(helper.code) {
                0 -> {
                    val message = helper.response as String
                    log("Err", message)
                }
                5 -> {
                    log("RequestUpdateActionLogs", "Success Update Action Log")
                }
            }
        })

        // Code 6 answers qrCheckStatus. The scan flow ends here by opening the content with the
        // returned active flag.
        viewModelQrCheckStatus.response.observe(viewLifecycleOwner, { helper ->
            when {
                helper.code == 6 -> {
                    val data = helper.response as QrCheckStatusModel
                    qrIsActive = data.data.isActive
                    openContentDetail()
                }
            }
        })

        ePustakaViewModel.response.observe(viewLifecycleOwner, { helper ->
            when {
                // Code 7 answers getEpustakaDetail. data.data must not be null, and a missing
                // member status becomes -1 before the status check runs.
                helper.code == 7 -> {
                    val data = helper.response as EpustakaModel
                    ePustakaPrivate = data.data!!.epustakaIsPrivate
                    memberStatus = data.data!!.memberStatus ?: -1
                    log("epustakastat", "private? $ePustakaPrivate; memberStatus? $memberStatus")
                    qrCheckStatus()
                }
            }
        })
    }

    /**
     * The notice sheet is shown only while the preference is false. The preference is set to true
     * when the sheet is shown, not when the user confirms it, so it appears once even if
     * dismissed.
     */
    private fun launchQRScanner() {
        if (!PreferenceManager.getInstance().getBool("setting_qr_code", false)) {
            val bottomSheet = BottomSheetQrCode.newInstance(getString(R.string.qr_attention), getString(R.string.qr_attention_confirm))
            bottomSheet.listener = object : BottomSheetQrCode.OnClickListener {
                override fun onChoose() {
                    val intent = Intent(activity, ScanQrAct::class.java)
                    startActivityForResult.launch(intent)
                    bottomSheet.dismiss()
                }
            }
            PreferenceManager.getInstance().putBoolean("setting_qr_code", true)
            bottomSheet.show(childFragmentManager, bottomSheet.tag)
        } else {
            val intent = Intent(activity, ScanQrAct::class.java)
            startActivityForResult.launch(intent)
        }
    }

    /**
     * Entry point of the scan. When the permission is granted, the result callback above calls
     * launchQRScanner.
     */
    private fun goToQrScanner() {
        cameraPermission.launch(Manifest.permission.CAMERA)
    }

    /**
     * Refreshes the notification count each time the screen resumes.
     */
    override fun onResume() {
        getNotificationCount()
        super.onResume()
    }

    @Suppress("DEPRECATION")
    @SuppressLint("CheckResult")
    private fun initNotify() {
        // Reacts to app events by tag. school_id fetches banners for the given id but does not
        // update the schoolId field, and schoolName adds the school name to the search hint.
        getNotify(compositeDisposable) {
            when (it.getTAG()) {
                "school_id" -> {
                    landingViewModel.getBanner(1, it.getResponse() as String)
                }
                "schoolName" -> {
                    binding.txtSearch.hint =
                        "${getString(R.string.hint_search_collection)} ${it.getResponse() as String}"
                }
                "NotificationRefetch" -> {
                    isNeedReloadNotification = it.getResponse() as Boolean
                }
            }
        }
    }

    /**
     * Sends the action log with request code 5. The user id and action type are read from
     * preferences and must not be null. openContentDetail stores the action type just before
     * calling this.
     */
    private fun inputActivityLog(
        contentType: String,
        epustakaCollectionId: String,
        contentSchoolId: String,
        locationInfo: String
    ) {
        val userID = PreferenceManager.getInstance().getString("user_id", "")
        val type = PreferenceManager.getInstance().getString("qr_action_type", "")

        qrScanGraphViewModel.updateActionLogs(
            5, userID!!, contentType, epustakaCollectionId, contentSchoolId, type!!, "QR", locationInfo
        )
    }

    /**
     * Request code 7 is handled by the e-pustaka observer, which goes on to qrCheckStatus.
     */
    private fun getEpustakaDetail(id: String) =
        ePustakaViewModel.getEPustakaDetail(7, id)

    /**
     * When both the collection id and the school id are empty, the content opens at once.
     * Otherwise a status request with code 6 runs first. The URL branch of the scan clears both
     * ids, so it always opens directly.
     */
    private fun qrCheckStatus() {
        val collectionId = epustakaCollectionId
        val schoolId = contentSchoolId
        if (collectionId.isEmpty() && schoolId.isEmpty()) {
            openContentDetail()
        } else {
            viewModelQrCheckStatus.getQrCheckStatus(6, collectionId, epustakaId, schoolId)
        }
    }
    /**
     * Handles the scanner result. A URL on the app's own host is split by path, and any other URL
     * opens in the in-app browser. Text that is not a URL is split on '#'. Any unexpected
     * exception shows the failure toast.
     */
    @Suppress("DEPRECATION")
    private val startActivityForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result!!.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            if (intent != null && intent.hasExtra("qrcode")) {
                try {
                    val qrCode = intent.getStringExtra("qrcode") ?: return@registerForActivityResult
                    // Clears the previous scan's status so it cannot leak into this one.
                    qrIsActive = false
                    memberStatus = null
                    if (Patterns.WEB_URL.matcher(qrCode).matches()) {
                        val uri = Uri.parse(qrCode)
                        // Compares only the host. For example, a link on any other host goes to
                        // WebViewAct and stops here.
                        if ("${uri.host}" != getString(R.string.smart_code_base_url)) {
                            val intentWebView = Intent(requireContext(), WebViewAct::class.java)
                            intentWebView.putExtra("title", "Laman Web")
                            intentWebView.putExtra("url", qrCode)
                            startActivity(intentWebView)
                            return@registerForActivityResult
                        }
                        // For example, the path /book/42/7 gives type BOOK, content id 42 and
                        // e-pustaka id 7. A path with no segments throws here and is caught below.
                        val pathType = uri.pathSegments[0]
                        contentId = uri.pathSegments[1].toString()
                        // An unknown first segment leaves an empty type, which openContentDetail
                        // reports as not found.
                        contentType = when (pathType) {
                            "book" -> {
                                "BOOK"
                            }
                            "audio" -> {
                                "AUDIO"
                            }
                            "video" -> {
                                "VIDEO"
                            }
                            "epustaka" -> {
                                "ELIBRARY"
                            }
                            "qr" -> {
                                "QR"
                            }
                            "article" -> {
                                "ARTICLE"
                            }
                            else -> {
                                ""
                            }
                        }

                        // For an e-pustaka link, the second segment is the e-pustaka id itself.
                        // For other types it is an optional third segment, and an empty id when
                        // that segment is missing.
                        epustakaId = if (contentType == "ELIBRARY")
                            uri.pathSegments[1].toString()
                        else {
                            try {
                                uri.pathSegments[2].toString()
                            } catch (e: Exception) {
                                ""
                            }
                        }

                        epustakaCollectionId = ""
                        contentSchoolId = ""
                        // Only QR links carry a location, taken from the third segment. For
                        // example, /qr/12/abc gives location abc.
                        locationInfo = try {
                                if (contentType == "QR") {
                                        uri.pathSegments[2].toString()
                                    } else {
                                        ""
                                    }
                            } catch (e: IndexOutOfBoundsException) {
                                ""
                            }
                        // QR codes open at once. Other types go through the e-pustaka detail
                        // request only when an e-pustaka id was found.
                        if (contentType == "QR"){
                            openContentDetail()
                        }
                        else {
                            if (epustakaId == "") {
                                openContentDetail()
                            } else {
                                getEpustakaDetail(epustakaId)
                            }
                        }
                    } else {
                        try {
                            // Fields are separated by '#': app name, content type, content id,
                            // collection id, e-pustaka id, school id, location
                            qrCode.split("#").toTypedArray().let {
                                appName = it[0]
                                contentType = it[1]
                                contentId = it[2]
                                epustakaCollectionId = it[3]
                                epustakaId = it[4]
                                contentSchoolId = it[5]
                                locationInfo = it[6]
                            }
                            // The first field must equal the lowercased application name, or the
                            // scan is rejected with the failure toast.
                            if(appName == getApplicationName(requireActivity()).lowercase(Locale.ROOT)) {
                                // Unlike the URL branch, an ELIBRARY code opens directly without a
                                // detail request. Other types with an e-pustaka id fetch its
                                // detail first.
                                if (contentType == "ELIBRARY"){
                                    openContentDetail()
                                }
                                else if(epustakaId == "") {
                                    openContentDetail()
                                } else {
                                    getEpustakaDetail(epustakaId)
                                }
                            } else {
                                toast(requireActivity(), getString(R.string.qr_result_failed))
                            }
                        } catch (e: ArrayIndexOutOfBoundsException){
                            toast(requireContext(), getString(R.string.label_smart_code_not_supported))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast(requireActivity(), getString(R.string.qr_result_failed))
                }
            } else {
                toast(requireActivity(), getString(R.string.qr_result_failed))
            }
        }
    }

    /**
     * Opens a screen by contentType using the fields set by the scan. The four media branches
     * store OPEN_CONTENT as the action type and log only when the status reply marked the QR
     * active. They pass epustaka_id and from_link_feed only when the id is not blank.
     */
    private fun openContentDetail() {
        when(contentType) {
            "ELIBRARY" -> {
                val intent = Intent(requireContext(), EPustakaDetailAct::class.java)
                intent.putExtra("epustaka_id", epustakaId)
                startActivity(intent)
            }
            "QR" -> {
                val intent = Intent(requireContext(), QuickResponseLoadActivity::class.java)
                intent.putExtra("qr_id", contentId)
                // The location is attached only when the QR link had one.
                if(locationInfo != "") {
                    intent.putExtra("location", locationInfo)
                }
                startActivity(intent)
            }
            "ARTICLE" -> {
                PreferenceManager.getInstance().putString("qr_action_type", "OPEN_CONTENT")
                if (qrIsActive) {
                    inputActivityLog(contentType, epustakaCollectionId, contentSchoolId, locationInfo)
                }
                val data = Intent(requireActivity(), NewsDetailsAct::class.java)
                    data.putExtra("news_id", contentId)
                    data.putExtra("content_type", contentType)
                    data.putExtra("epustaka_collection_id", epustakaCollectionId)
                    if (epustakaId.isNotBlank()) {
                        data.putExtra("epustaka_id", epustakaId)
                    }
                    data.putExtra("school_id", contentSchoolId)
                    data.putExtra("location_info", locationInfo)
                    data.putExtra("has_active", qrIsActive)
                    data.putExtra("member_status", memberStatus)
                    if (epustakaId.isNotBlank()) {
                        data.putExtra("from_link_feed", true)
                    }
                requireActivity().startActivity(data)
            }
            "BOOK" -> {
                PreferenceManager.getInstance().putString("qr_action_type", "OPEN_CONTENT")
                if (qrIsActive) {
                    inputActivityLog(contentType, epustakaCollectionId, contentSchoolId, locationInfo)
                }
                val data = Intent(requireActivity(), BookDetailAct::class.java)
                    data.putExtra("book_id", contentId)
                    data.putExtra("content_type", contentType)
                    data.putExtra("epustaka_collection_id", epustakaCollectionId)
                    if (epustakaId.isNotBlank()) {
                        data.putExtra("epustaka_id", epustakaId)
                    }
                    data.putExtra("school_id", contentSchoolId)
                    data.putExtra("location_info", locationInfo)
                    data.putExtra("has_active", qrIsActive)
                    data.putExtra("member_status", memberStatus)
                    if (epustakaId.isNotBlank()) {
                        data.putExtra("from_link_feed", true)
                    }
                requireActivity().startActivity(data)
            }
            "AUDIO" -> {
                PreferenceManager.getInstance().putString("qr_action_type", "OPEN_CONTENT")
                if (qrIsActive) {
                    inputActivityLog(contentType, epustakaCollectionId, contentSchoolId, locationInfo)
                }
                val data = Intent(requireActivity(), AudioDetailStreamAct::class.java)
                    data.putExtra("media_id", contentId)
                    data.putExtra("content_type", contentType)
                    data.putExtra("epustaka_collection_id", epustakaCollectionId)
                    if (epustakaId.isNotBlank()) {
                        data.putExtra("epustaka_id", epustakaId)
                    }
                    data.putExtra("school_id", contentSchoolId)
                    data.putExtra("location_info", locationInfo)
                    data.putExtra("has_active", qrIsActive)
                    data.putExtra("member_status", memberStatus)
                    if (epustakaId.isNotBlank()) {
                        data.putExtra("from_link_feed", true)
                    }
                requireActivity().startActivity(data)
            }
            "VIDEO" -> {
                PreferenceManager.getInstance().putString("qr_action_type", "OPEN_CONTENT")
                if (qrIsActive) {
                    inputActivityLog(contentType, epustakaCollectionId, contentSchoolId, locationInfo)
                }
                val data = Intent(requireActivity(), VideoDetailAct::class.java)
                    data.putExtra("media_id", contentId)
                    data.putExtra("content_type", contentType)
                    data.putExtra("epustaka_collection_id", epustakaCollectionId)
                    if (epustakaId.isNotBlank()) {
                        data.putExtra("epustaka_id", epustakaId)
                    }
                    data.putExtra("school_id", contentSchoolId)
                    data.putExtra("location_info", locationInfo)
                    data.putExtra("has_active", qrIsActive)
                    data.putExtra("member_status", memberStatus)
                    if (epustakaId.isNotBlank()) {
                        data.putExtra("from_link_feed", true)
                    }
                requireActivity().startActivity(data)
            }
            else -> {
                // Reached for an empty or unknown type, for example a URL whose first path segment
                // is not one of the listed types.
                toast(requireActivity(), getString(R.string.label_content_type_not_found))
            }
        }
    }

    /**
     * Shrinks the second toolbar from the 76dp dimension to 0 over 250 ms by setting its height on
     * each frame.
     */
    private fun hideSecondToolbar() {
        if(!toolbarHidden) {
            val animator = ValueAnimator.ofFloat(resources.getDimension(R.dimen.distance_76dp), 0f)
            animator.duration = 250
            animator.addUpdateListener { animator ->
                val height = animator.animatedValue as Float
                binding.vSecondToolbarHomePage.layoutParams.height = height.toInt()
                binding.vSecondToolbarHomePage.requestLayout()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    toolbarHidden = true
                }
            })
            animator.start()
        }
    }

    private fun showSecondToolbar() {
        if(toolbarHidden) {
            // The full height is taken from a different dimension by screen density: 77dp on hdpi,
            // 76.5dp on xhdpi and 76dp otherwise.
            val animator = when (resources.displayMetrics.densityDpi) {
                DisplayMetrics.DENSITY_HIGH -> ValueAnimator.ofFloat(0f, resources.getDimension(R.dimen.distance_77dp))
                DisplayMetrics.DENSITY_XHIGH -> ValueAnimator.ofFloat(0f, resources.getDimension(R.dimen.distance_76_5dp))
                else -> ValueAnimator.ofFloat(0f, resources.getDimension(R.dimen.distance_76dp))
            }
            animator.duration = 250
            animator.addUpdateListener { animator ->
                val height = animator.animatedValue as Float
                binding.vSecondToolbarHomePage.layoutParams.height = height.toInt()
                binding.vSecondToolbarHomePage.requestLayout()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    toolbarHidden = false
                }
            })
            animator.start()
        }
    }

    /**
     * Child pages call this when they scroll up, which hides the second toolbar.
     */
    override fun onScrollUp() {
        hideSecondToolbar()
    }

    /**
     * Child pages call this when they scroll down, which shows the second toolbar again.
     */
    override fun onScrollDown() {
        showSecondToolbar()
    }

    /**
     * The position is a pager index, so it follows the order of the pages that exist. With swiping
     * disabled, this and the tab buttons are the only ways to change the page.
     */
    override fun onSwitchPage(position: Int) {
        binding.vpHomeFrag.setCurrentItem(position)
    }

}
