/*
 * Shows the activity-history screen: setupUI sets the toolbar title, fills logActivityList with
 * fixed entries, then builds the RecyclerView and hands that list to LogActivityAdapter. Both
 * setData and setupRecyclerView work on the same list field, so setData has to run first. Row
 * clicks come back to this activity through OnClickListener, and the toolbar's up arrow closes the
 * screen.
 */
package mam.reader.ilibrary.logactivity

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.LogActivityModel

import java.util.ArrayList

import mam.reader.ilibrary.databinding.ActivityDetailLogActivityBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.logactivity.adapter.LogActivityAdapter
import mam.reader.ismspohuwato.R

class DetailLogActivityAct : BaseBindingActivity(), OnClickListener {

    private val binding by viewBinding<ActivityDetailLogActivityBinding>(CreateMethod.INFLATE)
    private lateinit var logActivityAdapter: LogActivityAdapter
    /**
     * Starts empty and is filled only by setData; setupRecyclerView passes it to the adapter, so
     * it must hold the entries before that call.
     */
    private var logActivityList: ArrayList<LogActivityModel.Data> = arrayListOf()

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        val title = getString(R.string.label_history_activity)
        setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)

        // Keep this order: setupRecyclerView gives the adapter the list through setDatas, so
        // running it first would hand over an empty list.
        setData()
        setupRecyclerView()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home; after finish() the call still goes
        // to super, whose result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(p: Int, id: Int) {

    }

    private fun setData() {
        // Appends five entries, each a time label followed by an activity description; a second
        // call would append them again and show duplicates.
        logActivityList.add(LogActivityModel.Data("45 menit Lalu", "Mengakses Buku - Jika Tuhan Mahakuasa, Kenapa manusia Menderita"))
        logActivityList.add(LogActivityModel.Data("11:36, Senin, 20 July 2010", "Mengakses Audio - Kebangkitan UKM diera pandemi"))
        logActivityList.add(LogActivityModel.Data("21:53, Minggu, 19 July 2010", "Mengakses Video - Tutorial Cara Membuat Handsanitizer Sendiri"))
        logActivityList.add(LogActivityModel.Data("17:21, Jumat, 17 July 2010", "Mengakses Try Out Soshum"))
        logActivityList.add(LogActivityModel.Data("16:32, Kamis, 16 July 2010", "Mengakses Try Out Utul UGM"))

    }

    private fun setupRecyclerView() {
        logActivityAdapter = LogActivityAdapter()
        binding.includeSwipeRefresh.rvContent.apply {
            adapter = logActivityAdapter
            layoutManager = LinearLayoutManager(this@DetailLogActivityAct)
        }

        // The listener is registered before setDatas, so any row bound from the data already has a
        // receiver for clicks.
        logActivityAdapter.setOnClickListener(this)

        logActivityAdapter.setDatas(logActivityList)
    }
}
