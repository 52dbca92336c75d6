/*
 * Backs a filterable dropdown of instances, showing each one's organization_name and narrowing the
 * list by a case-insensitive substring match. setData stores the full source list in dataList,
 * while every count, item and view reads filteredSchools instead. filteredSchools changes only
 * when the Filter publishes results, so rows appear or change only after a filter pass completes.
 */
package mam.reader.ilibrary.profile.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

import com.zalvivio.ilibrarycore.GetInstancesListQuery

import mam.reader.ilibrary.databinding.ItemJoinToSchoolListBinding

class InstanceAdapter : BaseAdapter(), Filterable {

    var dataList = emptyList<GetInstancesListQuery.Instance>()
        private set

    var filteredSchools = emptyList<GetInstancesListQuery.Instance>()

    fun setData(list: List<GetInstancesListQuery.Instance>) {
        dataList = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return filteredSchools.size
    }

    override fun getItem(position: Int): Any {
        return filteredSchools[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createViewFromResource(position, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createViewFromResource(position, parent)
    }

    /**
     * A new row is inflated on every call, and convertView is not reused.
     */
    private fun createViewFromResource(position: Int, parent: ViewGroup?): View {
        val binding = ItemJoinToSchoolListBinding.inflate(
            LayoutInflater.from(parent?.context),
            parent,
            false
        )
        val item = filteredSchools[position]
        binding.tvListItem.text = item.organization_name
        return binding.root
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // filterIsInstance drops any entry that is not an Instance. An empty result calls
                // notifyDataSetInvalidated instead of notifyDataSetChanged.
                filteredSchools = (results.values as List<*>).filterIsInstance<GetInstancesListQuery.Instance>()
                if (filteredSchools.isNotEmpty())
                    notifyDataSetChanged()
                else
                    notifyDataSetInvalidated()
            }

            /**
             * Android's Filter runs this off the main thread and hands the result to
             * publishResults on the main thread. Example: the constraint "  SMA " becomes the
             * keyword "sma", which keeps names such as "SMA 1 Kota". A null or blank constraint
             * keeps all of dataList.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val keyword: String? = constraint?.toString()?.lowercase()?.trim()
                val results = FilterResults()

                val filteredList = if (keyword.isNullOrEmpty()) {
                    dataList
                } else {
                    dataList.filter { it.organization_name.lowercase().contains(keyword) }
                }

                results.values = filteredList
                return results
            }
        }
    }
}
