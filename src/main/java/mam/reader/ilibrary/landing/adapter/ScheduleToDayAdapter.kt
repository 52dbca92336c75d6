/*
 * Shows each Event in getData() by its title in a landing card, and reuses BookAdapter.Holder for
 * every view type. An item that is not an Event makes the cast in onBindViewHolder throw
 * ClassCastException.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.Event
import mam.reader.ilibrary.databinding.ItemLandingCardBinding

/**
 * Today's class schedule (Event rows), by title.
 */
class ScheduleToDayAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookAdapter.Holder(ItemLandingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BookAdapter.Holder).binding.tvTitle.text = (getData()[position] as Event).title
    }
}
