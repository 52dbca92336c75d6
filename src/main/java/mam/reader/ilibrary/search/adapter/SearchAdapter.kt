/*
 * The tab number alone chooses several things. It picks the row layout: user rows for 5, content
 * rows otherwise. In content rows it also picks which more button shows and which placeholder a
 * media row gets. Binding dispatches on the holder's type. Each holder reports a tap to the single
 * listener as the bound position plus an action number. The screen maps that position back to its
 * own list.
 */
package mam.reader.ilibrary.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.SearchMultimediaModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemProfileUserFollowBinding
import mam.reader.ilibrary.databinding.ItemSearchBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The results of one search tab ([loadFrom]: 1 books, 3 audio, 4 video, 5 users). A row tells its
 * screen 1 (its more button), 2 (the row), 3 (follow) or 4 (unfollow).
 */
class SearchAdapter(private val loadFrom: Int) : BaseRecyclerAdapter() {

    /**
     * Stays null until setOnClickListener is called; taps before that are dropped.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            // The footer check comes first, so the footer keeps its own layout even on the users
            // tab.
            viewType == VIEW_TYPE_LOAD_MORE -> LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false).root)
            // On tab 5 every non-footer row uses the user layout, whatever its item type.
            loadFrom == 5 -> UserHolder(ItemProfileUserFollowBinding.inflate(inflater, parent, false))
            else -> ContentHolder(ItemSearchBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * Footer holders get no binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ContentHolder -> holder.bind(getData()[position])
            is UserHolder -> holder.bind(getData()[position] as ProfileModel.Data)
        }
    }

    inner class ContentHolder(private val binding: ItemSearchBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Any?) {
            // Each kind of content has its own more button, which its screen looks up by id.
            val more = mapOf(1 to binding.ivMoreBookSearch, 3 to binding.ivMoreAudioSearch, 4 to binding.ivMoreVideoSearch)
            // For example, with loadFrom 3 only the audio button shows. All three buttons get the
            // same action 1, but only the visible one can be tapped.
            more.forEach { (kind, button) ->
                button.visibility = if (kind == loadFrom) View.VISIBLE else View.GONE
                button.setOnClickListener { onClickListener?.onClick(bindingAdapterPosition, 1) }
            }
            // An item of neither type keeps whatever title and cover the recycled view last
            // showed.
            if (item is BookModel) {
                binding.tvTitleSearch.text = item.bookTitle
                // Falls back to authorName when bookAuthor is null.
                binding.tvSubtitleSearch.text = item.bookAuthor ?: item.authorName
                loadImage(item.coverUrl, binding.ivCoverSearch, R.drawable.ic_moco_placeholder_book)
            } else if (item is SearchMultimediaModel.Data) {
                binding.tvTitleSearch.text = item.mediaTitle
                // Cleared so that a recycled row shows no leftover author.
                binding.tvSubtitleSearch.text = ""
                // Tab 3 gets the audio placeholder; every other tab, 4 included, gets the video
                // one.
                binding.ivCoverSearch.setImageResource(
                    if (loadFrom == 3) R.drawable.ic_moco_placeholder_audio else R.drawable.ic_moco_placeholder_video
                )
            }
            itemView.setOnClickListener { onClickListener?.onClick(bindingAdapterPosition, 2) }
        }
    }

    inner class UserHolder(private val binding: ItemProfileUserFollowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(user: ProfileModel.Data) {
            binding.tvNameUserItemFollow.text = user.name
            // The organization is preferred over the school. If neither gives a name, the line is
            // empty.
            binding.tvStatusUserItemFollow.text = (user.organization ?: user.school)?.organizationName
            loadAvatar(user.avatarUrl, binding.ivAvatarUserItemFollow, user.name)
            // No follow buttons on the signed-in user's own row or without the friendship feature.
            val canFollow = user.id != PreferenceManager.getInstance().getString("user_id", "") &&
                itemView.resources.getBoolean(R.bool.social_friendship_feature)
            // When following is allowed, exactly one of the two buttons shows, chosen by
            // user.followed. Otherwise both are hidden.
            binding.btnFollowUserItemFollow.visibility = if (canFollow && !user.followed) View.VISIBLE else View.GONE
            binding.btnUnfollowUserItemFollow.visibility = if (canFollow && user.followed) View.VISIBLE else View.GONE
            binding.btnFollowUserItemFollow.setOnClickListener { onClickListener?.onClick(bindingAdapterPosition, 3) }
            binding.btnUnfollowUserItemFollow.setOnClickListener { onClickListener?.onClick(bindingAdapterPosition, 4) }
            itemView.setOnClickListener { onClickListener?.onClick(bindingAdapterPosition, 2) }
        }
    }

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
