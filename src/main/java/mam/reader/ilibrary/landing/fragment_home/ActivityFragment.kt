/*
 * Builds a home feed of sections (loans, recommendations, e-libraries, e-resources, friend
 * suggestions, news and training) in one RecyclerView, whose rows live in allListItem and are
 * pushed to ActivityCategoryAdapter. Start-up asks for the user profile; its observer stores the
 * role and school, then after 500 ms main() fills the list with loading rows, hides the training
 * rows and fires each section's request. Each LiveData observer finds its placeholder row by
 * layout code, swaps in a filled row or a 999 row, re-sorts by the row's letter and updates that
 * adapter position. Swipe-to-refresh, a resume after a flagged event-bus message, and the
 * "AddRole" tag all clear the list and start again from the profile request.
 */
package mam.reader.ilibrary.landing.fragment_home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.model.LoadingModel
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.Constant
import com.zalvivio.core.utils.FileUtils
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.getJsonFile
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.AllActivityModel
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.EpustakaListModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.LoanModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.ServiceModel
import com.zalvivio.ilibrarycore.model.TrainingModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.zalvivio.ilibrarycore.model.eresource.EResourceModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mam.reader.ilibrary.book.BookDetailAct.Companion.MDRM_FILE_EXTENSION_ENDPOINT
import mam.reader.ilibrary.book.BookMoreAct
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.FragmentActivityBinding
import mam.reader.ilibrary.epustaka.EPustakaAct
import mam.reader.ilibrary.epustaka.EPustakaDetailAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.ActivityCategoryAction
import mam.reader.ilibrary.landing.adapter.ActivityCategoryAdapter
import mam.reader.ilibrary.landing.adapter.SuggestFriendsAdapter
import mam.reader.ilibrary.landing.eresources.EResourcesViewModel
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.news.NewsMoreAct
import mam.reader.ilibrary.profile.userfollow.UserFollowAct
import mam.reader.ilibrary.profile.viewmodel.UserFollowViewModel
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ilibrary.training.MoreMyTrainingListAct
import mam.reader.ilibrary.training.MoreTrainingListAct
import mam.reader.ismspohuwato.R

/**
 * Registers itself as both the adapter's click listener (onClick with a type code) and its action
 * handler (follow taps and e-library item taps), so every interaction with the feed comes back to
 * this class.
 */
class ActivityFragment : BaseBindingFragment(), OnClickListener, ActivityCategoryAction {

    /**
     * The delegate inflates the layout, and bindFragment hands its root to the base fragment as
     * the fragment's view.
     */
    private val binding: FragmentActivityBinding by viewBinding(CreateMethod.INFLATE)

    /**
     * Assigned only in onSuggestFriendsFollow; the follow-success branch of the user-follow
     * observer reads it, so that branch depends on a follow tap having set it first.
     */
    private lateinit var suggestFriendAdapter: SuggestFriendsAdapter
    private lateinit var activityCategoryAdapter: ActivityCategoryAdapter
    private val viewModelRecommend: BookViewModel by viewModels()
    private val viewModelLoan: ShelfViewModel by viewModels()
    /**
     * Its single response LiveData carries both the suggestion list (code 1) and the follow result
     * (code 2), so the observer must tell them apart.
     */
    private val userFollowViewModel: UserFollowViewModel by viewModels()
    private val landingViewModel: LandingViewModel by viewModels()
    private val eResourcesViewModel: EResourcesViewModel by viewModels()
    /**
     * viewModels() keys instances by class in this fragment's store, so this delegate and
     * viewModelLoan resolve to the same ShelfViewModel instance.
     */
    internal val shelfViewModel: ShelfViewModel by viewModels()
    /**
     * Rows are kept ordered by their letter. Observers replace a row in place by index, re-sort,
     * then update the adapter at that same index, so indexes here must match adapter positions.
     */
    private val allListItem: ArrayList<AllActivityModel> = ArrayList()
    /**
     * Holds the last successful loan response; it is set just before the background insert of
     * loaned books is launched.
     */
    internal var loanModel: LoanModel? = null
    private var bookRecommendModel: BookMoreModel? = null
    private var trainingModel: TrainingModel? = null
    private var trainingTicketModel: TrainingModel? = null
    /**
     * lateinit: it is set only by a successful e-library response, so item taps and the
     * "go_to_epustaka_detail" tag index into it only after that response.
     */
    private lateinit var eLibraryListModel: EpustakaListModel
    private lateinit var userFollowListModel: UserFollowListModel
    /**
     * Used as the offset for the recommendation, e-library and news requests; nothing in this
     * class changes it from 0.
     */
    private var offset = 0
    /**
     * Taken from the profile, or 0 when the profile has no role.
     */
    private var roleCode = 0
    /**
     * This flag marks a reload to run on the next resume. It shares its name with the
     * isRefresh(Boolean) function, which only toggles the swipe spinner.
     */
    private var isRefresh = false
    private var isRefreshSchoolToday = false
    /**
     * Collects every suggested user from successful suggestion responses; only refresh() empties
     * it.
     */
    private var listFollow: ArrayList<ProfileModel.Data> = ArrayList()
    /**
     * Filled from the profile's organization id or the "school_id" tag; main() asks for
     * recommendations only while it is non-empty.
     */
    private var schoolId = ""
    /**
     * Set by the "refreshSuggestFriendWithScroll" tag; the next filled suggestion response scrolls
     * the list to its end and clears it.
     */
    private var scroll = false
    private var eResourcesUrl = ""
    /**
     * Position of the last tapped suggestion; it is sent with the scroll-refresh notification when
     * the suggestion adapter ends up empty.
     */
    private var suggestFriendPos = 0
    /**
     * Sort key passed to the e-library list request.
     */
    private var sort = "copy"

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    /**
     * The adapter is created first because every observer registered in setupViewModel writes
     * through activityCategoryAdapter.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupViewModel()
        initSwipeRefresh()
        initNotify()
    }

    /**
     * Holds the event-bus subscription made in initNotify; onDestroy clears it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * A pending flag from the event bus triggers a full reload here; refresh() then resets the
     * flag. Otherwise only the school-today flag is cleared.
     */
    override fun onResume() {
        super.onResume()
        if (isRefresh) {
            this.refresh()
        } else {
            if (isRefreshSchoolToday) {
                isRefreshSchoolToday = false
            }
        }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun initSwipeRefresh() {
        // A pull gesture runs the same full reload as a flagged resume.
        binding.vSwipeRecyclerview.swipeRv.setOnRefreshListener { this.refresh() }
    }

    override fun unbindFragment() {

    }

    /**
     * The profile request is issued before observers are registered; LiveData hands its latest
     * value to an observer when it is added, so the order is not critical.
     */
    private fun setupViewModel() {
        getProfileInit()
        getResponse()
    }

    private fun getProfileInit() {
        PreferenceManager.getInstance().getString("user_id", "")
        // 919 is the code the profile observer treats as success.
        landingViewModel.profile(919)
    }

    private fun getSchoolAnalytics() {}

    /**
     * This fragment is both the adapter's action handler and its click listener, so both are set
     * to this.
     */
    private fun setupRecyclerView() {
        activityCategoryAdapter = ActivityCategoryAdapter()
        activityCategoryAdapter.action = this
        binding.vSwipeRecyclerview.rvContent.layoutManager = LinearLayoutManager(activity)
        binding.vSwipeRecyclerview.rvContent.adapter = activityCategoryAdapter
        activityCategoryAdapter.onClickListener = this
    }

    // Fills the list with loading placeholders; each section replaces its row once its data arrives
    private fun initShimmerLoading() {
        // Each placeholder is a layout code with a letter that fixes its place when rows are
        // sorted. With both feature flags on, the list holds nine rows lettered a to i; with both
        // off, it holds seven.
        val layoutShimmer = listOf(
            AllActivityModel(81, "a", LoadingModel()),
            AllActivityModel(82, "b", LoadingModel()),
            AllActivityModel(86, "c", LoadingModel()),
            AllActivityModel(83, "d", LoadingModel()),
            AllActivityModel(87, "e", LoadingModel()),
            AllActivityModel(85, "f", LoadingModel())
        )
        // Inserting at index 0 puts these rows ahead of anything already in the list. After
        // refresh() the list is empty, so they become rows 0 to 5.
        allListItem.addAll(0, layoutShimmer)
        // Optional sections are added only when their boolean resource is true, so later index
        // lookups must go by layout code, never by a fixed position.
        if (context?.resources?.getBoolean(R.bool.eresources_feature) == true) {
            allListItem.add(AllActivityModel(88, "g", LoadingModel()))
        }
        if (context?.resources?.getBoolean(R.bool.social_friendship_feature) == true) {
            allListItem.add(AllActivityModel(84, "h", LoadingModel()))
        }
        allListItem.addAll(listOf(
            AllActivityModel(89, "i", LoadingModel()),
        ))
        // Pushes the whole list at once; the observers afterwards change single positions.
        activityCategoryAdapter.setDatas(allListItem)
    }

    // Replaces the training placeholder rows with hidden (999) rows
    private fun tempHiddenTraining() {
        // Each replacement gets the letter for its index, for example index 0 gives 'a' and index
        // 4 gives 'e'. These equal the placeholders' own letters, so re-sorting leaves every row
        // where it was.
        val allListItemSize = allListItem.size
        for (i in 0 until allListItemSize) {
            val layout = allListItem[i].layout
            if (layout == 81 || layout == 87) {
                val list = AllActivityModel(999, (97 + i).toChar().toString(), null)
                allListItem[i] = list
                allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                activityCategoryAdapter.changeItem(allListItem[i], i)
            }
        }
    }

    /**
     * Runs after the delayed profile callback. Every section request goes out in one pass, and the
     * spinner is switched off once the requests have been issued.
     */
    private fun main() = lifecycleScope.launch {
        isRefresh(true)
        initShimmerLoading()
        // After this, no row has layout 81 or 87, so both training observers find nothing and skip
        // their responses until the next rebuild.
        tempHiddenTraining()
        if (roleCode == 304 || roleCode == 306) {
            getSchoolAnalytics()
        }
        getBookLoan()
        if (resources.getBoolean(R.bool.eresource_perpusnas_auto_login))
            getEResourcePerpusnas()
        // Without a school id no recommendation request is sent here, so row 83 keeps its loading
        // placeholder unless the "hit_book_content" tag asks for one later.
        if (schoolId.isNotEmpty())
            getBookRecommend()
        getELibraryList()
        getUserSuggestFriend()
        getAllNewsList()
        isRefresh(false)
    }

    /**
     * 16 is the code the e-resources observer treats as success.
     */
    private fun getEResourcePerpusnas() = eResourcesViewModel.getPerpusnasResource(16)

    /**
     * Builds a body of the form
     * {"data":{"type":"user_followers","attributes":{"user_id":…,"follower_id":…}}}, with the
     * follower taken from the stored "user_id" preference.
     */
    private fun createUserFollow(userId: String) {
        val jsonObject = JsonObject().also {
            it.addProperty("user_id", userId)
            it.addProperty("follower_id", PreferenceManager.getInstance().getString("user_id", ""))
        }
        val json = JsonObject().also {
            it.addProperty("type", "user_followers")
            it.add("attributes", jsonObject)
        }
        val param = JsonObject().also {
            it.add("data", json)
        }
        // Code 2 is what the follow-result branch of the user-follow observer waits for.
        userFollowViewModel.createUserFollow(2, param)
    }

    private fun isRefresh(bool: Boolean) {
        binding.vSwipeRecyclerview.swipeRv.isRefreshing = bool
    }

    /**
     * Code 1 matches the observer branch that fills the suggestion row.
     */
    private fun getUserSuggestFriend() = userFollowViewModel.getUserSuggestFriend(1, "", 10, 0, "u.name")

    private fun getBookRecommend() {
        // Sends an empty JSON object, the text "{}", as the filter, with 13 as the code the
        // recommendation observer expects.
        val jsonElement: JsonElement = JsonObject()
        viewModelRecommend.getBookRecommend(13, jsonElement.toString(), 5, offset)
    }

    /**
     * Code 1 matches the loan observer's success branch.
     */
    private fun getBookLoan() = viewModelLoan.shelfBorrowBook(1, null, 25, 0)

    /**
     * Code 3 matches the e-library observer's success branch.
     */
    private fun getELibraryList() = viewModelRecommend.getEpustakaList(3, 5, offset, sort, null)

    private fun getAllNewsList() {
        val filterNews = JsonObject().also {
            // Restricts news to items whose n.news_status is 1, sent as a JSON string with code
            // 14.
            it.addProperty("n.news_status", 1)
        }.toString()
        landingViewModel.getNewsList(14, null, filterNews, 3, offset, null)
    }

    // Finds the first row with the given layout: its index and its sort letter
    private fun searchOrderInListItem(layout: Int): Map<String, Any> {
        // Returns an empty map when no row has that layout; callers read a missing "index-order"
        // as null and then skip the update.
        val order = HashMap<String, Any>()
        val count = allListItem.size
        for (i in 0 until count) {
            if (allListItem[i].layout == layout) {
                order["index-order"] = i
                // Worked example: a match at index 2 gives 97 + 2 = 99, which is 'c', the same
                // letter that slot would carry in a fully populated list.
                order["char-order"] = (97 + i).toChar()
                break
            }
        }

        return order
    }

    private fun getResponse() {
        // A successful profile read stores the role and school, then starts the feed build; a
        // failure only shows a toast.
        landingViewModel.profileResponse.observe(viewLifecycleOwner) {
            when (it.code) {
                919 -> {
                    val model = it.response as ProfileModel
                    roleCode = model.data?.role?.roleCode ?: 0
                    schoolId = model.data?.organization?.id ?: ""
                    // main() is posted to the main looper 500 ms later, so the rebuild starts
                    // outside this observer callback.
                    Handler(Looper.getMainLooper()).postDelayed({
                        main()
                    }, 500)
                }
                0 -> {
                    toast(
                        requireContext(),
                        "Terjadi masalah saat membaca profil pengguna :("
                    )
                }
            }
        }


        landingViewModel.responseTrainingTicket.observe(viewLifecycleOwner) {
            // Every observer below follows one pattern: find the placeholder by layout, on code 0
            // or empty data put a 999 row in its place, otherwise put in the filled layout. Their
            // fallback letters matter only when no row is found, and then the update is skipped.
            val contextOrder = searchOrderInListItem(81)
            val loanItem = ((contextOrder["char-order"]) ?: 'b').toString()
            val loanItemOrder = contextOrder["index-order"] as Int?
            if (loanItemOrder != null) {
                when (it.code) {
                    0 -> {
                        allListItem[loanItemOrder] = AllActivityModel(999, loanItem, null)
                        allListItem.sortWith { a: AllActivityModel, b: AllActivityModel ->
                            (a.order.compareTo(
                                b.order
                            ))
                        }
                        activityCategoryAdapter.changeItem(allListItem[loanItemOrder], loanItemOrder)
                    }

                    12 -> {
                        trainingTicketModel = it.response as TrainingModel
                        if (trainingTicketModel!!.data.isNotEmpty()) {
                            // Unlike the other observers, this branch resubmits the whole list
                            // instead of changing one position.
                            allListItem[loanItemOrder] = AllActivityModel(7, loanItem, trainingTicketModel!!)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel ->
                                (a.order.compareTo(
                                    b.order
                                ))
                            }
                            activityCategoryAdapter.setDatas(allListItem)
                        } else {
                            allListItem[loanItemOrder] = AllActivityModel(999, loanItem, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel ->
                                (a.order.compareTo(
                                    b.order
                                ))
                            }
                            activityCategoryAdapter.changeItem(allListItem[loanItemOrder], loanItemOrder)
                        }
                    }
                }
            }
        }

        // Loan section: placeholder 82 becomes layout 2 when loans exist and a 999 row otherwise.
        viewModelLoan.response.observe(viewLifecycleOwner) {
            val contextOrder = searchOrderInListItem(82)
            val loanItem = ((contextOrder["char-order"]) ?: 'c').toString()
            val loanItemOrder = contextOrder["index-order"] as Int?
            if (loanItemOrder != null) {
                when (it.code) {
                    0 -> {
                        allListItem[loanItemOrder] = AllActivityModel(999, loanItem, null)
                        allListItem.sortWith { a: AllActivityModel, b: AllActivityModel ->
                            (a.order.compareTo(
                                b.order
                            ))
                        }
                        activityCategoryAdapter.changeItem(allListItem[loanItemOrder], loanItemOrder)
                    }

                    1 -> {
                        loanModel = it.response as LoanModel
                        if (loanModel!!.data.isNotEmpty()) {
                            // The loans are kept for the offline shelf and the file cleanup runs on the
                            // IO dispatcher, so the database, the directory listing and deletes stay
                            // off the main thread while the loan row is updated below.
                            CoroutineScope(Dispatchers.IO).launch {
                                ActivityFragmentInsertLoanedBooks(this@ActivityFragment).insertLoanedBooks()
                            }
                            // The row stores the same LoanModel instance that the background
                            // insert reaches through the fragment.
                            allListItem[loanItemOrder] = AllActivityModel(
                                2,
                                loanItem,
                                loanModel!!
                            )
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel ->
                                (a.order.compareTo(
                                    b.order
                                ))
                            }
                            activityCategoryAdapter.changeItem(
                                allListItem[loanItemOrder], loanItemOrder
                            )
                        } else {
                            allListItem[loanItemOrder] = AllActivityModel(999, loanItem, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel ->
                                (a.order.compareTo(
                                    b.order
                                ))
                            }
                            activityCategoryAdapter.changeItem(
                                allListItem[loanItemOrder], loanItemOrder
                            )
                        }
                    }

                    else -> {}
                }
            }
        }

        // Recommendation section: placeholder 83 becomes layout 1, or a 999 row when there is no
        // data.
        viewModelRecommend.response.observe(viewLifecycleOwner) {
            val contextOrder = searchOrderInListItem(83)
            val recommendItem = ((contextOrder["char-order"]) ?: 'c').toString()
            val recommendItemOrder = contextOrder["index-order"] as Int?
            if (recommendItemOrder != null) {
                when (it.code) {
                    0 -> {
                        // Only this error branch also stops the swipe spinner.
                        isRefresh(false)
                        allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                        allListItem.sortWith { a: AllActivityModel, b: AllActivityModel ->
                            (a.order.compareTo(b.order))
                        }
                        activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                    }

                    13 -> {
                        bookRecommendModel = it.response as BookMoreModel
                        if (bookRecommendModel!!.data.isNotEmpty()) {
                            allListItem[recommendItemOrder] = AllActivityModel(1, recommendItem, bookRecommendModel!!)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        } else {
                            println("index-ke-$recommendItemOrder")
                            allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        }
                    }

                    else -> {}
                }
            }
        }

        // Training section: placeholder 87 becomes layout 6. tempHiddenTraining has already
        // removed 87, so this normally finds no row.
        landingViewModel.responseTraining.observe(viewLifecycleOwner) {
            val contextOrder = searchOrderInListItem(87)
            val recommendItem = ((contextOrder["char-order"]) ?: 'd').toString()
            val recommendItemOrder = contextOrder["index-order"] as Int?
            if (recommendItemOrder != null) {
                when (it.code) {
                    0 -> {
                        allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                        allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                        activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                    }

                    11 -> {
                        trainingModel = it.response as TrainingModel
                        if (trainingModel!!.data.isNotEmpty()) {
                            allListItem[recommendItemOrder] = AllActivityModel(
                                6,
                                recommendItem,
                                trainingModel!!
                            )
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        } else {
                            allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        }
                    }

                    else -> {}
                }
            }
        }

        // E-library section: placeholder 85 becomes layout 4, or a 999 row when the list is empty.
        viewModelRecommend.epustakaResponse.observe(viewLifecycleOwner) {
            val contextOrder = searchOrderInListItem(85)
            val recommendItem = ((contextOrder["char-order"]) ?: 'e').toString()
            val recommendItemOrder = contextOrder["index-order"] as Int?
            if (recommendItemOrder != null) {
                when (it.code) {
                    0 -> {
                        allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                        allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                        activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                    }

                    3 -> {
                        eLibraryListModel = it.response as EpustakaListModel
                        if (eLibraryListModel.data.isNotEmpty()) {
                            allListItem[recommendItemOrder] = AllActivityModel(4, recommendItem, eLibraryListModel)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        } else {
                            allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        }
                        // The e-resources row (88) is filled only from here, after a code-3
                        // e-library response. An e-library error leaves it as a loading row.
                        if (resources.getBoolean(R.bool.eresources_feature))
                            initialDataService()
                    }

                    else -> {}
                }
            }
        }

        // While the loading row 84 still exists, responses are read as suggestion-list results.
        // Once it has been replaced, they are read as follow results.
        userFollowViewModel.response.observe(viewLifecycleOwner) {
            val contextOrder = searchOrderInListItem(84)
            val recommendItem = ((contextOrder["char-order"]) ?: 'g').toString()
            val recommendItemOrder = contextOrder["index-order"] as Int?
            if (recommendItemOrder != null) {
                when (it.code) {
                    0 -> {
                        allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                        allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                        activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                    }

                    1 -> {
                        userFollowListModel = it.response as UserFollowListModel
                        if (userFollowListModel.data.isNotEmpty()) {
                            allListItem[recommendItemOrder] = AllActivityModel(
                                3, recommendItem, userFollowListModel
                            )
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                            // Appends on every filled response, so listFollow grows until
                            // refresh() clears it.
                            listFollow.addAll(userFollowListModel.data)
                            if (scroll) {
                                // Scrolls to the last adapter position, where the suggestion row
                                // usually ends up.
                                binding.vSwipeRecyclerview.rvContent.smoothScrollToPosition(activityCategoryAdapter.itemCount - 1)
                                scroll = false
                            }
                        } else {
                            allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        }
                    }

                    else -> {}
                }
            } else {
                // The suggestion row is already loaded (layout 3): put it back to loading and reload it
                when (it.code) {
                    0 -> {
                        toast(requireContext(), "Gagal mengikuti user!")
                        // Looks for the filled suggestion row (3). If that row was already turned
                        // into a 999 row, nothing is reset or reloaded.
                        val contextOrder1 = searchOrderInListItem(3)
                        val recommendItem1 = ((contextOrder1["char-order"]) ?: 'g').toString()
                        val recommendItemOrder1 = contextOrder1["index-order"] as Int?
                        if (recommendItemOrder1 != null) {
                            // Turning the row back into a loading row 84 makes the reload's
                            // response take the list branch above.
                            allListItem[recommendItemOrder1] = AllActivityModel(84, recommendItem1, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder1], recommendItemOrder1)
                            getUserSuggestFriend()
                        }
                    }

                    2 -> {
                        // When the tapped user was the last one shown, a scroll-refresh
                        // notification is sent with the tapped position before the row is reset
                        // and reloaded.
                        if (suggestFriendAdapter.listData.size == 0) sendNotify("refreshSuggestFriendWithScroll", suggestFriendPos)
                        toast(requireContext(), resources.getString(R.string.follow_success))
                        val contextOrder1 = searchOrderInListItem(3)
                        val recommendItem1 = ((contextOrder1["char-order"]) ?: 'g').toString()
                        val recommendItemOrder1 = contextOrder1["index-order"] as Int?
                        if (recommendItemOrder1 != null) {
                            allListItem[recommendItemOrder1] = AllActivityModel(84, recommendItem1, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder1], recommendItemOrder1)
                            getUserSuggestFriend()
                        }
                    }
                }
            }
        }
        // News section: placeholder 89 becomes layout 9, or a 999 row when there are no items.
        landingViewModel.response.observe(viewLifecycleOwner) {
            val contextOrder = searchOrderInListItem(89)
            val recommendItem = ((contextOrder["char-order"]) ?: 'h').toString()
            // When no row 89 exists, this falls back to the last row. For example, an emptied list
            // gives 0 - 1 = -1, and the check below then skips the update.
            val recommendItemOrder = contextOrder["index-order"] as Int? ?: (allListItem.size - 1)
            if (recommendItemOrder >= 0) {
                when (it.code) {
                    0 -> {
                        allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                        allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                        activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                    }

                    14 -> {
                        val newsListModel = it.response as ArticleListModel
                        if (newsListModel.data.isNotEmpty()) {
                            allListItem[recommendItemOrder] = AllActivityModel(9, recommendItem, newsListModel)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        } else {
                            allListItem[recommendItemOrder] = AllActivityModel(999, recommendItem, null)
                            allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                            activityCategoryAdapter.changeItem(allListItem[recommendItemOrder], recommendItemOrder)
                        }
                    }

                    else -> {}
                }
            }
        }


        // Only stores the auto-login URL used by initialDataService; no row changes here, and an
        // error is only logged.
        eResourcesViewModel.response.observe(viewLifecycleOwner) {
            when (it.code) {
                0 -> {
                    log("eResources", "ERROR API RESPONSE")
                }

                16 -> {
                    val model = it.response as EResourceModel
                    // A missing URL is stored as an empty string.
                    eResourcesUrl = model.data?.url ?: ""
                }
            }
        }
    }

    // Deletes book files in the book directory that do not belong to the given books
    internal fun deleteJunkFile(list: List<BookModel>) {
        // Collects the file name each given book is expected to have on disk, prefixed with the
        // stored email.
        val dataListFromParams = ArrayList<String>()
        var idx = 0
        val ln = list.size
        while (idx < ln) {
            val getEmail = PreferenceManager.getInstance().getString("email", "")
            var fileNameUsingCloneId: String
            // usingDrm must be non-null for every book, or the !! throws.
            val isUsingDrm = list[idx].usingDrm!!
            if (isUsingDrm) {
                // For DRM books, keeps the text after the last "/" up to the end of the DRM
                // extension, dropping anything after it. For example, ".../b2" + extension + "?t"
                // becomes "b2" + extension.
                fileNameUsingCloneId =
                    list[idx].urlFile?.substring(
                        list[idx].urlFile!!.lastIndexOf("/") + 1,
                        list[idx].urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + MDRM_FILE_EXTENSION_ENDPOINT.length
                    ).toString()
            } else {
                // A null urlFile turns into the text "null" through toString(), so such a book
                // adds "<email>_null".
                fileNameUsingCloneId =
                    list[idx].urlFile?.substring(
                        list[idx].urlFile!!.lastIndexOf("/") + 1
                    ).toString()
            }
            if (isUsingDrm) {
                // DRM files are expected on disk with a ".zip" extension, so the DRM extension is
                // swapped here. In the example, "b2" + extension becomes "b2.zip".
                fileNameUsingCloneId = fileNameUsingCloneId.replace(MDRM_FILE_EXTENSION_ENDPOINT, ".zip")
            }
            fileNameUsingCloneId =
                fileNameUsingCloneId.substring(fileNameUsingCloneId.lastIndexOf("/") + 1)
            // Worked example: with email "e" and a URL ending "/a.pdf", the expected name is
            // "e_a.pdf".
            dataListFromParams.add(getEmail + "_" + fileNameUsingCloneId)
            idx++
        }

        // Produces the symmetric difference of expected names and directory entries. Expected
        // [e_a.pdf, e_b.zip] with disk [e_a.pdf, e_c.pdf, x.txt] leaves [e_b.zip, e_c.pdf, x.txt].
        val newDataList = ArrayList(dataListFromParams)
        val listOfFile = Constant.bookDirectory(
            getApplicationName(requireActivity())
        ).list()
        // When the directory lists nothing or null, the list still holds every expected name, and
        // each .pdf or .zip one is passed to the delete call below.
        if (listOfFile != null && !(listOfFile.size == 0)) {
            newDataList.addAll(listOfFile)
            val notInDatabaseList = ArrayList(dataListFromParams)
            notInDatabaseList.retainAll(listOfFile)
            newDataList.removeAll(notInDatabaseList)
        }
        var idx3: Int
        var ln3: Int
        run {
            idx3 = 0
            ln3 = newDataList.size
            while (idx3 < ln3) {
                // Only names ending in ".pdf" or ".zip" go to the delete helper, so x.txt in the
                // example is left alone.
                if (newDataList[idx3].endsWith(".pdf") || newDataList[idx3].endsWith(".zip")) {
                    println(newDataList.get(idx3))
                    FileUtils.getInstance().deleteJunkFileFromDirectory(
                        newDataList.get(idx3),
                        getApplicationName(requireActivity())
                    )
                }
                idx3++
            }
        }
    }

    /**
     * Reacts to event-bus tags. Some set flags for onResume, and others reload one section or open
     * a detail screen.
     */
    private fun initNotify() {
        getNotify(compositeDisposable) {
            // The book and schedule tags only store the Boolean they carry; the reload waits for
            // the next onResume.
            when (it.TAG) {
                "returnTheBook", "BookReadingProgress", "borrowTheBook" -> isRefresh = it.response as Boolean
                "RefreshFromScheduleToday" -> isRefresh = it.response as Boolean
                "personal-event-" -> isRefreshSchoolToday = true
                "go_to_epustaka_detail" -> {
                    // The payload is an index into the last e-library list. The detail screen
                    // opens only when the "elibrary_profile_data" JSON file is present; otherwise
                    // a loading toast is shown.
                    val navigate = it.response as Int
                    val data = getJsonFile("elibrary_profile_data")
                    if (data != null) {
                        val epustakaModel = eLibraryListModel.data[navigate] as EpustakaModel.Data
                        startActivity(
                            Intent(
                                requireActivity(),
                                EPustakaDetailAct::class.java
                            ).putExtra("epustaka_id", epustakaModel.id)
                        )
                    } else
                        toast(requireActivity(), getString(R.string.label_loading))
                }
                "AddRole" -> this.refresh()
                "school_id" -> {
                    // A new school id reloads only the news section here; recommendations wait for
                    // "hit_book_content" or the next rebuild.
                    val schoolIdModel = it.response as String
                    schoolId = schoolIdModel
                    getAllNewsList()
                }
                "hit_book_content" -> getBookRecommend()
                "refreshSuggestFriendWithScroll" -> {
                    scroll = true
                    // Sets scroll first so that the suggestion response this request triggers
                    // scrolls to the end.
                    lifecycleScope.launch {
                        getUserSuggestFriend()
                    }
                }

                "refreshSuggestFriend" -> {
                    lifecycleScope.launch {
                        getUserSuggestFriend()
                    }
                }
            }
        }
    }

    /**
     * Fills the e-resources row (88) with the service list read from the bundled eresources.json
     * asset, as layout 8. Nothing happens when that row is absent.
     */
    private fun initialDataService() {
        val contextOrder = searchOrderInListItem(88)
        val layoutOrderChar = ((contextOrder["char-order"]) ?: 'f').toString()
        val layoutOrderIndex = contextOrder["index-order"] as Int?
        if (layoutOrderIndex != null) {
            val serviceModel = Gson().fromJson(jsonReaderFromAsset(), ServiceModel::class.java)
            val isHideCredential = resources.getBoolean(R.bool.eresource_perpusnas_auto_login)
            if (isHideCredential) {
                // The Perpusnas entry opens the auto-login URL instead of its static link
                var liveOption: ArrayList<ServiceModel.Data> = ArrayList()
                // Rebuilds the list with the stored eResourcesUrl as the link for the one entry
                // whose link equals the fixed address; that value is empty until the e-resources
                // response has arrived.
                serviceModel.data?.forEach {
                    if (it.link == "https://e-resources.perpusnas.go.id/") {
                        liveOption.add(ServiceModel.Data(
                            it.id, it.title, eResourcesUrl, it.description, it.cover, it.username, it.password
                        ))
                    } else {
                        liveOption.add(it)
                    }
                }
                val newServiceModel = ServiceModel(liveOption)
                allListItem[layoutOrderIndex] = AllActivityModel(8, layoutOrderChar, newServiceModel)
                allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                activityCategoryAdapter.changeItem(allListItem[layoutOrderIndex], layoutOrderIndex)
            } else {
                // With auto-login off, the asset's entries are used as they are.
                allListItem[layoutOrderIndex] = AllActivityModel(8, layoutOrderChar, Gson().fromJson(jsonReaderFromAsset(), ServiceModel::class.java))
                allListItem.sortWith { a: AllActivityModel, b: AllActivityModel -> (a.order.compareTo(b.order)) }
                activityCategoryAdapter.changeItem(allListItem[layoutOrderIndex], layoutOrderIndex)
            }
        }
    }

    /**
     * Reads the asset into a buffer sized by available() and decodes it as UTF-8. Any IOException
     * is printed and gives null.
     */
    private fun jsonReaderFromAsset(): String? {
        return try {
            val inputStream: InputStream = requireActivity().assets.open("eresources.json")
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, StandardCharsets.UTF_8)
        } catch (exception: IOException) {
            exception.printStackTrace()
            null
        }
    }

    /**
     * Empties both the list and the adapter's data and redraws, then restarts from the profile
     * request, whose observer runs main() again to rebuild all placeholders. The pending-reload
     * flag is cleared.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        isRefresh(true)
        allListItem.clear()
        listFollow.clear()
        activityCategoryAdapter.listData.clear()
        activityCategoryAdapter.notifyDataSetChanged()
        getProfileInit()
        isRefresh = false
    }

    /**
     * Keeps the adapter and position for the follow-result branch, then sends a follow request for
     * the tapped user's id.
     */
    override fun onSuggestFriendsFollow(position: Int, adapter: BaseRecyclerAdapter, datas: List<ProfileModel.Data>) {
        suggestFriendPos = position
        suggestFriendAdapter = adapter as SuggestFriendsAdapter
        createUserFollow(datas[position].id.toString())
    }

    /**
     * Same gate as the "go_to_epustaka_detail" tag: it needs the saved e-library profile JSON and
     * a loaded eLibraryListModel.
     */
    override fun onElibraryItemClick(position: Int) {
        val data = getJsonFile("elibrary_profile_data")
        if (data != null) {
            val epustakaModel = eLibraryListModel.data[position] as EpustakaModel.Data
            startActivity(
                Intent(
                    requireActivity(), EPustakaDetailAct::class.java
                ).putExtra("epustaka_id", epustakaModel.id)
            )
        } else toast(requireActivity(), getString(R.string.label_loading))
    }


    companion object {
        fun newInstance(): ActivityFragment {
            return ActivityFragment()
        }
    }

    /**
     * Maps the adapter's type code to a list screen. Codes outside 1 to 8 do nothing.
     */
    override fun onClick(position: Int, type: Int) {
        var intent: Intent? = null
        when (type) {
            1 -> {
                intent = Intent(activity, BookMoreAct::class.java)
                intent.putExtra("category_name", getString(R.string.label_recommend))
                intent.putExtra("load_from", 11)
                startActivity(intent)
            }

            2 -> {
                intent = Intent(activity, ShelfAct::class.java)
                startActivity(intent)
            }

            3 -> {
                intent = Intent(activity, UserFollowAct::class.java)
                intent.putExtra("load_from", 9)
                startActivity(intent)
            }

            4 -> {
                intent = Intent(activity, EPustakaAct::class.java)
                startActivity(intent)
            }

            5 -> {
                // Builds the text "00-" followed by the current month and year in MM-yyyy form, so
                // the day part is always "00".
                val setDate: String = "00-" + SimpleDateFormat("MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().time).toString()
                // The schedule screen is started by class name as text, not by a class reference.
                val intent: Intent = Intent().setClassName(requireActivity(), "mam.reader.ilibrary.services.schedule.ScheduleAct")
                intent.putExtra("date", setDate)
                startActivity(intent)
            }

            6 -> {
                intent = Intent(activity, MoreTrainingListAct::class.java)
                startActivity(intent)
            }

            7 -> {
                intent = Intent(activity, MoreMyTrainingListAct::class.java)
                startActivity(intent)
            }

            // Type 8 opens the news list, even though row layout 8 is the services section and
            // news rows use layout 9.
            8 -> {
                intent = Intent(activity, NewsMoreAct::class.java)
                startActivity(intent)
            }
        }
    }

}
