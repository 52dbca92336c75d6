/*
 * Shows a single-choice list of school categories loaded from the bundled school_category.json
 * asset and returns the chosen one to the caller. setupUI runs initExtras, populateData,
 * setupRecyclerView and initOnClick in that order. The incoming category_id must be read before
 * populateData marks the matching item, and the list must be filled before the adapter receives
 * it. onClick uses currentPosition and previousPosition to keep one item selected and keeps
 * categoryId, schoolCategory and gradeLevel in step with it. The filter button puts those three
 * values in the result intent.
 */
package mam.reader.ilibrary.landing

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.SchoolCategoryListModel
import com.google.gson.Gson

import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets

import mam.reader.ilibrary.databinding.ActivityTryoutCategoryFilterBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.TryoutCategoryFilterAdapter
import mam.reader.ismspohuwato.R

class TryoutCategoryFilterAct: BaseBindingActivity(), OnClickListener {

    private val binding: ActivityTryoutCategoryFilterBinding by viewBinding(CreateMethod.INFLATE)

    private lateinit var tryoutCategoryFilterAdapter: TryoutCategoryFilterAdapter

    /**
     * Filled once by populateData, and the select flags set there are on the items later passed to
     * the adapter's setDatas.
     */
    private val listTryoutCategory: ArrayList<SchoolCategoryListModel.Data> = arrayListOf()

    private var categoryId: String? = null
    private var schoolCategory: String? = null
    /**
     * -1 means no category is chosen; onClick sets it back to -1 when the clicked item ends up
     * deselected.
     */
    private var gradeLevel: Int = -1
    /**
     * Index of the last clicked or preselected item, -1 until there is one; previousPosition holds
     * the one before it so onClick can clear that item.
     */
    private var currentPosition: Int = -1
    private var previousPosition: Int = -1

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(binding.incToolbarLight.toolbar.id, true, getString(R.string.label_grade_of_study_category), R.color.white, 4f)
        binding.incToolbarLight.toolbar.setTitleTextColor((ContextCompat.getColor(this, R.color.mocoColorPrimary)))

        initExtras()
        populateData()
        setupRecyclerView()
        initOnClick()
        initSwipeRefresh()
    }

    override fun statusBarColor(): Int = 0

    /**
     * Toggles the clicked item and clears the one clicked before it. Example: with item 2
     * preselected, clicking 5 gives previousPosition 2 and currentPosition 5, so item 5 is
     * selected and item 2 cleared. Clicking 5 again gives previousPosition 5 and currentPosition
     * 5, so item 5 is deselected and categoryId, schoolCategory and gradeLevel become null, null
     * and -1.
     */
    override fun onClick(position: Int, type: Int) {
        if (currentPosition > -1) {
            previousPosition = currentPosition
            currentPosition = position

        } else {
            currentPosition = position
        }

        val selectedItem = tryoutCategoryFilterAdapter.listData[currentPosition] as SchoolCategoryListModel.Data
        if(selectedItem.select) {
            selectedItem.select = false
            tryoutCategoryFilterAdapter.changeItem(selectedItem, currentPosition)
        } else {
            selectedItem.select = true
            tryoutCategoryFilterAdapter.changeItem(selectedItem, currentPosition)
            // Reselecting the item that was just deselected must not be undone by the clearing
            // step below.
            if(previousPosition == currentPosition){
                previousPosition = -1
            }
        }

        // Clears the earlier item; when the same item was just deselected, this only rewrites its
        // flag, which is already false.
        if(previousPosition > -1) {
            val previousItem = tryoutCategoryFilterAdapter.listData[previousPosition] as SchoolCategoryListModel.Data
            previousItem.select = false
            tryoutCategoryFilterAdapter.changeItem(previousItem, previousPosition)
        }

        // The result fields follow the clicked item only. An item gradeLevel of 0 means both grade
        // level and school category come from preferences.
        categoryId = if(selectedItem.select) selectedItem.id else null
        schoolCategory = if(selectedItem.select) {
            if(selectedItem.gradeLevel == 0) {
                PreferenceManager.getInstance().getString("school_category", "")
            } else {
                selectedItem.schoolCategory
            }
        } else {
            null
        }
        gradeLevel = if(selectedItem.select) {
            if(selectedItem.gradeLevel == 0) {
                PreferenceManager.getInstance().getInt("grade_level", 0)
            } else {
                selectedItem.gradeLevel
            }
        } else {
            -1
        }
    }

    /**
     * Only category_id is read from the intent; without it populateData selects the first item.
     */
    private fun initExtras() {
        if (intent.hasExtra("category_id")) {
            categoryId = intent.extras?.getString("category_id")
        }
    }

    private fun initSwipeRefresh() {
        binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
    }

    /**
     * Must run before setupRecyclerView so the adapter gets the filled list with its preselected
     * item.
     */
    private fun populateData() {
        val gson = Gson()
        val jsonReader = jsonReaderFromAsset()
        val objCategoryList = gson.fromJson(jsonReader, SchoolCategoryListModel::class.java)
        listTryoutCategory.addAll(objCategoryList.data)

        // select from filter
        if (categoryId != null) {
            // The return inside this inline forEachIndexed leaves populateData itself, so only the
            // first item with a matching id is selected. If no id matches, nothing is selected and
            // currentPosition stays -1.
            listTryoutCategory.forEachIndexed { index, item ->
                if (item.id == categoryId) {
                    item.select = true
                    currentPosition = index
                    categoryId = item.id
                    gradeLevel = if (item.gradeLevel == 0) PreferenceManager.getInstance().getInt("grade_level", 0) else item.gradeLevel
                    schoolCategory = if (item.gradeLevel == 0) PreferenceManager.getInstance().getString("school_category", "") else item.schoolCategory
                    return
                }
            }
        } else { // select first item
            // With no incoming id, the first item is the default.
            listTryoutCategory[0].select = true
            currentPosition = 0
            categoryId = listTryoutCategory[0].id
            // This local shadows the field, hence this.gradeLevel in the assignments below.
            val gradeLevel = PreferenceManager.getInstance().getInt("grade_level", 0)
            val roleCode = PreferenceManager.getInstance().getInt("role_code", 0)
            // For role codes 303 or 301 with a stored grade level of 0, the first item's own
            // values are used; otherwise preferences supply both grade level and school category.
            if(gradeLevel == 0 && (roleCode == 303 || roleCode == 301)) {
                this.gradeLevel = listTryoutCategory[0].gradeLevel
                schoolCategory = listTryoutCategory[0].schoolCategory
            } else {
                this.gradeLevel = gradeLevel
                schoolCategory = PreferenceManager.getInstance().getString("school_category", "")
            }
        }
    }

    private fun setupRecyclerView() {
        tryoutCategoryFilterAdapter = TryoutCategoryFilterAdapter()
        binding.incLSwipeRecyclerView.rvContent.layoutManager = LinearLayoutManager(this)
        binding.incLSwipeRecyclerView.rvContent.adapter = tryoutCategoryFilterAdapter

        tryoutCategoryFilterAdapter.setDatas(listTryoutCategory)
        // Item clicks come back to this activity's onClick.
        tryoutCategoryFilterAdapter.setOnClickListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initOnClick() {
        // Returns a result only when some item is selected. An empty list does nothing, and a list
        // with no selection shows a toast.
        binding.btnFilter.setOnClickListener {
            if(listTryoutCategory.isNotEmpty()) {
                val isItemSelected = listTryoutCategory.any {
                    it.select
                }
                if (isItemSelected) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("category_id", categoryId)
                    resultIntent.putExtra("grade_level", gradeLevel)
                    resultIntent.putExtra("school_category", schoolCategory)
                    setResult(RESULT_OK, resultIntent)
                    finish()

                } else {
                    val message = getString(R.string.message_no_selected)
                    toast(this, message)
                }
            }

        }

        binding.btnCancel.setOnClickListener {
            finish()
        }
    }

    /**
     * Reads the whole asset into a UTF-8 string, sizing the buffer from available(). Returns null
     * if opening or reading throws IOException.
     */
    private fun jsonReaderFromAsset(): String? {
        var json: String? = null
        try {
            val inputStream: InputStream = assets.open("school_category.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, StandardCharsets.UTF_8)

        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
        return json
    }
}
