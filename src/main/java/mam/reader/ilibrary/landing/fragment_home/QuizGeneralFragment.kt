/*
 * Shows a paged list of try-out quizzes and lets the user filter it, open a quiz's detail screen
 * and fill in a missing profile. List requests go through TryOutViewModel with a limit and offset
 * and a code: 1 for the first page, 2 for the next page. The response LiveData echoes that code
 * back, and getResponseTryOut dispatches on it. A filter result or a completed profile rewrites
 * the filter fields and calls refresh, which replaces quizAdapter and starts again at offset 0.
 * The fields offset, total and limit, plus the current quizAdapter instance, are shared between
 * the request, response and load-more paths.
 */
package mam.reader.ilibrary.landing.fragment_home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.TryOutDetailModel
import com.zalvivio.ilibrarycore.model.TryOutListModel
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.achievement.AchievementAct
import mam.reader.ilibrary.databinding.FragmentQuizGenaralBinding
import mam.reader.ilibrary.dialog.BottomSheetProfileCompleted
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.TryoutFilterAct
import mam.reader.ilibrary.landing.adapter.QuizAdapter
import mam.reader.ilibrary.landing.viewmodel.LandingGraphViewModel
import mam.reader.ilibrary.landing.viewmodel.TryOutViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class QuizGeneralFragment : BaseBindingFragment(), OnClickListener {
    /**
     * Requests carry code 1 or 2, and the same code comes back in the response, so first pages and
     * next pages are handled apart.
     */
    private val viewModel: TryOutViewModel by viewModels { ViewModelFactory.getInstance() }
    private val binding by viewBinding<FragmentQuizGenaralBinding>(CreateMethod.INFLATE)
    private val landingGraphViewModel: LandingGraphViewModel by viewModels { ViewModelFactory.getInstance() }
    /**
     * Only passed to the filter screen and read back from its result; it is not part of the list
     * query.
     */
    private var categoryId: String? = null
    /**
     * Set once a filter result arrives; it picks which empty view shows when the first page is
     * empty.
     */
    private var isFilter = false
    /**
     * Null means no free filter is sent; a false coming back from the filter screen is turned back
     * into null.
     */
    private var isFree: Boolean? = null
    private var stopLoadMore = false
    private var isLoadMore = false
    /**
     * Taken from the first page's meta; load-more requests stop once offset reaches it.
     */
    private var total = 0
    /**
     * The next item index to request: limit after the first page, then grown by limit on each next
     * page.
     */
    private var offset = 0
    /**
     * Makes onResume fetch the first page only once, not on every resume.
     */
    private var firstLoad = true
    private var limit = 10
    private var gradeLevel: Int? = null
    private var schoolCategory: String? = null
    private var roleCode: Int? = 0
    /**
     * Switched by the "profiling_validation" notify event; onResume offers the profile dialog only
     * while it is true.
     */
    private var profiling = true
    /**
     * Must be assigned before the list is scrolled, since the scroll listener calls it.
     */
    lateinit var childHomePageListener: ChildHomePageListener
    /**
     * Kept so onResume can check whether it is already shown and the code 3 response can dismiss
     * it.
     */
    private var bottomSheetConfirm: BottomSheetProfileCompleted? = null
    private val compositeDisposable = CompositeDisposable()

    companion object {
        fun newInstance(): QuizGeneralFragment {
            return QuizGeneralFragment()
        }
    }

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    /**
     * setupRecyclerView runs first because loadMore uses quizAdapter at once. The preferences are
     * read after the observers are set, but the first fetch waits for onResume, so the query
     * already sees them. A stored 0 or an empty string becomes null, so that filter is left out of
     * the request.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        initSwipeRefresh()
        getResponse()
        initOnClick()
        loadMore()
        showHiddenToolbar()
        initNotify()
        val user = PreferenceManager.getInstance()
        gradeLevel = user.getInt("grade_level", 0)
        if (gradeLevel == 0) {
            gradeLevel = null
        }
        schoolCategory = user.getString("school_category", "")
        if (schoolCategory.isNullOrEmpty()) {
            schoolCategory = null
        }
        roleCode = user.getInt("role_code", 0)
    }

    /**
     * The dialog appears only when grade level is missing and the role code is one of the two
     * listed values.
     */
    private fun showCompleteProfileDialog() {
        if (gradeLevel == null || gradeLevel == 0) {
            if (roleCode == 303 || roleCode == 301) {
                completeProfileDialog()
            }
        }
    }

    private fun initSwipeRefresh() {
        binding.incSwipeRecyclerView.swipeRv.setOnRefreshListener {
            refresh()
        }
    }

    /**
     * Builds a new adapter, so a delayed next-page result aimed at the old one is dropped.
     * Load-more is not attached here; it is attached again when the first page arrives.
     */
    private fun refresh() {
        offset = 0
        setupRecyclerView()
        stopLoadMore = false
        binding.incSwipeRecyclerView.swipeRv.isRefreshing = false
        binding.shimmerTryOutLayout.isVisible = true
        quizAdapter.setDatas(listOf())
        getTryOutList()
    }

    private fun getTryOutList() = viewModel.getTryOutList(1, limit, offset, schoolCategory, gradeLevel,isFree)
    private fun getTryOutListMore() = viewModel.getTryOutList(2, limit, offset, schoolCategory, gradeLevel,isFree)

    private fun getResponse() {
        viewModel.getResponse().observe(viewLifecycleOwner) {
            getResponseTryOut(it)
        }
        landingGraphViewModel.getResponse().observe(viewLifecycleOwner) {
            getResponseLanding(it)
        }
    }

    /**
     * Codes: -1 toggles loading, 1 is the first page, 2 is the next page, 0 is a message.
     */
    private fun getResponseTryOut(it: ResponseHelper) {
        when (it.code) {
            // loading state
            -1 -> {
                // While the adapter is loading more, the full-list shimmer stays as it is, so it
                // does not cover the items already shown.
                if (isLoadMore) return
                if (quizAdapter.loadMore) return
                if (it.response as Boolean) binding.shimmerTryOutLayout.visibility = View.VISIBLE else binding.shimmerTryOutLayout.visibility = View.GONE
            }

            // first page
            1 -> {
                val dt = it.response as TryOutListModel
                binding.shimmerTryOutLayout.visibility = View.GONE
                if (dt.data.isNotEmpty()) {
                    // Throws if the response has no meta.
                    total = dt.meta?.total!!
                    quizAdapter.setDatas(dt.data)
                    // Attaches load-more to the current adapter, which refresh may have just
                    // replaced.
                    loadMore()
                    quizAdapter.setLoaded()
                    // With limit 10, the next request starts at offset 10.
                    offset = limit
                    binding.vEmptyFilter.visibility = View.GONE
                    binding.vEmptyData.visibility = View.GONE
                } else {
                    if (isFilter) {
                        binding.vEmptyFilter.visibility = View.VISIBLE
                    } else {
                        binding.vEmptyData.visibility = View.VISIBLE
                    }
                }
            }

            // next page
            2 -> {
                val dt = it.response as TryOutListModel
                // The offset moves forward as soon as the page arrives, before the delayed insert.
                offset += limit
                //remove loading item
                val pageAdapter = quizAdapter
                // After 500 ms, the page is added only if quizAdapter is still the instance that
                // asked for it.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (pageAdapter !== quizAdapter) return@postDelayed
                    loadMoreResponse(dt)
                }, 500)
            }

            // message
            0 -> requireActivity().toast(it.response as String)
        }
    }

    /**
     * Ends the adapter's loading state before adding the new items, so the load-more trigger can
     * fire again.
     */
    private fun loadMoreResponse(resp: TryOutListModel) {
        quizAdapter.setLoaded()
        quizAdapter.addData(resp.data)
    }

    /**
     * Handles LandingGraphViewModel responses: 0 shows a message, and 3 confirms the profile
     * update started by updateProfile.
     */
    private fun getResponseLanding(it: ResponseHelper) {
        when (it.code) {
            // message
            0 -> {
                val message = it.response as String
                requireActivity().snackBar(
                    requireActivity().findViewById(android.R.id.content),
                    message
                )
            }

            // profile completed
            3 -> {
                val message =
                    getString(R.string.label_successful_completes_the_class)
                requireActivity().snackBar(
                    requireActivity().findViewById(android.R.id.content),
                    message
                )
                // updateProfile has just set both fields, so they are non-null here, and the next
                // app start reads them back in initView.
                PreferenceManager.getInstance().apply {
                    //set profile
                    putInt("grade_level", gradeLevel ?: 0)
                    putString("school_category", schoolCategory.toString())
                }
                refresh()
                bottomSheetConfirm?.dismiss()
            }
        }
    }

    /**
     * The dialog is not shown again while an earlier sheet is still added.
     */
    override fun onResume() {
        if (firstLoad) {
            getTryOutList()
            firstLoad = false
        }
        if (profiling && bottomSheetConfirm?.isAdded != true) {
            showCompleteProfileDialog()
        }
        super.onResume()
    }

    override fun unbindFragment() {
        compositeDisposable.clear()
    }

    private lateinit var quizAdapter: QuizAdapter
    /**
     * Each call replaces the adapter and rebinds this fragment as its click listener.
     */
    private fun setupRecyclerView() {
        quizAdapter = QuizAdapter()
        binding.incSwipeRecyclerView.rvContent.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = quizAdapter
        }
        quizAdapter.setOnClickListener(this@QuizGeneralFragment)
    }

    private fun initOnClick() {
        binding.apply {
            btnFilterTryOut.setOnClickListener { goToFilter() }
            btnRefreshFilter.setOnClickListener { goToFilter() }
            btnAchievement.setOnClickListener {
                startActivity(Intent(requireActivity(), AchievementAct::class.java))
            }
            btnStatusHistoryTryOut.setOnClickListener {
                startActivity(
                    Intent().setClassName(
                        requireActivity(),
                        "com.zalvivio.quiz.payment.PaymentAct"
                    )
                )
            }
        }
    }

    private fun goToFilter() {
        // The filter screen gets false instead of null for the free flag.
        if (isFree == null) {
            isFree = false
        }
        val intent = Intent(requireActivity(), TryoutFilterAct::class.java)
            .putExtra("category_id", categoryId)
            .putExtra("school_category", schoolCategory)
            .putExtra("grade_level", gradeLevel)
            .putExtra("is_free", isFree)
            .putExtra("load_from", QuizGeneralFragment::class.java.canonicalName)
        resultFilter.launch(intent)
    }

    private fun showHiddenToolbar() {
        // Holds the last delta that fired, in either direction. Trace: 15 fires onScrollUp (dys =
        // 15); 10 does not fire; -5 fires onScrollDown (dys = -5); 8 fires onScrollUp again. So a
        // callback fires on each change of direction, or when the delta grows past the last one.
        var dys = 0
        binding.incSwipeRecyclerView.rvContent.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0) {
                    if (dy < dys) {
                        dys = dy
                        childHomePageListener.onScrollDown()
                    }
                } else if (dy > 0) {
                    if (dy > dys) {
                        dys = dy
                        childHomePageListener.onScrollUp()
                    }
                }
            }

        })
    }

    /**
     * Only action 1 is handled. The item at position is cast to TryOutDetailModel and its id is
     * passed to the detail screen, which is started by class name.
     */
    override fun onClick(position: Int, action: Int) {
        if (action == 1) {
            val data = (quizAdapter.getListData()[position] as TryOutDetailModel)
            val i = Intent().setClassName(
                MocoApp.getAppContext(),
                "com.zalvivio.quiz.detail.DetailTryOutAct"
            ).putExtra("quizId", data.id)
            startActivity(i)
        }
    }

    private fun loadMore() {
        binding.incSwipeRecyclerView.rvContent.apply {
            quizAdapter.addSupportLoadMore(this, 1) {
                // Pages are requested while offset is below total. With limit 10 and total 25,
                // requests go out at offsets 10 and 20, and offset 30 stops them.
                if (offset < total) {
                    quizAdapter.setLoading()
                    getTryOutListMore()
                }
            }
        }
    }

    /**
     * Builds a new sheet on each call. onYes checks the fields, and only complete input reaches
     * updateProfile.
     */
    private fun completeProfileDialog() {
        bottomSheetConfirm = BottomSheetProfileCompleted()
        bottomSheetConfirm!!.listener = object : BottomSheetProfileCompleted.OnClickListener {
            override fun onYes(
                schoolCategory: String,
                gradeLevel: Int,
                department: String,
                isClass: Boolean
            ) {
                if (isClass) {
                    //wajib isi semuanya
                    if (schoolCategory.isNotEmpty() && gradeLevel != 0 && department.isNotEmpty()) {
                        updateProfile(schoolCategory, gradeLevel, department)
                    } else {
                        //show alert clas dan department wajib isi
                        requireActivity().toast(
                            getString(R.string.label_profiling_is_not_completed)
                        )
                    }
                } else {
                    //isi sc dan gl
                    if (schoolCategory.isNotEmpty() && gradeLevel != 0) {
                        updateProfile(schoolCategory, gradeLevel, department)
                    } else {
                        //show alert sc & gl
                        requireActivity().toast(
                            getString(R.string.label_profiling_is_not_completed)
                        )
                    }
                }
            }

            override fun onCancel() {
                // Only closes the sheet; profiling stays on, so onResume may offer it again.
                bottomSheetConfirm!!.dismiss()
            }
        }
        bottomSheetConfirm!!.show(childFragmentManager, bottomSheetConfirm!!.tag)
    }

    /**
     * Stores the values in the fields before the request, so the code 3 handler can save them. The
     * 3 passed here is the code that handler matches.
     */
    private fun updateProfile(schoolCategory: String, gradeLevel: Int, department: String) {
        this.gradeLevel = gradeLevel
        this.schoolCategory = schoolCategory
        val userId =
            PreferenceManager.getInstance().getString("user_id", "")
        val username =
            PreferenceManager.getInstance().getString("username", "")
        landingGraphViewModel.updateProfileById(
            3,
            userId.toString(),
            username,
            schoolCategory,
            gradeLevel,
            department
        )
    }

    /**
     * Registered as a property, so it is set up when the fragment is constructed, before it is
     * created, as the Activity Result API requires.
     */
    private val resultFilter =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Any OK result marks the list as filtered and refreshes it, even when no extras come
            // back.
            if (it.resultCode == Activity.RESULT_OK) {
                isFilter = true
                val dt = it.data
                // Extras are applied only when grade_level is present.
                if (dt != null && dt.hasExtra("grade_level")) {
                    val load = dt.extras?.getString("load_from")
                    categoryId = dt.extras?.getString("category_id")
                    isFree = dt.extras?.getBoolean("is_free")
                    if (isFree == false) isFree = null
                    val category = dt.extras?.getString("school_category")
                    // This exact id and category pair clears both the school and grade filters.
                    if (categoryId == "000" && category == "UMUM") {
                        schoolCategory = null
                        gradeLevel = null
                    } else {
                        // The school category is kept only for that one value, or when the result
                        // names this fragment as load_from; otherwise it is cleared.
                        schoolCategory =
                            if (category == "SMK" || load == QuizGeneralFragment::class.java.canonicalName) {
                                category
                            } else null
                        gradeLevel = dt.extras?.getInt("grade_level")
                    }
                }
                refresh()
            }
        }

    /**
     * The subscription goes into compositeDisposable, which unbindFragment clears.
     */
    private fun initNotify() {
        getNotify(compositeDisposable) {
            if (it.TAG == "profiling_validation") {
                profiling = it.response as Boolean
            }
        }
    }
}
