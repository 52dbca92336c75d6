/*
 * Rows come from the base adapter's data. The load-more view type gets a footer row, and every
 * other type gets a user row. A tap only reports the row's position with action 1. The adapter
 * never changes userIsChecked itself. The screen must flip that flag and rebind the row for the
 * check box to change.
 */
package mam.reader.ilibrary.recommendation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ProfileModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemUserRecommendationBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The user's followers to pick as recipients of a recommendation: a tap toggles the row (action 1),
 * whose check shows ProfileModel.Data.userIsChecked.
 */
class ContentUserRecommendationAdapter : BaseRecyclerAdapter() {

    /**
     * Stays null until setOnClickListener is called; taps before that are dropped.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // VIEW_TYPE_LOAD_MORE comes from the base adapter; every other view type becomes a user
        // row.
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false).root)
        } else {
            UserHolder(ItemUserRecommendationBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserHolder) {
            // Every non-footer item is cast to ProfileModel.Data, so any other item type in the
            // data throws here.
            val user = getData()[position] as ProfileModel.Data
            holder.binding.tvNameUserRecommendation.text = user.name
            loadAvatar(user.avatarUrl, holder.binding.ivAvatarUserRecommendation, user.name)
            // The check box only mirrors the flag; tapping the row does not toggle it here.
            holder.binding.cbUserRecommendation.isChecked = user.userIsChecked
            // The position is read when the tap happens, so it stays correct after rows above have
            // shifted.
            holder.itemView.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 1) }
        }
    }

    class UserHolder(val binding: ItemUserRecommendationBinding) : RecyclerView.ViewHolder(binding.root)

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
