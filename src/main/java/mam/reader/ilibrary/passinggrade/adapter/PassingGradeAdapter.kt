/*
 * Shows each PassingGradeListQuery.Datum in the generic browse row layout. The programme name is
 * the title, and its passing grade, formatted through label_passing_grade_value, is the
 * description.
 */
package mam.reader.ilibrary.passinggrade.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.PassingGradeListQuery
import mam.reader.ilibrary.databinding.ItemBrowseRowBinding
import mam.reader.ismspohuwato.R

/**
 * The passing grades: a study programme and the lowest try-out score it takes.
 */
class PassingGradeAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        GradeHolder(ItemBrowseRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as GradeHolder).bind(getData()[position] as PassingGradeListQuery.Datum)
    }

    /**
     * Holds the row binding, so bind can fill the two text views directly.
     */
    class GradeHolder(private val binding: ItemBrowseRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(grade: PassingGradeListQuery.Datum) {
            binding.tvTitleRow.text = grade.name
            // A missing passing_grade is formatted as 0 rather than left blank.
            binding.tvDescRow.text = itemView.context.getString(R.string.label_passing_grade_value, grade.passing_grade ?: 0)
        }
    }
}
