/*
 * Hosts a filter screen that collects genre, author and year selections plus two on/off flags, and
 * hands them back to the screen that launched it. Launch extras seed both the working values and a
 * baseline copy. Tapping a genre, author or year row opens DetailFilterAct, and its reply replaces
 * the matching value, routed by the current loadType. Each change is pushed into a PublishSubject,
 * and autoInvalidateChanges compares it with the baseline to enable or disable the filter button.
 * The filter button returns the working values as the result, while cancel clears them and returns
 * the empties.
 */
package mam.reader.ilibrary.filter

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.FilterAuthorBookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.FilterYearModel

import io.reactivex.subjects.PublishSubject

import mam.reader.ilibrary.databinding.ActivityFilterBinding
import mam.reader.ismspohuwato.R

class FilterAct : BaseBindingActivity() {

    private val binding: ActivityFilterBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Type the next DetailFilterAct reply is routed by: 1, 5 or 6 for genres, 3 for authors, 4 for
     * years. The author and year rows overwrite it before launching.
     */
    private var loadType: Int = 0
    /**
     * Type read from the launch extras. The genre row copies it back into loadType, because the
     * author or year row may have replaced it.
     */
    private var loadTypeHelper: Int = 0
    private var listGenre = arrayListOf<FilterGenreModel.Data>()
    /**
     * The temp fields hold the values passed in at launch and serve as the baseline that
     * autoInvalidateChanges compares new emissions against.
     */
    private var tempListGenre = arrayListOf<FilterGenreModel.Data>()
    private var totalListGenre: Int = 0
    private var isFromBookHome: Boolean = false
    /**
     * Stays null when no author model was passed in at launch.
     */
    private var listAuthor: FilterAuthorBookModel? = null
    private var tempListAuthor: FilterAuthorBookModel? = null
    private var totalListAuthor: Int = 0
    private var listYear = arrayListOf<FilterYearModel>()
    private var tempListYear = arrayListOf<FilterYearModel>()
    private var available: Boolean = false
    private var public: Boolean = false
    private var tempAvailable: Boolean = false
    private var tempPublic: Boolean = false

    /**
     * Each subject carries the latest working value of one filter to autoInvalidateChanges. A
     * PublishSubject delivers a value only to subscribers already present when onNext is called.
     */
    private val psListGenre = PublishSubject.create<ArrayList<FilterGenreModel.Data>>()
    private val psListAuthor = PublishSubject.create<FilterAuthorBookModel>()
    private val psListYear = PublishSubject.create<ArrayList<FilterYearModel>>()
    private val psAvailable = PublishSubject.create<Boolean>()
    private val psPublic = PublishSubject.create<Boolean>()

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(
            R.id.toolbar, true, resources.getString(
                R.string.search_filter_act_title
            ), R.color.white, 4.0f
        )
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_moco_close)

        // initExtras must run first, because initView and its radio icons read loadType and the
        // flags it fills.
        initExtras()
        initView()
        initOnClick()

        autoInvalidateChanges()
    }

    override fun statusBarColor(): Int {
        return 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Closing from the toolbar sets no result, so the caller receives RESULT_CANCELED.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each stream records whether its value differs from the original, and the button is enabled
     * while any stream still differs.
     */
    @SuppressLint("CheckResult")
    private fun autoInvalidateChanges() {
        // One slot per stream: 0 genre, 1 author, 2 year, 3 available, 4 public.
        val changedStreams = BooleanArray(5)
        val setButtonEnabled = { stream: Int, changed: Boolean ->
            changedStreams[stream] = changed
            val buttonIsPrimary = changedStreams.contains(true)
            binding.apply {
                if (buttonIsPrimary) {
                    btnFilter.isEnabled = true
                    btnFilter.setBackgroundResource(R.drawable.button_primary_default)
                } else {
                    btnFilter.isEnabled = false
                    btnFilter.setBackgroundResource(R.drawable.button_primary_inactive)
                }
            }
        }

        // Starts inactive until some stream reports a change.
        binding.btnFilter.isEnabled = false
        binding.btnFilter.setBackgroundResource(R.drawable.button_primary_inactive)

        // Maps to true when the emitted genre selection counts as changed. Selected items are
        // compared with the baseline's selected items in order, by categoryName. Only a non-empty
        // baseline of equal size whose names all match gives false. Example: the baseline selects
        // [Drama] and the new list selects [Drama], which gives false. If the new list selects
        // [Drama, Horror], the sizes are 2 and 1, which gives true.
        psListGenre.map {
            var selectedGenres = arrayListOf<FilterGenreModel.Data>()
            var isEqual = true
            for (element in it) {
                if (element.select) {
                    selectedGenres.add(element)
                }
            }

            var selectedTempGenres = arrayListOf<FilterGenreModel.Data>()
            for (element in tempListGenre) {
                if (element.select) {
                    selectedTempGenres.add(element)
                }
            }

            // An empty baseline selection counts as changed even when nothing is selected now.
            if (selectedTempGenres.isNotEmpty() && selectedGenres.size == selectedTempGenres.size) {
                isEqual = false
                selectedGenres.forEachIndexed { index, data ->
                    if (data.categoryName != selectedTempGenres[index].categoryName) {
                        isEqual = true
                    }
                }
            } else {
                isEqual = true
            }

            return@map isEqual
        }.subscribe {
            setButtonEnabled(0, it)
        }

        // Same rule for authors, compared by name. Here selectedTempAuthors comes from the emitted
        // model and selectedAuthors from the baseline tempListAuthor. A null data list in the
        // emission, or a null or empty baseline selection, counts as changed.
        psListAuthor.map {
            val selectedTempAuthors = it.data?.filter { it.select }
            val selectedAuthors = tempListAuthor?.data?.filter { it.select }
            var isEqual = true
            if (selectedAuthors.isNullOrEmpty() ||
                selectedTempAuthors == null || selectedTempAuthors.size != selectedAuthors.size
            ) {
                isEqual = true
            } else {
                isEqual = false
                selectedTempAuthors.forEachIndexed { index, data ->
                    if (data.name != selectedAuthors[index].name) {
                        isEqual = true
                    }
                }
            }

            return@map isEqual
        }.subscribe {
            setButtonEnabled(1, it)
        }

        // Same comparison for years, matching selected items in order by year.
        psListYear.map {
            val selectedYears = arrayListOf<FilterYearModel>()
            var isEqual = true
            for (element in it) {
                if (element.select) {
                    selectedYears.add(element)
                }
            }

            var selectedTempYears = arrayListOf<FilterYearModel>()
            for (element in tempListYear) {
                if (element.select) {
                    selectedTempYears.add(element)
                }
            }

            if (selectedTempYears.isNotEmpty() && selectedYears.size == selectedTempYears.size) {
                isEqual = false
                selectedYears.forEachIndexed { index, data ->
                    if (data.year != selectedTempYears[index].year) {
                        isEqual = true
                    }
                }
            } else {
                isEqual = true
            }

            return@map isEqual
        }.subscribe {
            setButtonEnabled(2, it)
        }

        // The flags compare directly with the launch values. The subscriber negates the result, so
        // true in the slot means the flag now differs.
        psAvailable.map {
            it == tempAvailable
        }.subscribe {
            setButtonEnabled(3, !it)
        }

        psPublic.map {
            it == tempPublic
        }.subscribe {
            setButtonEnabled(4, !it)
        }
    }

    private fun initExtras() {
        // Requires non-null extras. Bundle.getInt yields 0 for a missing load_type, which matches
        // no case in initView or onActivityResult.
        loadType = intent.extras?.getInt("load_type")!!
        isFromBookHome = intent.extras?.getBoolean("is_from_book_home", false) ?: false
        loadTypeHelper = loadType

        if (intent.hasExtra("listGenre")) {
            // Genre extras are read only for types 1, 5 and 6.
            if (loadType == 1 || loadType == 6 || loadType == 5) {
                listGenre =
                    (intent?.extras?.getSerializable("listGenre") as ArrayList<*>)
                        .filterIsInstance<FilterGenreModel.Data>() as ArrayList<FilterGenreModel.Data>
                totalListGenre = intent.extras?.getInt("totalListGenre") ?: 0

                /* For success icon pop up */
                binding.ivSuccessCategory.visibility = View.VISIBLE

                // Baseline and working list are the same object here, so in-place changes to one
                // show in both. onActivityResult assigns a new list to listGenre, which separates
                // them.
                tempListGenre = listGenre
                psListGenre.onNext(tempListGenre)
            }
        }

        if (intent.hasExtra("listAuthor")) {
            listAuthor =
                intent.extras?.getSerializable("listAuthor") as FilterAuthorBookModel?
            totalListAuthor = intent?.extras?.getInt("totalListAuthor") ?: 0

            /* For success icon pop up */
            if (listAuthor != null) {
                // The author icon depends on the count passed in. The genre and year icons show
                // whenever a list arrives.
                if (totalListAuthor != 0) {
                    binding.ivSuccessAuthor.visibility = View.VISIBLE
                } else {
                    binding.ivSuccessAuthor.visibility = View.GONE
                }
            }

            tempListAuthor = listAuthor
            // A missing model is emitted as one with null data, which the author comparison counts
            // as changed.
            psListAuthor.onNext(tempListAuthor ?: FilterAuthorBookModel(data = null))
        }

        if (intent.hasExtra("listYear")) {
            listYear =
                (intent.extras?.getSerializable("listYear") as ArrayList<*>)
                    .filterIsInstance<FilterYearModel>() as ArrayList<FilterYearModel>

            /* For success icon pop up */
            binding.ivSuccessYear.visibility = View.VISIBLE

            tempListYear = listYear
            psListYear.onNext(tempListYear)
        }

        if (intent.hasExtra("available")) {
            // The key is known to be present, so getBoolean returns the stored value; the !! only
            // concerns null extras.
            available = intent.extras?.getBoolean("available")!!
            tempAvailable = available
            psAvailable.onNext(tempAvailable)
        }

        if (intent.hasExtra("public")) {
            public = intent.extras?.getBoolean("public")!!
            tempPublic = public
            psPublic.onNext(tempPublic)
        }
    }

    private fun initView() {
        // Type 1 hides only the public row. Types 5 and 6 keep the genre row with their own
        // subtitle and hide the author, year, queue and public rows. Any other type leaves the
        // inflated layout as it is.
        when (loadType) {
            1 -> {
                binding.tvGenreDescFilter.text =
                    getString(R.string.filter_genre_sub_title)
                binding.vPublic.visibility = View.GONE
            }
            5 -> {
                binding.tvGenreDescFilter.text =
                    getString(R.string.filter_genre_sub_title_podcast)
                binding.vAuthor.visibility = View.GONE
                binding.vYear.visibility = View.GONE
                binding.vQueue.visibility = View.GONE
                binding.vPublic.visibility = View.GONE
            }
            6 -> {
                binding.tvGenreDescFilter.text =
                    getString(R.string.filter_genre_sub_title_vlog)
                binding.vAuthor.visibility = View.GONE
                binding.vYear.visibility = View.GONE
                binding.vQueue.visibility = View.GONE
                binding.vPublic.visibility = View.GONE
            }
        }

        // Sets the radio icons from the flags read in initExtras.
        isAvailable()
        isPublic()
    }

    private fun initOnClick() {
        binding.vGenre.setOnClickListener {
            val intent = Intent(this, DetailFilterAct::class.java)

            // Restores the launch type after an author or year visit, so the reply is routed to
            // the genre case.
            if (loadType != loadTypeHelper) {
                loadType = loadTypeHelper
            }

            intent.putExtra("load_type", loadType)
            // The current selection and count are passed only when the list is non-empty.
            if (listGenre.isNotEmpty()) {
                intent.putExtra("listGenre", listGenre)
                intent.putExtra("totalListGenre", totalListGenre)
            }
            startActivityForResult.launch(intent)
        }

        binding.vAuthor.setOnClickListener {
            // Set before launching so onActivityResult routes the reply to the author case.
            loadType = 3
            val intent = Intent(this, DetailFilterAct::class.java)
            intent.putExtra("load_type", 3)

            if (listAuthor != null) {
                intent.putExtra("listAuthor", listAuthor)
                intent.putExtra("totalListAuthor", totalListAuthor)
            }
            startActivityForResult.launch(intent)
        }

        binding.vYear.setOnClickListener {
            // Set before launching so the reply is routed to the year case.
            loadType = 4
            val intent = Intent(this, DetailFilterAct::class.java)
            intent.putExtra("load_type", 4)

            if (listYear.isNotEmpty()) {
                intent.putExtra("listYear", listYear)
            }
            startActivityForResult.launch(intent)
        }

        // Returns the working values, not the baselines. The available and public flags are sent
        // even when unchanged.
        binding.btnFilter.setOnClickListener {
            val intent = Intent()

            if (listGenre.isNotEmpty()) {
                intent.putExtra("listGenre", listGenre)
                intent.putExtra("totalListGenre", totalListGenre)
                // The type the caller opened this screen with, even when the author or year
                // screen was opened last.
                intent.putExtra("resultLoadType", loadTypeHelper)
            }

            if (listAuthor != null) {
                intent.putExtra("listAuthor", listAuthor)
                intent.putExtra("totalListAuthor", totalListAuthor)
            }

            if (listYear.isNotEmpty()) {
                intent.putExtra("listYear", listYear)
            }

            intent.putExtra("available", available)
            intent.putExtra("public", public)
            setResult(RESULT_OK, intent)
            finish()
        }

        // Resets the success icons and both flags, then empties the lists in place. It writes
        // empty values into the intent this screen was started with and returns that intent as the
        // result. listAuthor keeps its object with cleared data, so it is sent as an empty model
        // when it existed and as null otherwise. Clearing listGenre in place also empties
        // tempListGenre while both still point to the launch list.
        binding.btnCancel.setOnClickListener {
            binding.ivSuccessCategory.visibility = View.GONE
            binding.ivSuccessPublisher.visibility = View.GONE
            binding.ivSuccessAuthor.visibility = View.GONE
            binding.ivSuccessYear.visibility = View.GONE
            this.available = false
            this.public = false
            binding.ivAvailable.setImageDrawable(
                ContextCompat.getDrawable(
                    MocoApp.appContext,
                    R.drawable.ic_moco_radio_non_active
                )
            )
            listGenre.clear()
            listAuthor?.data?.clear()
            listYear.clear()
            intent.putExtra("listGenre", arrayListOf<FilterGenreModel.Data>())
            intent.putExtra("listAuthor", listAuthor)
            intent.putExtra("listYear", arrayListOf<FilterYearModel>())
            intent.putExtra("available", available)
            intent.putExtra("public", public)
            setResult(RESULT_OK, intent)
            finish()
        }

        // Toggles the flag and swaps the icon. It then reports the new value so the button state
        // follows.
        binding.ivAvailable.setOnClickListener {
            if (available) {
                available = false
                binding.ivAvailable.setImageDrawable(
                    ContextCompat.getDrawable(
                        MocoApp.appContext,
                        R.drawable.ic_moco_radio_non_active
                    )
                )
            } else {
                available = true
                binding.ivAvailable.setImageDrawable(
                    ContextCompat.getDrawable(
                        MocoApp.appContext,
                        R.drawable.ic_moco_radio_active
                    )
                )
            }
            psAvailable.onNext(available)
        }

        // Same toggle for the public flag. Each branch emits the literal value it just assigned.
        binding.ivPublic.setOnClickListener {
            if (public) {
                public = false
                binding.ivPublic.setImageDrawable(
                    ContextCompat.getDrawable(
                        MocoApp.appContext,
                        R.drawable.ic_moco_radio_non_active
                    )
                )
                psPublic.onNext(false)
            } else {
                public = true
                binding.ivPublic.setImageDrawable(
                    ContextCompat.getDrawable(
                        MocoApp.appContext,
                        R.drawable.ic_moco_radio_active
                    )
                )
                psPublic.onNext(true)
            }
        }
    }

    /**
     * Only sets the icon from the current flag and emits nothing to psAvailable.
     */
    private fun isAvailable() {
        if (available) {
            binding.ivAvailable.setImageDrawable(
                ContextCompat.getDrawable(
                    MocoApp.appContext,
                    R.drawable.ic_moco_radio_active
                )
            )
        } else {
            binding.ivAvailable.setImageDrawable(
                ContextCompat.getDrawable(
                    MocoApp.appContext,
                    R.drawable.ic_moco_radio_non_active
                )
            )
        }
    }

    private fun isPublic() {
        if (public) {
            binding.ivPublic.setImageDrawable(
                ContextCompat.getDrawable(
                    MocoApp.appContext,
                    R.drawable.ic_moco_radio_active
                )
            )
        } else {
            binding.ivPublic.setImageDrawable(
                ContextCompat.getDrawable(
                    MocoApp.appContext,
                    R.drawable.ic_moco_radio_non_active
                )
            )
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts. The
     * reply is routed by loadType, which the tapped row set before launching.
     */
    private val startActivityForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(loadType, result)
        }

    /**
     * Results other than RESULT_OK are ignored, which keeps the current values. Types 1, 5 and 6
     * replace the genre list and count, 3 replaces the author model, and 4 replaces the year list.
     * Example: the screen is launched with type 5 and the user taps the author row, so loadType
     * becomes 3 and the reply fills listAuthor. Tapping the genre row later sets loadType back to
     * 5.
     */
    private fun onActivityResult(requestCode: Int, result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            when (requestCode) {
                1, 5, 6 -> {
                    listGenre =
                        (data?.extras?.getSerializable("listGenre") as ArrayList<*>)
                            .filterIsInstance<FilterGenreModel.Data>() as ArrayList<FilterGenreModel.Data>
                    totalListGenre = data.extras?.getInt("totalListGenre") ?: 0

                    /* For success icon pop up */
                    if (totalListGenre >= 1) {
                        binding.ivSuccessCategory.visibility = View.VISIBLE
                    } else {
                        binding.ivSuccessCategory.visibility = View.GONE
                    }

                    psListGenre.onNext(listGenre)
                }
                3 -> {
                    // The reply must contain listAuthor, because the non-null cast requires it.
                    listAuthor =
                        data?.extras?.getSerializable("listAuthor") as FilterAuthorBookModel
                    totalListAuthor = data.extras?.getInt("totalListAuthor") ?: 0

                    /* For success icon pop up */
                    if (totalListAuthor >= 1) {
                        binding.ivSuccessAuthor.visibility = View.VISIBLE
                    } else {
                        binding.ivSuccessAuthor.visibility = View.GONE
                    }

                    psListAuthor.onNext(listAuthor as FilterAuthorBookModel)
                }
                4 -> {
                    listYear =
                        (data?.extras?.getSerializable("listYear") as ArrayList<*>)
                            .filterIsInstance<FilterYearModel>() as ArrayList<FilterYearModel>

                    /* For success icon pop up */
                    if (listYear.isNotEmpty()) {
                        binding.ivSuccessYear.visibility = View.VISIBLE
                    } else {
                        binding.ivSuccessYear.visibility = View.GONE
                    }

                    psListYear.onNext(listYear)
                }
            }
        }
    }

    companion object {
    }
}
