/*
 * Runs the landing screen: three fragment pages in a ViewPager2 that only the bottom navigation
 * bar can change, plus the DLS bar, while setupUI starts the background work in a fixed order.
 * Firebase is set up first under a name taken from the stored email. Remote config, messaging and
 * the realtime-database listener that refreshes the dynamic menu all use that app instance.
 * Requests go out through several view models and come back through the LiveData observers in
 * getResponse, where each branch is picked by a numeric code. App-wide events arrive through
 * getNotify subscriptions held in compositeDisposable. Connectivity, Play in-app updates and the
 * double-back exit are tracked in fields shared between lifecycle callbacks, and onDestroy
 * releases what setupUI and initView registered.
 */
package mam.reader.ilibrary.landing

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.token.ErrorModel
import com.zalvivio.core.utils.GlobalVariable
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.snackBarWithAction
import com.zalvivio.core.utils.storeFileJson
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.zalvivio.ilibrarycore.model.CheckEmailModel
import com.zalvivio.ilibrarycore.model.DynamicMenu
import com.zalvivio.ilibrarycore.model.LoginSwitchModel
import com.zalvivio.ilibrarycore.model.MenuList
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.SessionModel
import com.zalvivio.ilibrarycore.utils.ImageZoomHelper
import com.android.amplayer.AMPBaseSongPlayerActivity
import com.android.amplayer.SongPlayerViewModel
import com.android.amplayer.baseview.AMPBaseBindingActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.initialize
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.databinding.ActivityLandingPageBinding
import mam.reader.ilibrary.databinding.LayoutMdlsBinding
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetWelcomeGuest
import mam.reader.ilibrary.dialog.WelcomeDialog
import mam.reader.ilibrary.dls.checkMDLS
import mam.reader.ilibrary.dls.handleCheckDLSUDP
import mam.reader.ilibrary.dls.handleCheckEmail
import mam.reader.ilibrary.dls.handleLoginSwitch
import mam.reader.ilibrary.dls.observeConnectionLiveData
import mam.reader.ilibrary.dls.rollbackMode
import mam.reader.ilibrary.dls.setupDLSBar
import mam.reader.ilibrary.dls.updateDLSToolbar
import mam.reader.ilibrary.dls.viewmodel.DLSViewModel
import mam.reader.ilibrary.fcm.MyNotificationManager
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.landing.fragment.HomePageFragment
import mam.reader.ilibrary.landing.fragment.ProfileFragment
import mam.reader.ilibrary.landing.fragment.TimelineFragment
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.notification.viewmodel.NotificationViewModel
import mam.reader.ilibrary.profile.viewmodel.ProfileViewModel
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ilibrary.splashscreen.viewmodel.ProvisioningViewModel
import mam.reader.ismspohuwato.R
import java.util.ArrayList

/**
 * Implements ConnectivityStateListener so that onStateChange can keep connectionStatus current
 * while the listener is registered, which is between onStart and onStop.
 */
class LandingPageAct: AMPBaseSongPlayerActivity(), ConnectivityProvider.ConnectivityStateListener {
    /**
     * Assigned to this as the first step of setupUI; being lateinit, any read before setupUI
     * throws.
     */
    lateinit var activity: AMPBaseBindingActivity
    /**
     * One flag per pager index 0 to 2; setActive sets the entry for a page once it has been
     * selected, and nothing here resets it.
     */
    private val activated = booleanArrayOf(false, false, false)
    /**
     * Passed to every startUpdateFlowForResult call, so onActivityResult can tell the update
     * flow's result apart from others by this number.
     */
    private var requestCodeForUpdate = 999
    /**
     * Created in initInAppUpdate, which must run before checkForceAppUpdate and onResume read it,
     * or the lateinit access throws.
     */
    private lateinit var appUpdateManager : AppUpdateManager
    /**
     * Kept as a field so the same instance can be unregistered both after completeUpdate and in
     * onDestroy.
     */
    private lateinit var listener: InstallStateUpdatedListener
    private val viewModel: ProvisioningViewModel by viewModels()
    private val profileViewModel: ProfileViewModel by viewModels()
    private val landingViewModel: LandingViewModel by viewModels()
    private val dlsViewModel: DLSViewModel by viewModels()
    /**
     * The delegate inflates the layout on first access; setLayout returns its root and takes the
     * mdls child binding from it.
     */
    private val binding : ActivityLandingPageBinding by viewBinding(CreateMethod.INFLATE)
    private lateinit var layoutMdlsBinding: LayoutMdlsBinding
    private lateinit var imageZoomHelper: ImageZoomHelper
    /**
     * Set only from the launch intent; when it is non-null, setupUI sends one read-status update
     * for it.
     */
    private var notificationId: String? = null
    private val notificationViewModel : NotificationViewModel by viewModels()
    /**
     * Assigned in initView and unregistered in onDestroy, so onDestroy relies on initView having
     * run.
     */
    private lateinit var onPageChangeCallback: ViewPager2.OnPageChangeCallback
    /**
     * Holds both getNotify subscriptions from initNotify; clearing it in onDestroy stops event
     * delivery to this activity.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * True for three seconds after the first back press; a second press inside that window closes
     * the task.
     */
    private var exit = false
    /**
     * False until remote config reports force_update_required; onResume reads it to choose between
     * an immediate and a flexible update flow.
     */
    private var forceUpdateStatus = false
    private lateinit var firebaseApp : FirebaseApp
    /**
     * The reference and the listener are stored together so onDestroy detaches exactly the
     * listener added in configDynamicMenuDB; both are null until that call.
     */
    private var menuDBRef: DatabaseReference? = null
    private var menuDBListener: ValueEventListener? = null
    /**
     * Kept so initView can attach arguments to the profile page when loadType is 123.
     */
    private var profileFrag: ProfileFragment? = null
    private var timelineFrag: TimelineFragment? = null
    private var homePageFrag: HomePageFragment? = null
    /**
     * Stays 0 unless the launch intent has load_type; 121 or 122 turn on FCM setup and the first
     * menu fetch, and 123 opens the profile page with edit arguments.
     */
    private var loadType = 0
    // 1 = connected with internet, 2 = no internet
    private var connectionStatus = 2
    /**
     * True for five seconds after the user answers the no-internet sheet; during that time
     * checkInternetConnection dismisses the sheet instead of showing it, and IsNetworkResolved
     * events do not reopen it.
     */
    private var isConnectionFailConfirmed = false
    /**
     * The sheet currently on screen, or null; both answers dismiss it and set it back to null.
     */
    private var connBottomSheet: BottomSheetFragment? = null
    /**
     * Guards showDialogNoInternet so a second sheet is not stacked while one is open; each answer
     * resets it.
     */
    private var isConnectionDialogShow = false
    /**
     * Mirrors isPlayData from the song player view model; a player_stop event stops playback only
     * while this is true.
     */
    private var audioPlay = false
    /**
     * Lazy, so the provider is built at the first onStart; it is given the application context
     * rather than the activity.
     */
    private val provider: ConnectivityProvider by lazy {
        ConnectivityProvider.createProvider(applicationContext)
    }

    override fun statusBarColor() = Color.TRANSPARENT

    @SuppressLint("PrivateResource")
    override fun setLayout(): View {
        // initView and the DLS handlers read this lateinit binding, so setLayout must have run
        // before them.
        layoutMdlsBinding = binding.mdls
        return binding.root
    }

    @SuppressLint("RestrictedApi")
    private fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val win: Window = activity.window
        val winParams: WindowManager.LayoutParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    /**
     * Request code matched in onRequestPermissionsResult; that handler needs two granted results
     * before it runs checkMDLS.
     */
    private var requestLocationPermission = 2

    @SuppressLint("PrivateResource")
    override fun setupUI(savedInstanceState: Bundle?) {
        activity = this
        initFirebase()
        setupImageZoomable()
        initExtras()
        initNotify()
        initInAppUpdate()
        checkForceAppUpdate()
        if (notificationId != null){
            updateIsReadNotification()
        }
        getNotificationAndDynamicMenu()
        linkAccount()
        songViewModel()
        doSession()
        getResponse()
        initView()
        configDynamicMenuDB()
    }

    /**
     * Registered in a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires. Only a grant leads to initFCM; a denial does nothing more.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if(isGranted){
                initFCM()
            }
        }

    /**
     * Called from onResume. It acts only when connectionStatus is 2: it shows the sheet unless the
     * user answered one less than five seconds ago, and in that case it dismisses any leftover
     * sheet.
     */
    private fun checkInternetConnection() {
        if (connectionStatus == 2) {
            if (!isConnectionFailConfirmed) {
                showDialogNoInternet()
            }else {
                connBottomSheet?.dismiss()
                connBottomSheet = null
            }
        }
    }

    /**
     * The reset is posted to the main looper after 5000 ms. Every call posts its own reset, so
     * with answers at 0 s and 3 s the flag is already false at 5 s.
     */
    private fun setConnectionFailedConfirmation(){
        isConnectionFailConfirmed = true
        Handler(Looper.getMainLooper()).postDelayed({
            isConnectionFailConfirmed = false
        }, 5000)
    }

    /**
     * Builds the offline prompt only when none is open; the two answers differ only in whether the
     * user is sent to the offline shelf.
     */
    private fun showDialogNoInternet() {
        if (!isConnectionDialogShow) {
            isConnectionDialogShow = true

            val title = getString(R.string.no_internet_connection)
            val desc = getString(R.string.no_internet_connection_redirect_offline_desc)
            val actionOne = getString(R.string.yes_go_to_offline)
            val actionTwo = getString(R.string.no_stay_here)

            connBottomSheet = BottomSheetFragment.newInstance(title, desc, actionOne, actionTwo)
            connBottomSheet?.listener = object : BottomSheetFragment.OnClickListener {
                // Sets the five-second confirmation, opens ShelfAct with extra-offline-mode set to
                // true, and finishAffinity closes this activity and those below it in the task.
                override fun onYes() {
                    setConnectionFailedConfirmation()
                    isConnectionDialogShow = false
                    connBottomSheet?.dismiss()
                    connBottomSheet = null
                    val intent = Intent(this@LandingPageAct, ShelfAct::class.java)
                    intent.putExtra("extra-offline-mode", true)
                    startActivity(intent)
                    finishAffinity()
                }

                // Sets the same confirmation and closes the sheet, leaving the user on this
                // screen.
                override fun onCancel() {
                    setConnectionFailedConfirmation()
                    isConnectionDialogShow = false
                    connBottomSheet?.dismiss()
                    connBottomSheet = null
                }
            }
            connBottomSheet?.show(supportFragmentManager, connBottomSheet?.tag)
        }
    }

    /**
     * Counts a state as online only if it is a ConnectedState whose hasInternet is true; any other
     * state counts as offline.
     */
    private fun hasInternet(state: ConnectivityProvider.NetworkState): Boolean {
        return state is ConnectivityProvider.NetworkState.ConnectedState && state.hasInternet
    }

    /**
     * Maps the provider state onto the 1 or 2 codes in connectionStatus; the next
     * checkInternetConnection call acts on the value.
     */
    override fun onStateChange(state: ConnectivityProvider.NetworkState) {
        this.connectionStatus =
            if (hasInternet(state)) 1 else 2
    }

    override fun onStart() {
        super.onStart()
        // Registering here and removing in onStop means connectivity updates arrive only while the
        // activity is started.
        provider.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        provider.removeListener(this)
    }

    /**
     * Clears the translucent flag, lets the content draw behind the status bar, and makes the bar
     * transparent; used for the profile tab and for home when no custom colour is configured.
     */
    private fun transparentStatusBar(){
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
    }

    /**
     * Sets the same layout flags as transparentStatusBar but leaves the colour to the caller,
     * which sets its own colour right after.
     */
    private fun disableTransparentStatusBar(){
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupImageZoomable() {
        imageZoomHelper = ImageZoomHelper(this)
    }

    private fun initFirebase(){
        // Firebase.initialize throws when an app with that name already exists, and the catch then
        // reuses the existing named instance. The name is the stored email, so each account gets
        // its own FirebaseApp.
        firebaseApp = try {
            val options = FirebaseOptions.fromResource(applicationContext)!!
            Firebase.initialize(this, options,
                PreferenceManager.getInstance().getString("email", "") ?: "")
        }catch (e: Exception) {
            FirebaseApp.getInstance(PreferenceManager.getInstance().getString("email", "") ?: "")
        }
    }

    /**
     * Copies the optional load_type and notification_id extras into fields that later setupUI
     * steps branch on; when the extras are absent, the fields keep 0 and null.
     */
    private fun initExtras(){
        if (intent.hasExtra("load_type")) {
            loadType = intent.getIntExtra("load_type", 0)
        }

        if (intent != null && intent.hasExtra("notification_id")) {
            notificationId = intent.getStringExtra("notification_id")
        }
    }

    private fun updateIsReadNotification(){
        val param = JsonObject()
        // Only called when notificationId is non-null, so toString here gives the id itself; the
        // request is sent with code -1, which no observer in getResponse branches on.
        param.addProperty("notification_id", notificationId.toString())
        notificationViewModel.updateIsReadNotifications(-1, param)
    }

    private fun initInAppUpdate() {
        // Flexible downloads report their progress through this listener; when the state reaches
        // DOWNLOADED, the restart snackbar is shown.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        listener = InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showInfoUpdateSuccess()
            }
        }
        appUpdateManager.registerListener(listener)
    }

    private fun checkForceAppUpdate(){
        val remoteConfig = FirebaseRemoteConfig.getInstance(firebaseApp)
        // Fetches with a 60-second cache expiration and activates the values before reading
        // force_update_required. If the fetch fails, nothing else happens: no update prompt
        // appears and forceUpdateStatus stays false.
        remoteConfig.fetch(60)
                .addOnCompleteListener {task ->
                    if (task.isSuccessful) {
                        remoteConfig.activate().addOnCompleteListener {
                            inAppUpdateOptions(remoteConfig.getBoolean("force_update_required"))
                        }
                    }
                }
    }

    private fun inAppUpdateOptions(forceUpdateRequired: Boolean) {
        // Stored so that onResume can resume an update that is already running with the same flow
        // type.
        forceUpdateStatus = forceUpdateRequired
        val appUpdateInfo: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        // An available update starts an immediate flow when it is forced and a flexible one
        // otherwise; if no update is available, it is only logged.
        appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (forceUpdateRequired) {
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        AppUpdateType.IMMEDIATE,
                        this,
                        requestCodeForUpdate
                    )
                    finish()
                } else {
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        AppUpdateType.FLEXIBLE,
                        this,
                        requestCodeForUpdate
                    )
                }
            } else {
                log("app update", getString(R.string.label_not_update_version))
            }
        }
    }

    private fun songViewModel(){
        // songPlayerViewModel comes from the base class and may be null, in which case nothing is
        // observed and audioPlay stays false.
        songPlayerViewModel?.isPlayData()?.observe(this, { isPlayData ->
            this.audioPlay = isPlayData
        })
    }

    private fun getNotificationAndDynamicMenu(){
        // FCM setup and the first menu fetch happen only for the 121 and 122 load types. From
        // Android 13 (TIRAMISU), posting notifications needs a runtime permission, so the
        // permission is requested unless notifications are already enabled.
        if (loadType == 121 || loadType == 122){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if(NotificationManagerCompat.from(this).areNotificationsEnabled()){
                    initFCM()
                }else{
                    notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }else{
                initFCM()
            }

            getMenuList()
        }
    }

    private fun initFCM(){
        // The channel is created on every call, whether or not a token has been stored.
        MyNotificationManager().createNotificationChannel()
        // With no stored token, it fetches one from this FirebaseApp's messaging instance and
        // turns auto-init off; otherwise it re-sends the stored token. A successful fetch sends
        // the token to the server but does not store it here.
        if (PreferenceManager.getInstance().getString("notification_token", "") == "") {
            val firebaseMessaging = firebaseApp.get(FirebaseMessaging::class.java)
            firebaseMessaging.isAutoInitEnabled = false
            firebaseMessaging.token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    log("TOKEN", "getInstanceId failed " + task.exception)
                    return@addOnCompleteListener
                }
                val token = task.result
                if (token != null) {
                    updateNotificationToken(token)
                }
                log("TOKEN", "token received")
            }
        } else {
            val notificationToken = PreferenceManager.getInstance().getString("notification_token", "")
            updateNotificationToken(notificationToken!!)
        }
    }

    private fun configDynamicMenuDB(){
        // Listens on menu_dynamic/<school_id>. Firebase delivers the current value as soon as the
        // listener is attached and then on every change, and each delivery triggers getMenuList.
        // Database errors are only printed.
        val realtimeDB = FirebaseDatabase.getInstance(firebaseApp)
        val menuRef = realtimeDB.getReference("menu_dynamic").child(PreferenceManager.getInstance().getString("school_id", "").toString())
        menuDBRef = menuRef
        // addValueEventListener returns the listener it was given, so it can be stored for removal
        // in onDestroy.
        menuDBListener = menuRef
                .addValueEventListener(object: ValueEventListener{
                    override fun onDataChange(snapshot: DataSnapshot) {
                        getMenuList()
                    }

                    override fun onCancelled(error: DatabaseError) {
                        println("rtd : $error")
                    }

                })
    }

    override fun onResume() {
        // Checks connectivity on every return to the foreground, then checks for an update that is
        // already under way.
        checkInternetConnection()

        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                showInfoUpdateSuccess()
            }
            else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                if (forceUpdateStatus){
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            requestCodeForUpdate
                    )
                    finish()
                }else{
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            this,
                            requestCodeForUpdate
                    )
                }
            }
        }
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player state, the event subscriptions, the install listener, the
        // realtime-database listener and the pager callback; the last one needs initView to have
        // run.
        SongPlayerViewModel.destroy()
        compositeDisposable.clear()
        appUpdateManager.unregisterListener(listener)
        menuDBListener?.let { menuDBRef?.removeEventListener(it) }
        binding.pager.unregisterOnPageChangeCallback(onPageChangeCallback)
    }

    override fun onBackPressed() {
        // The first press shows a toast and opens a three-second window; only a second press
        // inside it calls finishAndRemoveTask.
        if (exit) {
            finishAndRemoveTask()
        } else {
            toast(this, getString(R.string.click_button_one_more_to_exit))
            exit = true
            Handler(Looper.getMainLooper()).postDelayed({ exit = false }, 3 * 1000)
        }
    }

    @SuppressLint("NonConstantResourceId")
    private fun setActive(i: Int){
        activated[i] = true
        when (i){
            0 -> {
                binding.bottomNavView.selectedItemId = R.id.navHomePage
                sendNotify("profiling_validation", true)
            }
            1 -> {
                binding.bottomNavView.selectedItemId = R.id.navTimeline
                sendNotify("profiling_validation", false)
            }
            2 -> {
                binding.bottomNavView.selectedItemId = R.id.navProfile
                sendNotify("profiling_validation", false)
            }
        }

    }

    private fun initView(){
        // The list order fixes the page indexes: 0 home, 1 timeline, 2 profile. setActive,
        // loadType 123 and the bottom bar listener all depend on that order.
        val frag = ArrayList<Fragment>()
        homePageFrag = HomePageFragment.newInstance()
        timelineFrag = TimelineFragment.newInstance()
        profileFrag = ProfileFragment.newInstance()
        frag.add(homePageFrag!!)
        frag.add(timelineFrag!!)
        frag.add(profileFrag!!)

        val pageTitle = arrayOf(getString(R.string.label_home_page), getString(R.string.label_bookshelf), getString(R.string.label_profile))
        binding.pager.adapter = BaseViewPager2Adapter(this, frag)
        // A limit equal to the page count keeps all three fragments alive, so switching tabs does
        // not recreate them.
        binding.pager.offscreenPageLimit = frag.size
        // Swiping is off; pages change only through the bottom bar or code.
        binding.pager.isUserInputEnabled = false

        val onPageChangeCallback = object: ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                setActive(position)
                super.onPageSelected(position)
            }
        }
        this.onPageChangeCallback = onPageChangeCallback

        binding.pager.registerOnPageChangeCallback(onPageChangeCallback)

        // The arguments go onto the profile fragment before the pager jumps to index 2, so the
        // fragment can read edit_after_join when it is created.
        if (loadType == 123){
            val bundle = Bundle()
            bundle.putSerializable("edit_after_join", "EditProfile")
            profileFrag!!.arguments = bundle
            binding.pager.currentItem = 2
        }

        binding.bottomNavView.setOnItemSelectedListener { item ->
            when (item.itemId){
                R.id.navHomePage -> {
                    binding.pager.currentItem = 0
                    // A resource switch chooses between a themed status bar colour and a
                    // transparent bar on the home tab.
                    if (resources.getBoolean(R.bool.custom_status_bar_color_on_home)){
                        disableTransparentStatusBar()

                        // Reads statusBarColor from BaseAppTheme and falls back to
                        // colorStatusBarTimeline; the TypedArray is recycled after the single
                        // read.
                        val attrs = obtainStyledAttributes(R.style.BaseAppTheme, intArrayOf(android.R.attr.statusBarColor))
                        val colorStatusBar = attrs.getColor(0, ContextCompat.getColor(this, R.color.colorStatusBarTimeline))
                        window.statusBarColor = colorStatusBar
                        attrs.recycle()
                    }else{
                        transparentStatusBar()
                    }
                }
                R.id.navProfile -> {
                    binding.pager.currentItem = 2
                    transparentStatusBar()
                }
                R.id.navTimeline -> {
                    binding.pager.currentItem = 1
                    disableTransparentStatusBar()
                    window.statusBarColor = ContextCompat.getColor(this, R.color.colorStatusBarTimeline)
                }
            }
            true
        }

        // The DLS bar is set up after the pager so that it uses the mdls binding taken in
        // setLayout.
        setupDLSBar(this, layoutMdlsBinding, dlsViewModel)
        updateDLSToolbar(this, layoutMdlsBinding)
    }

    private fun doSession(){
        val param = JsonObject()
        param.addProperty("platform_info", "android")
        // Code 1 is matched by the first observer in getResponse, which only logs the session
        // result or error.
        viewModel.session(1, param)
    }

    @SuppressLint("SetTextI18n")
    private fun getResponse(){
        viewModel.response.observe(this) { response ->
            when (response.code) {
                1 -> {
                    val success = response.response as SessionModel
                    log("SESSION_OK", success.data?.toString() ?: "okay, no message")
                }
                0 -> {
                    val error = response.response.toString()
                    log("SESSION_ERR", error)
                }
            }
        }

        profileViewModel.response.observe(this, { response ->
            when (response.code) {
                // Code 3 answers the link request from linkAccount; the stored oauthKey is cleared
                // afterwards, so linking is not repeated on the next launch.
                3 -> {
                    val res = response.response.toString()
                    log("LINK_ACCOUNT", res)
                    PreferenceManager.getInstance().putString("oauthKey", "")
                }
                0 -> {
                    log("TOKEN", response.response.toString())
                }
            }
        })

        landingViewModel.response.observe(this, { response ->
            when (response.code) {
                // Code 2 matches the number updateNotificationToken passes, and the result is only
                // logged.
                2 -> {
                    val res = response.response as String
                    log("UPDATE_TOKEN", res)
                }
            }
        })

        landingViewModel.responseMenuList.observe(this) { response ->
            when (response.code) {
                // Code 4 matches getMenuList. The androidMenu keys of all entries are flattened in
                // order, each known key is turned into an icon, title and load_type, and unknown
                // keys are dropped. Example: entries with ["shelf","notes"], null and
                // ["xyz","help"] give [shelf, notes, xyz, help], then three items with load types
                // 1, 2 and 4.
                4 ->{
                    val menuList = response.response as MenuList
                    val list = ArrayList<String>()

                    for (i in menuList.menu) {
                        if (!i.androidMenu.isNullOrEmpty()){
                            for (j in i.androidMenu){
                                list.add(j)
                            }
                        }
                    }

                    val finalResult = ArrayList<DynamicMenu.Data>()

                    // map is used only for its side effect of filling finalResult; duplicate keys
                    // produce duplicate items.
                    list.map {
                        when(it){
                            "shelf" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_shelf,
                                    type = it,
                                    title = R.string.label_loan_rack,
                                    load_type = 1
                                )
                            )

                            "notes" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_notes,
                                    type = it,
                                    title = R.string.label_notes,
                                    load_type = 2
                                )
                            )

                            "forum" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_qna,
                                    type = it,
                                    title = R.string.forum_q_a,
                                    load_type = 8
                                )
                            )

                            "friendship" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_friends,
                                    type = it,
                                    title = R.string.label_friendship,
                                    load_type = 3
                                )
                            )

                            "help" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_help,
                                    type = it,
                                    title = R.string.label_help,
                                    load_type = 4
                                )
                            )

                            "donation" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_donate_express,
                                    type = it,
                                    title = R.string.label_donation,
                                    load_type = 5
                                )
                            )

                            "virtual_board" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_virtual_board,
                                    type = it,
                                    title = R.string.label_virtual_board,
                                    load_type = 6
                                )
                            )

                            "agenda" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_calendar_event,
                                    type = it,
                                    title = R.string.label_agenda,
                                    load_type = 7
                                )
                            )

                            "school_join" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_join_school,
                                    type = it,
                                    title = R.string.label_join_to_instance,
                                    load_type = 9
                                )
                            )

                            "membership" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_manage_member,
                                    type = it,
                                    title = R.string.label_membership,
                                    load_type = 10
                                )
                            )

                            "score" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_evaluate,
                                    type = it,
                                    title = R.string.label_score,
                                    load_type = 11
                                )
                            )

                            "attendance" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_absence,
                                    type = it,
                                    title = R.string.label_attendance,
                                    load_type = 12
                                )
                            )

                            "rapor" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_raport,
                                    type = it,
                                    title = R.string.label_raport,
                                    load_type = 13
                                )
                            )

                            "scholarship" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_scholar,
                                    type = it,
                                    title = R.string.label_scholarship,
                                    load_type = 14
                                )
                            )

                            "extracurricular" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_extracure,
                                    type = it,
                                    title = R.string.label_extracurricular,
                                    load_type = 15
                                )
                            )

                            "teacher_list" -> finalResult.add(
                                DynamicMenu.Data(
                                    icon = R.drawable.ic_moco_profile_teacher_list,
                                    type = it,
                                    title = R.string.label_teacher_list,
                                    load_type = 16
                                )
                            )
                        }
                    }

                    Log.d("onMenuRespon", "getResponse: $list | $finalResult")

                    // The list is stored as JSON under MENU_LIST, and its size is broadcast so
                    // that listeners can reload it.
                    val json = Gson().toJson(finalResult)
                    storeFileJson(GlobalVariable.MENU_LIST, json)
                    sendNotify(GlobalVariable.MENU_LIST, finalResult.size)
                }

                0 -> {
                    val error = response.response.toString()
                    log("ERROR", error)
                }
            }
        }

        dlsViewModel.responseDLS.observe(this) { response ->
            PreferenceManager.getInstance().putString("dls_password","")
            when(response.code){
                // Code 201 asks the user to confirm their email. It then signs out of Google,
                // wipes the base preferences while carrying over mode and base_url_host, and opens
                // IntroAct in a new, cleared task.
                201 ->{
                    val prefInstance = PreferenceManager.getInstance()
                    toast(this, "Please confirm your email.")
                    val mode = prefInstance.getInt("mode", 1)
                    val basePreviewUrl = prefInstance.getString("base_url_host", "")
                    val basePreference = PreferenceManager.getBasePreference()
                    basePreference.edit().clear().apply()
                    val globalApp = GlobalApp.getInstance()
                    globalApp?.googleSignOut()
                    prefInstance.putInt("mode", mode)
                    prefInstance.putString("base_url_host", basePreviewUrl!!)
                    val toIntro = Intent(this, IntroAct::class.java)
                    toIntro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    toIntro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(toIntro)
                }
                66 ->{
                    //check email ok
                    val model = response.response as CheckEmailModel
                    handleCheckEmail(this, layoutMdlsBinding, dlsViewModel, model)
                }
                55 ->{
                    //login switch
                    val model = response.response as LoginSwitchModel
                    handleLoginSwitch(this, model)
                }
                // Both 0 and -2 carry a String message, which is handed to rollbackMode.
                0, -2 ->{
                    val resp = response.response as String
                    rollbackMode(this, layoutMdlsBinding, resp)
                }
            }
        }

        // The connection result is stored globally first, then observeConnectionLiveData is run on
        // the UI thread.
        dlsViewModel.connResponse.observe(this){ response ->
            GlobalApp.setConnectionStatus(response)
            this.runOnUiThread{
                observeConnectionLiveData(this)
            }
        }
    }

    private fun initNotify(){
        // Two separate subscriptions share compositeDisposable; this one handles only player_stop.
        getNotify(compositeDisposable) { responseHelper ->
            if (responseHelper.getTAG() == "player_stop" && audioPlay){
                stop()
            }
        }

        getNotify(compositeDisposable) { responseHelper ->
            when(responseHelper.getTAG()) {
                "TokenRevoke" -> {
                    // A revoked token shows the server's error message and then signs the user out
                    // through toIntro.
                    val errorModel = responseHelper.response as ErrorModel
                    toast(this, errorModel.error.message.toString())
                    toIntro()
                }
                "ShowDialogWelcome" -> {
                    val prefInstance = PreferenceManager.getInstance()
                    // The dialog appears only until a close button in WelcomeDialog saves
                    // save_welcome_dialog; the guest bottom sheet's close does not save it.
                    val saved = prefInstance.getBool("save_welcome_dialog", false)
                    if (!saved) {
                        val roleCode = prefInstance.getInt("role_code", 0)
                        // 301 is the guest role
                        if (roleCode == 301) {
                            // For role 301, the ilibrary_config resource decides between the full
                            // welcome dialog and the guest sheet; all other roles get the full
                            // dialog.
                            if (resources.getBoolean(R.bool.ilibrary_config)) {
                                showWelcomeDialog(responseHelper.response)
                            } else {
                                showDialogWelcomeGuest()
                            }
                        }else {
                            showWelcomeDialog(responseHelper.response)
                        }
                    }
                }
                "IsNetworkResolved" -> {
                    // Only an unresolved network opens the sheet, and only outside the five-second
                    // confirmation window.
                    val isResolved = responseHelper.response as Boolean
                    if (!isResolved) {
                        if (!isConnectionFailConfirmed) {
                            showDialogNoInternet()
                        }
                    }
                }
                "check_dls_udp" -> {
                    //handle reTryCheckUDP
                    handleCheckDLSUDP(responseHelper, this, layoutMdlsBinding, dlsViewModel)
                }
            }
        }
    }

    private fun toIntro(){
        // Sign-out keeps six values across the preference wipe: they are read first, the base
        // preferences are cleared, and they are written back. user_id is stored again under
        // first_open_schoolservice_userid. The !! calls assume the two URL strings and user_id are
        // non-null.
        val prefInstance = PreferenceManager.getInstance()
        val mode = prefInstance.getInt("mode", 1)
        val basePreviewUrl = prefInstance.getString("base_url_host", "")
        val dlsPreviewUrl = prefInstance.getString("dls_base_url_host", "")
        val firstOpenSch = prefInstance.getBool("first_open_schoolservices", false)
        val firstOpenSchUId = prefInstance.getString("user_id", "")
        val globalApp = GlobalApp.getInstance()
        globalApp?.googleSignOut()
        PreferenceManager.getBasePreference().edit().clear().apply()
        prefInstance.putInt("mode", mode)
        prefInstance.putString("base_url_host", basePreviewUrl!!)
        prefInstance.putString("dls_base_url_host", dlsPreviewUrl!!)
        prefInstance.putBoolean("first_open_schoolservices", firstOpenSch)
        prefInstance.putString("first_open_schoolservice_userid", firstOpenSchUId!!)
        finishAndRemoveTask()
        startActivity(Intent(this, IntroAct::class.java))
    }

    private fun showWelcomeDialog(param: Any?) {
        // A String payload becomes the dialog background; a ProfileModel supplies the logo,
        // greeting title and message. Any other payload shows nothing.
        if (param is String) {
            WelcomeDialog(this)
                .setPositiveButtonText(getString(R.string.label_close))
                .setDialogBodyBackground(param)
                .setPositiveButtonClick(CloseWelcomeClick())
                .show()
        }else if(param is ProfileModel){
            WelcomeDialog(this)
                .setPositiveButtonText(getString(R.string.label_close))
                .setDialogBodyBackground(param.data?.organization?.logoUrl)
                .setDialogTitle(param.data?.greeting?.title)
                .setDialogMessage(param.data?.greeting?.message)
                .setPositiveButtonClick(ProfileWelcomeClick())
                .show()
        }
    }

    /**
     * Shows the guest welcome sheet, whose only button dismisses it.
     */
    private fun showDialogWelcomeGuest() {
        val title = getString(R.string.label_welcome)
        val message = getString(R.string.label_gratitude)
        val positiveAction = getString(R.string.label_close)

        val dialogWelcome =
            BottomSheetWelcomeGuest.newInstance(title, message, positiveAction)
        dialogWelcome.listener = WelcomeGuestListener(dialogWelcome)
        dialogWelcome.show(supportFragmentManager, dialogWelcome.tag)
    }

    /**
     * Static nested class, so the listener holds the sheet but not the activity.
     */
    private class WelcomeGuestListener(private val bottomSheetWelcomeGuest: BottomSheetWelcomeGuest) :
        BottomSheetWelcomeGuest.OnClickListener {
        override fun onClose() {
            bottomSheetWelcomeGuest.dismiss()
        }
    }

    /**
     * Wraps the token as fcm_token and sends it with code 2, which the landingViewModel observer
     * logs.
     */
    private fun updateNotificationToken(token: String) {
        val param = JsonObject()
        param.addProperty("fcm_token", token)
        landingViewModel.updateFcmToken(2, param)
    }

    /**
     * Runs only when an oauthKey is stored. It sends the provider and key with scope link, using
     * code 3, whose response handler clears the key.
     */
    private fun linkAccount(){
        val prefInstance = PreferenceManager.getInstance()
        val oAuthKey = prefInstance.getString("oauthKey","")
        if (!oAuthKey.isNullOrEmpty()) {
            val profile = JsonObject()
            profile.addProperty("provider", prefInstance.getString("social_media_provider",""))
            profile.addProperty("oauthKey", prefInstance.getString("oauthKey",""))

            val param = JsonObject()
            param.addProperty("scope", "link")
            param.add("data", profile)
            profileViewModel.editProfile(3, param)
        }
    }

    private fun showInfoUpdateSuccess(){
        // The snackbar stays until acted on; its action installs the downloaded update and stops
        // listening for install states.
        snackBarWithAction(this, findViewById(android.R.id.content), getString(R.string.label_restart_to_update), Snackbar.LENGTH_INDEFINITE, R.color.mocoColorPrimary)
            .setAction(getString(R.string.label_restart)) {
                appUpdateManager.completeUpdate()
                appUpdateManager.unregisterListener(listener)
            }
            .show()
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("NonConstantResourceId")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestCodeForUpdate){
            if (resultCode != RESULT_OK){
                return
            }else{
                snackBar(this, findViewById(android.R.id.content),
                    getString(R.string.label_app_update_succesfully))
            }
        }
    }

    /**
     * Dismissing through this button also saves save_welcome_dialog, so ShowDialogWelcome events
     * stop showing the dialog.
     */
    private class CloseWelcomeClick: WelcomeDialog.OnDialogClick {
        override fun onClick(dialog: Dialog, which: Int) {
            dialog.dismiss()
            PreferenceManager.getInstance().putBool("save_welcome_dialog", true)
        }
    }

    /**
     * Same behaviour as CloseWelcomeClick, used for the ProfileModel version of the dialog.
     */
    private class ProfileWelcomeClick: WelcomeDialog.OnDialogClick {
        override fun onClick(dialog: Dialog, which: Int) {
            dialog.dismiss()
            PreferenceManager.getInstance().putBool("save_welcome_dialog", true)
        }
    }

    /**
     * Public, and called from both the startup path and the realtime-database listener; the 4 ties
     * the result to the menu observer.
     */
    fun getMenuList(){
        landingViewModel.getMenuList(4)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The zoom helper sees each touch first; when it consumes one, the views below never
        // receive it.
        if (ev != null && imageZoomHelper.onDispatchTouchEvent(ev))
            return true

        return super.dispatchTouchEvent(ev)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestLocationPermission){
            // Proceeds only if at least two results came back and the first two are granted; an
            // empty or partial result shows the toast.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                checkMDLS(this)
            }else{
                toast(this, "Can not access DLS")
            }
        }
    }

    companion object
}
