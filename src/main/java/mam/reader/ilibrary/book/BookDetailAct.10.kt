package mam.reader.ilibrary.book

import android.content.Intent
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.token.ErrorModel
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.GetEpustakaStatusByUserQuery
import com.zalvivio.ilibrarycore.model.BookModel
import com.apollographql.apollo.api.Response
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.databinding.LayoutMdlsBinding
import mam.reader.ilibrary.dls.handleCheckDLSUDP
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.localdb.viewmodel.TempBookmarksViewModel
import mam.reader.ismspohuwato.R

class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {

    private lateinit var activity: BaseBindingActivity
    private lateinit var book: BookModel
    internal var bookId: String? = null
    private var fromActionView = false
    private var isConnectionFailConfirmed = false
    private lateinit var layoutMdlsBinding: LayoutMdlsBinding
    private lateinit var tempBookmarksViewModel: TempBookmarksViewModel
    private var composite = CompositeDisposable()

    // Handles the e-pustaka status response observed in getResponse()
    private fun onEpustakaStatusResponse(helper: ResponseHelper) {
        when (helper.code) {
            -1 -> {
                // A true value starts the loading indicator. A false value does nothing here.
                if (helper.response as Boolean) loading()
            }
            0 -> {
                val response = helper.response as String
                // The error arrives as plain text, so the HTTP status is found by substring. A
                // message that merely contains "401" or "404" takes these branches too.
                if (response.contains("401")) {
                    toast(this, getString(R.string.message_user_not_logged_in))
                    finish()
                    val intent = Intent(this, IntroAct::class.java)
                    // Clearing the task makes the intro screen the only one left, so Back cannot
                    // return to this book.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else if (response.contains("404")) {
                    toast(this, getString(R.string.label_book_not_available))
                    exitFromActivity()
                } else {
                    toast(this, response)
                    log("Err", response)
                }
            }
            13 -> {
                val data = (helper.response as Response<*>).data as GetEpustakaStatusByUserQuery.Data
                val epustakaList = data.allEpustakaMccpList.data
                // An empty list is handled the same as a 404, with the book treated as
                // unavailable.
                if (epustakaList.isNotEmpty()) {
                    val memberships = epustakaList[0].memberships_mccp_epustaka_id_list.data
                    // A private epustaka also calls setContent when there is no membership or the
                    // first membership's status is not 1. A status of 1, or a public epustaka,
                    // only loads reading progress.
                    if (epustakaList[0].epustaka_isprivate == 1) {
                        if (memberships.isEmpty()) {
                            getBookReadingProgress()
                            setContent()
                        } else if (memberships[0].status_membership != 1) {
                            getBookReadingProgress()
                            setContent()
                        } else {
                            getBookReadingProgress()
                        }
                    } else {
                        getBookReadingProgress()
                    }
                } else {
                    toast(this, getString(R.string.label_book_not_available))
                    exitFromActivity()
                }
            }
        }
    }

    // Handles the bookmark response observed in getResponse()
    private fun onDeleteBookmarkResponse(helper: ResponseHelper) {
        if (helper.code == 15) {
            // The explicit bookId wins. If it is null, book must already be initialized, or the
            // lateinit access throws.
            val id = bookId ?: book.id
            val userId = PreferenceManager.instance.getString("user_id", "")
            tempBookmarksViewModel.deleteTempBookmarksById(id.toString(), userId.toString())
        }
    }

    private fun exitFromActivity() {
        // Only when fromActionView is set is the landing page started with a cleared task before
        // this screen finishes.
        if (fromActionView) {
            val goTo = Intent(this, LandingPageAct::class.java)
            goTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            goTo.putExtra("load_type", 122)
            startActivity(goTo)
        }
        finish()
    }

    private fun initNotify() {
        composite.getNotify {
            when (it.TAG) {
                "IsNetworkResolved" -> {
                    // The dialog appears only on a false network state and only until the failure
                    // is confirmed, so it is not shown again each time.
                    if (!(it.response as Boolean) && !isConnectionFailConfirmed)
                        showDialogNoInternet()
                }
                "check_dls_udp" -> {
                    handleCheckDLSUDP(
                        it,
                        activity,
                        layoutMdlsBinding,
                        dlsViewModel
                    )
                }
                "TokenRevoke" -> {
                    toast(
                        this@BookDetailAct,
                        (it.response as ErrorModel).error.message.toString()
                    )
                    toIntro()
                }
            }
        }
    }

    private fun toIntro() {
        val mode = PreferenceManager.instance.getInt("mode", 1)
        val baseUrl = PreferenceManager.instance.getString("base_url_host", "")
        val dlsBaseUrl = PreferenceManager.instance.getString("dls_base_url_host", "")
        val first = PreferenceManager.instance.getBool("first_open_schoolservices", false)
        val userId = PreferenceManager.instance.getString("user_id", "")

        GlobalApp.instance?.googleSignOut()
        // Clearing wipes every stored key, so the values needed after sign-out are read into
        // locals first and written back below.
        PreferenceManager.basePreference.edit().clear().apply()

        PreferenceManager.instance.putInt("mode", mode)
        PreferenceManager.instance.putString("base_url_host", baseUrl!!)
        PreferenceManager.instance.putString("dls_base_url_host", dlsBaseUrl!!)
        PreferenceManager.instance.putBoolean("first_open_schoolservices", first)
        // The user id goes back under a different key than the one it was read from, so "user_id"
        // stays empty after sign-out.
        PreferenceManager.instance.putString("first_open_schoolservice_userid", userId!!)

        finishAndRemoveTask()
        startActivity(Intent(this, IntroAct::class.java))
    }

    private fun setupRecyclerQuiz() {

    }

    override fun statusBarColor(): Int {
        return R.color.colorWhite
    }

    companion object
}
