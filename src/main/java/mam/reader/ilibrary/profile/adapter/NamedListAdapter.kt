package mam.reader.ilibrary.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import mam.reader.ilibrary.databinding.ItemJoinToSchoolListBinding

/**
 * A filterable dropdown of named rows for an AutoCompleteTextView: the rows whose name contains
 * the typed text, in any case (all of them for no text). getItem gives the row itself.
 */
abstract class NamedListAdapter<T>(private val dataList: List<T>) : BaseAdapter(), Filterable {

    private var filtered = dataList

    /** The name a row is shown and matched by. */
    abstract fun nameOf(item: T): String?

    override fun getCount(): Int = filtered.size

    override fun getItem(position: Int): Any? = filtered[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = ItemJoinToSchoolListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.tvListItem.text = nameOf(filtered[position])
        return binding.root
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val keyword = constraint?.toString()?.trim()?.lowercase()
            return FilterResults().apply {
                values = if (keyword.isNullOrEmpty()) dataList
                else dataList.filter { nameOf(it).orEmpty().lowercase().contains(keyword) }
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            filtered = results.values as List<T>
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
            nameOf(resultValue as T).orEmpty()
    }
}
