/*
 * Filter screen that holds a category, grade level, school category and free-only flag, and hands
 * them back to its caller as an activity result. Starting values come from the intent. Tapping
 * vGenre opens TryoutCategoryFilterAct with the current category_id, and onActivityResult folds
 * its answer back into these fields. The filter button returns the fields as they stand. Cancel
 * returns defaults built from the first entry of school_category.json and from stored preferences,
 * with the free flag off. Both results carry load_from, which becomes TryoutCategoryFilterAct's
 * class name once that screen returns RESULT_OK.
 */
package mam.reader.ilibrary.landing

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
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.SchoolCategoryListModel
import com.google.gson.Gson

import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets

import mam.reader.ilibrary.databinding.ActivityFilterTryoutBinding
import mam.reader.ilibrary.landing.fragment_home.QuizGeneralFragment
import mam.reader.ismspohuwato.R

class TryoutFilterAct: BaseBindingActivity() {

    private val binding: ActivityFilterTryoutBinding by viewBinding(CreateMethod.INFLATE)

    private val listTryoutCategory: ArrayList<SchoolCategoryListModel.Data> = arrayListOf()

    private var categoryId: String? = null
    private var schoolCategory: String? = null
    /**
     * Null after a category result with id "000" and school category "UMUM"; otherwise it holds
     * the grade level from the intent or from the chosen category.
     */
    private var gradeLevel: Int? = null
    private var isFree = false
    /**
     * Defaults to QuizGeneralFragment's canonical name when the intent has no load_from.
     */
    private var loadFrom: String? = null

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, resources.getString(R.string.label_filter_tryout), R.color.white, 4f)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_moco_close)

        // populateData runs first so cancel can fall back to the first category. initExtras must
        // precede initView so the free icon reflects the incoming is_free flag.
        populateData()
        initExtras()
        initView()
        initOnClick()
    }

    override fun statusBarColor(): Int = 0

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun populateData() {
        val gson = Gson()
        val jsonReader = jsonReaderFromAsset()
        val objCategoryList = gson.fromJson(jsonReader, SchoolCategoryListModel::class.java)
        listTryoutCategory.addAll(objCategoryList.data)
    }

    private fun initExtras() {
        categoryId = intent.extras?.getString("category_id", null)
        schoolCategory = intent.extras?.getString("school_category", null)
        // A missing key gives 0, while missing extras leave null.
        gradeLevel = intent.extras?.getInt("grade_level", 0)
        isFree = intent.extras?.getBoolean("is_free", false) ?: false
        loadFrom = intent.extras?.getString("load_from", QuizGeneralFragment::class.java.canonicalName)
    }

    private fun initView() {
        isFree()
    }

    private fun initOnClick() {
        // Passes the current id, if any, so TryoutCategoryFilterAct can preselect it.
        binding.vGenre.setOnClickListener {
            val intent = Intent(this, TryoutCategoryFilterAct::class.java)
            if (categoryId != null)
                intent.putExtra("category_id", categoryId)
            startActivityForResult.launch(intent)
        }

        binding.btnFilter.setOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra("category_id", categoryId)
            resultIntent.putExtra("grade_level", gradeLevel)
            resultIntent.putExtra("school_category", schoolCategory)
            resultIntent.putExtra("is_free", isFree)
            resultIntent.putExtra("load_from", loadFrom)
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        // Resets to defaults: the first category's id, plus grade level and school category chosen
        // by the same rule TryoutCategoryFilterAct applies when no id is given. For role codes 303
        // or 301 with a stored grade level of 0 the first item's values are used; otherwise the
        // stored preferences are used.
        binding.btnCancel.setOnClickListener {
            // This local shadows the field, so this.gradeLevel below refers to the property.
            val gradeLevel = PreferenceManager.getInstance().getInt("grade_level", 0)
            val roleCode = PreferenceManager.getInstance().getInt("role_code", 0)
            if(gradeLevel == 0 && (roleCode == 303 || roleCode == 301)) {
                this.gradeLevel = listTryoutCategory[0].gradeLevel
                schoolCategory = listTryoutCategory[0].schoolCategory
            } else {
                this.gradeLevel = gradeLevel
                schoolCategory = PreferenceManager.getInstance().getString("school_category", "")
            }
            isFree = false

            val resultIntent = Intent()
            resultIntent.putExtra("category_id", listTryoutCategory[0].id)
            resultIntent.putExtra("grade_level", this.gradeLevel)
            resultIntent.putExtra("school_category", schoolCategory)
            resultIntent.putExtra("is_free", isFree)
            resultIntent.putExtra("load_from", loadFrom)
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        // Toggles the flag and swaps the radio icon to match. The new value only leaves this
        // screen when filter is pressed.
        binding.ivFree.setOnClickListener {
            if (isFree) {
                isFree = false
                binding.ivFree.setImageDrawable(ContextCompat.getDrawable(MocoApp.getAppContext(),
                    R.drawable.ic_moco_radio_non_active))

            } else {
                isFree = true
                binding.ivFree.setImageDrawable(ContextCompat.getDrawable(MocoApp.getAppContext(),
                    R.drawable.ic_moco_radio_active))

            }
        }
    }

    /**
     * Sets the radio icon from the current flag without changing the flag.
     */
    private fun isFree() = if(isFree) {
        binding.ivFree.setImageDrawable(ContextCompat.getDrawable(MocoApp.getAppContext(),
            R.drawable.ic_moco_radio_active))

    } else {
        binding.ivFree.setImageDrawable(ContextCompat.getDrawable(MocoApp.getAppContext(),
            R.drawable.ic_moco_radio_non_active))

    }

    /**
     * Ignores anything but RESULT_OK. The load_from change applies even when the data lacks
     * grade_level, which leaves the other fields as they were.
     */
    private fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != RESULT_OK)
            return

        val data = result.data

        loadFrom = TryoutCategoryFilterAct::class.java.canonicalName

        if(data != null && data.hasExtra("grade_level")) {
            val tempGroupId = data.extras?.getString("category_id")
            val tempSchoolCategory = data.extras?.getString("school_category")

            // The pair "000" with "UMUM" keeps the id but drops school category and grade level.
            // For any other id, the school category survives only when it is "SMK".
            if(tempGroupId == "000" && tempSchoolCategory == "UMUM") {
                categoryId = tempGroupId
                schoolCategory = null
                gradeLevel = null

            } else {
                categoryId = tempGroupId
                schoolCategory = if(tempSchoolCategory == "SMK") tempSchoolCategory else null
                gradeLevel = data.extras?.getInt("grade_level")
            }
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires.
     */
    private val startActivityForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onActivityResult(result)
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
