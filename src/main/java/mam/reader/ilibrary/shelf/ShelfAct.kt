/*
 * Shows the user's shelf as a tab pager of loan, optional donation, review, queue and history
 * fragments, and hosts the DLS bar that the dls helper functions drive through DLSViewModel. An
 * offline flag read from the launching intent shapes the toolbar, adds a disabled offline icon and
 * makes tabs unclickable. Responses from the view model are dispatched by numeric code to
 * rollback, email check, login switch or a forced sign-out back to IntroAct. Notifications from
 * getNotify are collected in compositeDisposable, which is cleared in onDestroy.
 */
package mam.reader.ilibrary.shelf

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.zalvivio.ilibrarycore.model.CheckEmailModel
import com.zalvivio.ilibrarycore.model.LoginSwitchModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import io.reactivex.disposables.CompositeDisposable

import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.databinding.ActivityShelfBinding
import mam.reader.ilibrary.databinding.LayoutMdlsBinding
import mam.reader.ilibrary.dls.handleCheckDLSUDP
import mam.reader.ilibrary.dls.handleCheckEmail
import mam.reader.ilibrary.dls.handleLoginSwitch
import mam.reader.ilibrary.dls.observeConnectionLiveData
import mam.reader.ilibrary.dls.rollbackMode
import mam.reader.ilibrary.dls.setupDLSBar
import mam.reader.ilibrary.dls.updateDLSToolbar
import mam.reader.ilibrary.dls.viewmodel.DLSViewModel
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.shelf.fragment.DonationFragment
import mam.reader.ilibrary.shelf.fragment.HistoryFragment
import mam.reader.ilibrary.shelf.fragment.LoanFragment
import mam.reader.ilibrary.shelf.fragment.QueueFragment
import mam.reader.ilibrary.shelf.fragment.ReviewFragment
import mam.reader.ismspohuwato.R

class ShelfAct : BaseBindingActivity(), TabLayout.OnTabSelectedListener {
    companion object

    /**
     * Inflated by the delegate; setLayout returns its root and takes the mdls sub-binding from it.
     */
    private val binding: ActivityShelfBinding by viewBinding(CreateMethod.INFLATE)
    private lateinit var activity: BaseBindingActivity
    private lateinit var layoutMdlsBinding: LayoutMdlsBinding

    private val dlsViewModel: DLSViewModel by viewModels()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Stays false unless the intent carries the offline extra; the toolbar, menu and pager all
     * read it.
     */
    private var isOfflineMode = false

    /**
     * layoutMdlsBinding is only assigned here, so initView and the DLS handlers depend on this
     * having run first.
     */
    override fun setLayout(): View = binding.root.apply {
        layoutMdlsBinding = binding.mdls
    }

    /**
     * initExtras must run first because setupToolbar and setupViewPager both read isOfflineMode.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        activity = this
        initExtras()
        setupToolbar(R.id.toolbar, !isOfflineMode, getString(R.string.shelf), R.color.colorWhite, 0f)
        setupViewPager()
        initView()
        initNotify()
        getResponse()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Offline mode adds one always-visible, disabled action item that acts purely as an
        // indicator.
        if(isOfflineMode) {
            with(menu?.add("Offline")) {
                this?.icon = ContextCompat.getDrawable(this@ShelfAct, R.drawable.ic_moco_offline)
                this?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                this?.isEnabled = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home finishes the screen but still falls through to the superclass handler.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initExtras() {
        // The flag changes only when the extra is present, with false as the fallback.
        if(intent != null && intent.hasExtra("extra-offline-mode")) {
            isOfflineMode = intent.getBooleanExtra("extra-offline-mode", false)
        }
    }

    private fun setupViewPager() {
        // Loan is always page 0, so the default selection lands on it. With the donation flag on
        // there are five pages, otherwise four.
        val list = arrayListOf<Fragment>(LoanFragment.newInstance(isOfflineMode))

        if(resources?.getBoolean(R.bool.donation_feature) == true) {
            list.add(DonationFragment())
        }

        list.add(ReviewFragment())
        list.add(QueueFragment())
        list.add(HistoryFragment())

        binding.viewPager.apply {
            adapter = BaseViewPager2Adapter(this@ShelfAct, list)
            // Setting the limit to the page count keeps every fragment alive. With swiping
            // disabled, tabs are the only way to change page.
            offscreenPageLimit = list.size
            isUserInputEnabled = false
        }

        binding.tabLayout.addOnTabSelectedListener(this)

        // Titles must line up with the fragment list order. Both branches read the same flag, so
        // position 1 is "donation" when it is on and "review" otherwise.
        val tabTitle = if(resources?.getBoolean(R.bool.donation_feature) == true) arrayOf(
            getString(R.string.shelf_borrow),
            getString(R.string.shelf_donation),
            getString(R.string.shelf_review),
            getString(R.string.shelf_queue),
            getString(R.string.shelf_history)
        ) else arrayOf(
            getString(R.string.shelf_borrow),
            getString(R.string.shelf_review),
            getString(R.string.shelf_queue),
            getString(R.string.shelf_history)
        )

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = tabTitle[position]
            // In offline mode no tab can be tapped and swiping is off, so the user stays on the
            // loan page.
            tab.view.isClickable = !isOfflineMode
        }.attach()

        // Bolds the first label directly and selects tab 0 once the mediator has created the tabs.
        setOnSelectedView(binding.tabLayout)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // The non-null assertion throws if the callback ever passes null.
        setOnSelectedTab(false, tab!!)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        setOnSelectedTab(true, tab!!)
    }

    // The tab label is the second child of each tab's LinearLayout
    private fun setOnSelectedTab(selected: Boolean, tab: TabLayout.Tab) {
        // Child 0 of the TabLayout is the tab strip, and its child at tab.position is that tab's
        // view. Selecting keeps the current typeface family and makes it bold; unselecting resets
        // it to the default family at normal weight.
        if(selected) {
            ((( binding.tabLayout.getChildAt(0) as ViewGroup)
                .getChildAt(tab.position) as LinearLayout)
                .getChildAt(1) as TextView).apply {
                setTypeface(typeface, Typeface.BOLD)
            }
        } else {
            ((( binding.tabLayout.getChildAt(0) as ViewGroup)
                .getChildAt(tab.position) as LinearLayout)
                .getChildAt(1) as TextView).apply {
                setTypeface(null, Typeface.NORMAL)
            }
        }
    }

    private fun setOnSelectedView(layout: TabLayout) {
        layout.getTabAt(0)?.let { tab ->
            ((( layout.getChildAt(0) as ViewGroup)
                .getChildAt(tab.position) as LinearLayout)
                .getChildAt(1) as TextView).apply {
                setTypeface(typeface, Typeface.BOLD)
            }

            tab.select()
        }
    }

    private fun initView() {
        setupDLSBar(activity, layoutMdlsBinding, dlsViewModel)
        updateDLSToolbar(activity, layoutMdlsBinding)
    }

    private fun getResponse() {
        // Every response first blanks the stored dls_password before dispatching on its code.
        // Codes other than those listed are ignored, and each cast throws if the payload is not
        // the expected type.
        dlsViewModel.getResponseDLS().observe(this) { response ->
            PreferenceManager.getInstance().putString("dls_password", "")

            when(response.code) {
                -2, 0 -> {
                    // Codes -2 and 0 carry a plain message string, which is handed to the
                    // rollback.
                    rollbackMode(activity, layoutMdlsBinding, response.response as String)
                }
                66 -> {
                    handleCheckEmail(activity, layoutMdlsBinding, dlsViewModel, response.response as CheckEmailModel)
                }
                55 -> {
                    handleLoginSwitch(activity, response.response as LoginSwitchModel)
                }
                201 -> {
                    toast(activity, "Please confirm your email.")
                    // Clear the session but keep the mode and host, then restart from the intro screen
                    val mode = PreferenceManager.getInstance().getInt("mode", 1)
                    val host = PreferenceManager.getInstance().getString("base_url_host", "")
                    // clear() wipes every preference, including mode and host, which is why both
                    // are read first and written back afterwards.
                    PreferenceManager.basePreference.edit().clear().apply()
                    GlobalApp.getInstance()?.googleSignOut()
                    PreferenceManager.getInstance().putInt("mode", mode)
                    PreferenceManager.getInstance().putString("base_url_host", host!!)

                    val i = Intent(this, IntroAct::class.java)
                    // Clearing the task leaves IntroAct as the only screen, so back cannot return
                    // to the shelf.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                }
            }
        }

        dlsViewModel.getConnResponse().observe(this@ShelfAct) {
            // Stores the status globally first, because observeConnectionLiveData runs afterwards
            // on the UI thread.
            GlobalApp.setConnectionStatus(it)

            runOnUiThread {
                observeConnectionLiveData(activity)
            }
        }
    }

    private fun initNotify() {
        getNotify(compositeDisposable) {
            // Only notifications tagged check_dls_udp are handled; all others are dropped.
            when(it.TAG) {
                "check_dls_udp" -> {
                    handleCheckDLSUDP(it, activity, layoutMdlsBinding, dlsViewModel)
                }
            }
        }
    }

    override fun onDestroy() {
        // Disposes the getNotify subscriptions so their callbacks stop touching this activity's
        // views after it is destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun statusBarColor(): Int = 0
}
