/*
 * Runs a tabbed search screen whose pages are SearchFragment instances shown in a ViewPager2. The
 * digits of the search_tab_number resource decide which of the book, audio, video and user pages
 * exist. A typed query is URL-encoded and pushed to all four fragments. The filter button opens
 * FilterAct with the current selections, and its result comes back through resultFilter, which
 * stores the selections, turns the selected ones into strings and re-queries only the page
 * recorded in pagePosition. pagePosition, firstOpen and the filter lists are shared state:
 * onTabSelected and the filter result write them, and the search and filter paths read them.
 */
package mam.reader.ilibrary.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.zalvivio.ilibrarycore.model.FilterAuthorBookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.FilterYearModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.net.URLEncoder

import mam.reader.ilibrary.databinding.ActivitySearchBinding
import mam.reader.ilibrary.filter.FilterAct
import mam.reader.ilibrary.search.fragment.SearchFragment
import mam.reader.ismspohuwato.R

class SearchAct : BaseBindingActivity(), TabLayout.OnTabSelectedListener {
    private val binding: ActivitySearchBinding by viewBinding(
        CreateMethod.INFLATE
    )
    override fun statusBarColor(): Int {
        return 0
    }
    /**
     * Holds the selected page as an Int: 0 book, 1 audio, 2 video, 3 user (see onTabSelected).
     */
    private var pagePosition: Any = 0
    /**
     * Load type that came back with the last FilterAct result. It stays 0 until a result arrives,
     * and the filter button compares it with the current page's load type to drop selections made
     * for another page.
     */
    private var resultLoadType: Int = 0
    /**
     * Availability flag returned by FilterAct; it is sent back on every launch, so it survives
     * across filter sessions.
     */
    private var available: Boolean = false

    /**
     * All four pages are created up front. initViewPager sets their load_from arguments, and
     * getData forwards the query to all four whether or not the pager holds them.
     */
    private var searchBookFragment: SearchFragment = SearchFragment()
    private var searchAudioFragment: SearchFragment = SearchFragment()
    private var searchVideoFragment: SearchFragment = SearchFragment()
    private var searchUserFragment: SearchFragment = SearchFragment()
    /**
     * Only a RESULT_OK result is read. The old selections are emptied first, so any list whose
     * extra is missing stays empty. If listAuthor has no extra, it keeps the same object but with
     * its data cleared. Once the extras are read, convertToListString runs the filtered search.
     */
    private val resultFilter = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK){
            val data = result.data
            listGenre.clear()
            listAuthor?.data?.clear()
            listYear.clear()
            if (data != null && data.hasExtra("listGenre")){
                // The serialized list comes back as an ArrayList of unknown element type, and
                // filterIsInstance narrows it to genre entries. The total falls back to 0 if
                // extras is null.
                listGenre = (data.extras?.getSerializable("listGenre") as ArrayList<*>)
                    .filterIsInstance<FilterGenreModel.Data>() as ArrayList<FilterGenreModel.Data>
                totalListGenre = data.extras?.getInt("totalListGenre") ?: 0
            }
            if (data != null && data.hasExtra("listAuthor")){
                listAuthor = data.extras?.getSerializable("listAuthor") as FilterAuthorBookModel?
                totalListAuthor = data.extras?.getInt("totalListAuthor") ?: 0
            }
            if (data != null && data.hasExtra("listYear")){
                listYear = (data.extras?.getSerializable("listYear") as ArrayList<*>)
                    .filterIsInstance<FilterYearModel>() as ArrayList<FilterYearModel>
            }
            if (data != null && data.hasExtra("available")){
                // hasExtra has just returned true, so extras is present here.
                available = data.extras?.getBoolean("available")!!
            }

            if (data != null && data.hasExtra("resultLoadType")) {
                resultLoadType = data.extras?.getInt("resultLoadType") ?: 0
            }

            convertToListString()
        }
    }
    override fun setLayout(): View {
        return binding.root
    }

    /**
     * Selections as model objects. They persist between filter launches and are sent back to
     * FilterAct so it can show the previous choices.
     */
    private var listGenre = arrayListOf<FilterGenreModel.Data>()
    private var listAuthor: FilterAuthorBookModel? = null
    private var listYear = arrayListOf<FilterYearModel>()

    /**
     * String forms of only the selected items, rebuilt from scratch on each convertToListString
     * call.
     */
    private var listGenreString = arrayListOf<String>()
    private var listAuthorString = arrayListOf<String>()
    private var listYearString = arrayListOf<String>()

    /**
     * Totals that FilterAct reports. They travel back to it alongside their lists and are reset to
     * 0 when selections are dropped.
     */
    private var totalListGenre = 0
    private var totalListAuthor = 0

    /**
     * The pager must be built before the listeners, because onTabSelected reads listFragment.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)


        initViewPager()
        initView()
        initOnClick()

    }

    /**
     * Focuses the query field and asks for the soft keyboard at once, so the user can type
     * straight away.
     */
    private fun initView() {
        binding.etKey.requestFocus()

        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(binding.etKey, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The pages in tab order: the ones search_tab_number turns on. */
    private val listFragment = mutableListOf<Fragment>()

    /**
     * Each page is added when search_tab_number contains its digit: 2 for book, 4 for audio, 3 for
     * video, 6 for user. Pages are always added in the order book, audio, video, user, whatever
     * the digit order. For example, 236 gives book, video, user. The load_from arguments passed to
     * the fragments are 1, 3, 4 and 5.
     */
    private fun initViewPager() {
        val bundleStory = Bundle()


        bundleStory.putInt("load_from", 1)

        searchBookFragment.arguments = bundleStory
        if (resources.getInteger(R.integer.search_tab_number).toString().contains("2")) {
            listFragment.add(searchBookFragment)
        }

        val bundleAudio = Bundle()


        bundleAudio.putInt("load_from", 3)

        searchAudioFragment.arguments = bundleAudio
        if (resources.getInteger(R.integer.search_tab_number).toString().contains("4")) {
            listFragment.add(searchAudioFragment)
        }

        val bundleVideo = Bundle()


        bundleVideo.putInt("load_from", 4)

        searchVideoFragment.arguments = bundleVideo
        if (resources.getInteger(R.integer.search_tab_number).toString().contains("3")) {
            listFragment.add(searchVideoFragment)
        }

        val bundleUser = Bundle()


        bundleUser.putInt("load_from", 5)

        searchUserFragment.arguments = bundleUser
        if (resources.getInteger(R.integer.search_tab_number).toString().contains("6")) {
            listFragment.add(searchUserFragment)
        }

        val baseViewPagerAdapter = BaseViewPager2Adapter(
            fragmentActivity = this,
            listFragment = listFragment
        )
        binding.viewPager.adapter = baseViewPagerAdapter
        // Setting the limit to the page count keeps every page created, so the fragments can
        // receive queries while off screen.
        binding.viewPager.offscreenPageLimit = listFragment.size
        binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.tabLayout.addOnTabSelectedListener(this)

        // Titles are chosen by the exact resource value, not by its digits. The mediator indexes
        // this array by tab position, so it has to match listFragment in length and order. For
        // example, 2346 gives four titles, and any value other than the three listed gets book and
        // user.
        val listTitleTab = when (resources.getInteger(R.integer.search_tab_number)) {
            236 -> {
                arrayOf(
                    getString(R.string.search_book_tab_title),
                    getString(R.string.search_video_tab_title),
                    getString(R.string.search_user_tab_title),
                )
            }
            246 -> {
                arrayOf(
                    getString(R.string.search_book_tab_title),
                    getString(R.string.search_audio_tab_title),
                    getString(R.string.search_user_tab_title),
                )
            }
            2346 -> {
                arrayOf(
                    getString(R.string.search_book_tab_title),
                    getString(R.string.search_audio_tab_title),
                    getString(R.string.search_video_tab_title),
                    getString(R.string.search_user_tab_title),
                )
            }
            else -> {
                arrayOf(
                    getString(R.string.search_book_tab_title),
                    getString(R.string.search_user_tab_title),
                )
            }
        }

        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { tab, position ->
            tab.text = listTitleTab[position]
        }.attach()

    }

    private fun initOnClick() {
        binding.ibBack.setOnClickListener {
            onBackPressed()
        }

        // Each filterable page sends its own load_type: book 1, audio 5, video 6. The user page
        // has no filter button. If the last result was for another type, for example 5 from audio
        // while the book page is shown, the stored selections and totals are cleared before
        // launching.
        binding.btnFilter.setOnClickListener {
            val intent = Intent(this, FilterAct::class.java)

            if (pagePosition == 0){
                // A resultLoadType of 0 means no result has arrived yet, so nothing is cleared.
                if (resultLoadType > 0 && resultLoadType != 1){
                    listGenre.clear()
                    listAuthor?.data?.clear()
                    listYear.clear()

                    totalListGenre = 0
                    totalListAuthor = 0
                }
                intent.putExtra("load_type", 1)
            }

            if (pagePosition == 1){
                if (resultLoadType > 0 && resultLoadType != 5){
                    listGenre.clear()
                    listAuthor?.data?.clear()
                    listYear.clear()

                    totalListGenre = 0
                    totalListAuthor = 0
                }
                intent.putExtra("load_type", 5)
            }
            if (pagePosition == 2){
                if (resultLoadType > 0 && resultLoadType != 6){
                    listGenre.clear()
                    listAuthor?.data?.clear()
                    listYear.clear()

                    totalListGenre = 0
                    totalListAuthor = 0
                }
                intent.putExtra("load_type", 6)
            }

            // Lists are attached only when they hold something, while available is always sent.
            if (listGenre.isNotEmpty()){
                intent.putExtra("listGenre", listGenre)
                intent.putExtra("totalListGenre", totalListGenre)
            }

            if (listAuthor?.data?.isNotEmpty() == true){
                intent.putExtra("listAuthor", listAuthor)
                intent.putExtra("totalListAuthor", totalListAuthor)
            }

            if (listYear.isNotEmpty()){
                intent.putExtra("listYear", listYear)
            }

            intent.putExtra("available", available)

            // The chosen filters come back in the resultFilter callback.
            resultFilter.launch(intent)
        }

        // The search key consumes the event even when the field is empty, in which case nothing is
        // searched. Any other action returns false so default handling proceeds.
        binding.etKey.setOnEditorActionListener { _, actionId, _ ->
            // If the action is the keyboard search button
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                binding.etKey.text.also {
                    if (it.isNotEmpty()){
                        // The text is encoded as form data in UTF-8, so for example "a b" becomes
                        // "a+b".
                        val newString = URLEncoder.encode(it.toString(),"UTF-8");
                        getData(newString)
                    }
                }
                return@setOnEditorActionListener true
            }
            false
        }

        // Runs the same encode-and-search path as the keyboard search key.
        binding.btnSearch.setOnClickListener {
            binding.etKey.text.also {
                if (it.isNotEmpty()){
                    val newString = URLEncoder.encode(it.toString(),"UTF-8");
                    getData(newString)
                }
            }
        }

    }

    /**
     * The tab position is mapped through listFragment to a fixed index. With 236, for example, tab
     * 1 is the video fragment, so pagePosition becomes 2. Pages 0 to 2 show the filter button and
     * hide the suggestions label. The user page hides the filter button and, before any search,
     * loads with a null query.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.also {
            // The checks below number the pages book 0, audio 1, video 2, user 3, whichever tabs
            // search_tab_number turns on.
            pagePosition = listOf(searchBookFragment, searchAudioFragment, searchVideoFragment, searchUserFragment)
                .indexOf(listFragment[it.position])
            if (pagePosition != 3) {
                binding.btnFilter.visibility = View.VISIBLE
                binding.tvSugestFriends.visibility = View.GONE
            } else {
                // firstOpen stays true until a non-null query has been searched, so this initial
                // load repeats on each visit until then.
                if (firstOpen) {
                    getData(null)
                }


                binding.btnFilter.visibility = View.GONE
            }

        }
    }

    private var firstOpen: Boolean = true

    /**
     * A non-null key ends the first-open state. The suggestions label shows only when the social
     * friendship flag is on, the user page is selected and no query has been searched yet. The
     * book, audio and video pages always get firstOpen false, while the user page gets the current
     * flag.
     */
    private fun getData(keyName: String?) {
        if (keyName != null) {
            firstOpen = false
        }

        if (resources.getBoolean(R.bool.social_friendship_feature)) {
            if (pagePosition == 3 && firstOpen) {
                binding.tvSugestFriends.visibility = View.VISIBLE
            } else {
                binding.tvSugestFriends.visibility = View.GONE
            }
        } else {
            binding.tvSugestFriends.visibility = View.GONE
        }

        searchBookFragment.getData(query = keyName, isLoadMore = false, firstOpen = false)
        searchAudioFragment.getData(query = keyName, isLoadMore = false, firstOpen = false)
        searchVideoFragment.getData(query = keyName, isLoadMore = false, firstOpen = false)
        searchUserFragment.getData(keyName, false, firstOpen)

    }

    /**
     * Only the page matching pagePosition is re-queried. Position 3, the user page, has no branch,
     * so nothing happens there.
     */
    private fun getDataFilter(
        keyName: String?,
        listGenre: List<String>?,
        listAuthor: List<String>?,
        listYear: List<String>?,
        available: Boolean
    ) {
        if (pagePosition == 0) {
            searchBookFragment.getDataFilter(
                query = keyName,
                genres = listGenre,
                authors = listAuthor,
                years = listYear,
                available = available,
                isLoadMore = false
            )
        }

        if (pagePosition == 1) {
            searchAudioFragment.getDataFilter(
                query = keyName,
                genres = listGenre,
                authors = listAuthor,
                years = listYear,
                available = available,
                isLoadMore = false
            )
        }
        if (pagePosition == 2) {
            searchVideoFragment.getDataFilter(
                query = keyName,
                genres = listGenre,
                authors = listAuthor,
                years = listYear,
                available = available,
                isLoadMore = false
            )
        }
    }

    /**
     * Keeps only the selected entries: genres by id, authors by their UTF-8 URL-encoded name,
     * years by year string. It then re-queries the current page with the encoded query text, which
     * is an empty string when the field is empty.
     */
    private fun convertToListString() {
        listGenreString.clear()
        if (listGenre.isNotEmpty()) {
            listGenre.forEach {
                if (it.select) {
                    listGenreString.add(it.id!!)
                }
            }
        }
        listAuthorString.clear()
        if (listAuthor?.data?.isNotEmpty() == true) {
            listAuthor?.data!!.forEach {
                if (it.select) {
                    listAuthorString.add(URLEncoder.encode(it.name,"UTF-8"))
                }
            }
        }
        listYearString.clear()
        if (listYear.isNotEmpty()) {
            listYear.forEach {
                if (it.select) {
                    listYearString.add(it.year!!)
                }
            }
        }

        getDataFilter(
            keyName = URLEncoder.encode(binding.etKey.text.toString(), "UTF-8"),
            listGenre = listGenreString,
            listAuthor = listAuthorString,
            listYear = listYearString,
            available = available
        )
    }

    /**
     * Reselecting a tab changes nothing, so pagePosition stays as it was.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        //NOOP
    }

    /**
     * Leaving a tab needs no cleanup, because onTabSelected on the new tab resets pagePosition and
     * the visibility of the controls.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        //NOOP
    }
}
