/*
 * Binds each AchievementModel.Achievement to a browse row showing its title and a score line built
 * from a string resource. Taps go to the listener set by setOnClickListener. Every view type gets
 * the same row holder.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.AchievementModel
import mam.reader.ilibrary.databinding.ItemBrowseRowBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The user's try-out results: the try-out and how many of its questions were answered right. A tap
 * tells the listener action 1.
 */
class AchievementsAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AchievementHolder(ItemBrowseRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions at or past the data size are left unbound rather than indexing out of range.
        if (position < getData().size) {
            (holder as AchievementHolder).bind(getData()[position] as AchievementModel.Achievement, onClickListener)
        }
    }

    class AchievementHolder(private val binding: ItemBrowseRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(achievement: AchievementModel.Achievement, listener: OnClickListener?) {
            binding.tvTitleRow.text = achievement.title
            // Missing counts show as 0. For example, 7 right answers with null total questions is
            // formatted as 7 and 0.
            binding.tvDescRow.text = itemView.context.getString(
                R.string.label_achievement_score, achievement.correctAnswers ?: 0, achievement.totalQuestions ?: 0
            )
            itemView.setOnClickListener { listener?.onClick(bindingAdapterPosition, 1) }
        }
    }
}
