/*
 * Shows a vertical list of sample rows. setupUI creates a SampleAdapter, attaches it to rvSample
 * with a LinearLayoutManager, then hands it eleven generated SampleModel entries.
 */
package mam.reader.ilibrary.sample

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.model.BaseModel
import com.zalvivio.core.view.BaseBindingActivity

import mam.reader.ilibrary.databinding.ActivitySampleBinding

class SampleAct : BaseBindingActivity() {

    private val binding: ActivitySampleBinding by viewBinding(
        CreateMethod.INFLATE
    )

    lateinit var adapter: SampleAdapter
    override fun statusBarColor(): Int {
        return 0
    }

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        adapter = SampleAdapter()
        with(binding){
            rvSample.layoutManager = LinearLayoutManager(this@SampleAct)
            rvSample.adapter = adapter
        }
        val list = arrayListOf<SampleModel>()
        // The range 0..10 is inclusive, so this yields eleven items with ids "0" to "10" and names
        // "sample-0" to "sample-10".
        for (i in 0..10){
            list.add(SampleModel(id = "$i", name = "sample-$i"))
        }
        // filterIsInstance re-types the list's elements as BaseModel, which setDatas takes as an
        // ArrayList.
        adapter.setDatas(list.filterIsInstance<BaseModel>() as java.util.ArrayList<BaseModel>)
    }

}
