/*
 * Supplies district rows to a list view and narrows them as the user types. The full dataSource is
 * kept, and a Filter copies the matching subset into filteredDistrict, which getCount, getItem and
 * getView read. Each filter result is stored, passed to the registered DistrictFilterListener, and
 * followed by a view refresh. setDistrictListener must be called before any result is published,
 * and no rows appear until a filter has run once.
 */
package mam.reader.ilibrary.auth.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.zalvivio.ilibrarycore.model.DistrictModel
import java.util.Locale
import mam.reader.ilibrary.databinding.ItemDistrictBinding

class DistrictAdapter(
    context: Context,
    private var dataSource:  List<DistrictModel.Data>
) : BaseAdapter(), Filterable {

    lateinit var listener: DistrictFilterListener

    /**
     * Starts empty, so getCount returns zero until the first filter result is published.
     */
    var filteredDistrict =   listOf<DistrictModel.Data>()
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return filteredDistrict.size
    }

    override fun getItem(position: Int): Any {
        return filteredDistrict[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call, and convertView is not reused.
        val binding = ItemDistrictBinding.inflate(inflater, parent, false)
        val v = binding.root
        val districtName: TextView = binding.itemTvDistrict
        val regencyName: TextView = binding.itemTvRegency

        val district = getItem(position) as DistrictModel.Data

        districtName.text = district.name
        // Joins regency and province with a comma, so regency A in province B shows as "A, B".
        regencyName.text = "${district.regencyName}, ${district.provinceName}"

        return v
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, filterResults: FilterResults) {
                filterResults.values?.let {
                    filteredDistrict = filterResults.values as List<DistrictModel.Data>
                    listener.filterResult(filteredDistrict)
                }

                notifyDataSetChanged()
            }

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterText: String? = constraint?.toString()?.lowercase(Locale.ROOT)
                val results = FilterResults()
                // A null or empty constraint yields the whole dataSource unfiltered.
                val listFilter = if (filterText.isNullOrEmpty()) {
                    dataSource
                } else {
                    dataSource.filter {
                        // This is a case-insensitive substring match, so "Ban" lowercases to "ban"
                        // and keeps "Bandung". Districts with a null name never match.
                        it.name?.lowercase(Locale.ROOT)?.contains(filterText) == true
                    }
                }
                results.values = listFilter
                return results
            }
        }
    }

    fun setDistrictListener(listener: DistrictFilterListener){
        this.listener = listener
    }

    interface DistrictFilterListener{
        fun filterResult(districts: List<DistrictModel.Data>)
    }
}
