/*
 * Every view type gets the same SampleHolder. Each bound item is cast to SampleModel, so any other
 * item in the data would throw when bound.
 */
package mam.reader.ilibrary.sample

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import mam.reader.ilibrary.databinding.ItemSampleBinding

/**
 * The demo list's rows: each SampleModel's name.
 */
class SampleAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SampleHolder(ItemSampleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SampleHolder) holder.binding.tvNameSample.text = (getData()[position] as SampleModel).name
    }

    class SampleHolder(val binding: ItemSampleBinding) : RecyclerView.ViewHolder(binding.root)
}
