/*
 * Shows a list of profile entries as follow rows, choosing per entry the status line, the avatar
 * and which of the follow and unfollow buttons appear, and passes taps to a listener as numbered
 * actions. The adapter makes a user row for the item view type and an empty load-more row
 * otherwise. Both bind overloads cast the item at the position to ProfileModel.Data and call bind
 * and then itemClick on the holder. The payload overload then re-applies the button state when it
 * gets payload 4. onClickListener must be set before the first user row is bound.
 */
package mam.reader.ilibrary.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.LetterTile
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ProfileModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemProfileUserFollowBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class UserFollowAdapter(private val loadFrom: Int) : BaseRecyclerAdapter() {
    /**
     * Read by every user-row bind; if a row binds before this is assigned, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: OnClickListener
    /**
     * Only VIEW_TYPE_ITEM gets a user row. Every other type gets the load-more row, which binds no
     * data.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == VIEW_TYPE_ITEM) {
        val binding = ItemProfileUserFollowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        UserFollowerHolder(binding)
    } else {
        val itemLoadMoreBinding = ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        LoadMoreHolder(itemLoadMoreBinding.root)
    }

    /**
     * RecyclerView calls this overload with the payloads given to notifyItemChanged(position,
     * payload), and an empty list on a full bind. The row is fully rebound before any payload is
     * handled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder is UserFollowerHolder) {
            // Each position that gets a user row must hold a ProfileModel.Data, or the cast throws
            // ClassCastException.
            holder.bind(getData()[position] as ProfileModel.Data, loadFrom)
            holder.itemClick(getData()[position] as ProfileModel.Data, onClickListener)

            if (payloads.isNotEmpty()) {
                // Payload 4 refreshes only the follow / unfollow buttons
                payloads.forEach { if (it == 4) {
                    // For example, followed = true hides Follow and shows Unfollow, the same
                    // result validateFollowed gives for a followed entry.
                    if ((getData()[position] as ProfileModel.Data).followed){
                        holder.itemProfileUserFollowBinding.btnFollowUserItemFollow.visibility = View.GONE
                        holder.itemProfileUserFollowBinding.btnUnfollowUserItemFollow.visibility = View.VISIBLE
                    } else {
                        holder.itemProfileUserFollowBinding.btnFollowUserItemFollow.visibility = View.VISIBLE
                        holder.itemProfileUserFollowBinding.btnUnfollowUserItemFollow.visibility = View.GONE
                    }
                } }
            }
        }
    }

    /**
     * Load-more rows fall through with nothing bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserFollowerHolder) {
            holder.bind(getData()[position] as ProfileModel.Data, loadFrom)
            holder.itemClick(getData()[position] as ProfileModel.Data, onClickListener)
        }
    }

    companion object

    class UserFollowerHolder(val itemProfileUserFollowBinding: ItemProfileUserFollowBinding) : RecyclerView.ViewHolder(itemProfileUserFollowBinding.root) {

        /**
         * The status line is chosen in order. With borrowerType "USER", it shows the organization
         * name, else the school name, else it is hidden. "SPOT_BACA" shows a copy count, any other
         * non-null type hides it, and a null type uses the organization, then the school. For
         * example, type "USER" with organization null and school set shows
         * school.organizationName.
         */
        fun bind(userModel: ProfileModel.Data, loadFrom: Int) {
            itemProfileUserFollowBinding.tvNameUserItemFollow.text = userModel.name
            // A recycled row may have had its status line hidden; the branches below hide it again
            // where this user has none.
            itemProfileUserFollowBinding.tvStatusUserItemFollow.visibility = View.VISIBLE
            if (userModel.borrowerType != null) {
                if (userModel.borrowerType == "USER") {
                    if (userModel.organization != null) itemProfileUserFollowBinding.tvStatusUserItemFollow.text =
                        userModel.organization?.organizationName
                    else if (userModel.school != null) itemProfileUserFollowBinding.tvStatusUserItemFollow.text =
                        userModel.school?.organizationName
                    else itemProfileUserFollowBinding.tvStatusUserItemFollow.visibility =
                        View.GONE
                } else if (userModel.borrowerType == "SPOT_BACA") {
                    // A null copy is formatted as "0", so the label still shows a count.
                    itemProfileUserFollowBinding.tvStatusUserItemFollow.text =
                        itemProfileUserFollowBinding.root.context.getString(
                            R.string.label_total_copy,
                            userModel.copy?.toString() ?: "0"
                        )
                } else itemProfileUserFollowBinding.tvStatusUserItemFollow.visibility =
                    View.GONE
            } else if (userModel.organization != null) itemProfileUserFollowBinding.tvStatusUserItemFollow.text =
                userModel.organization?.organizationName
            else if (userModel.school != null) itemProfileUserFollowBinding.tvStatusUserItemFollow.text =
                userModel.school?.organizationName
            else itemProfileUserFollowBinding.tvStatusUserItemFollow.visibility =
                View.GONE

            // With a URL the avatar is loaded from it and given the name. Without one, a letter
            // tile made from the name is set as a bitmap.
            if (userModel.avatarUrl != null) {
                val photo = userModel.avatarUrl
                val imageView = itemProfileUserFollowBinding.ivAvatarUserItemFollow
                photo.loadAvatar(imageView, userModel.name)
            } else itemProfileUserFollowBinding.ivAvatarUserItemFollow.setImageBitmap(
                LetterTile.getInstance()
                    .getLetterTile(userModel.name)
            )

            // Runs last, so the button state always matches this entry even when the row view is
            // reused.
            validateFollowed(userModel)
        }

        /**
         * The first matching branch wins, and the first three hide both buttons. The own-id check
         * comes before followed, so a user's own entry with followed = true still shows neither
         * button.
         */
        private fun validateFollowed(userModel: ProfileModel.Data) {
            when {
                userModel.borrowerType == "SPOT_BACA" -> {
                    itemProfileUserFollowBinding.btnFollowUserItemFollow.visibility = View.GONE
                    itemProfileUserFollowBinding.btnUnfollowUserItemFollow.visibility = View.GONE
                }
                // The comparison is case-sensitive. When no id is stored, the default "" is
                // compared instead.
                userModel.id.equals(PreferenceManager.getInstance().getString("user_id", ""), false) -> {
                    itemProfileUserFollowBinding.btnFollowUserItemFollow.visibility = View.GONE
                    itemProfileUserFollowBinding.btnUnfollowUserItemFollow.visibility = View.GONE
                }
                !itemProfileUserFollowBinding.root.context.resources.getBoolean(R.bool.social_friendship_feature) -> {
                    itemProfileUserFollowBinding.btnFollowUserItemFollow.visibility = View.GONE
                    itemProfileUserFollowBinding.btnUnfollowUserItemFollow.visibility = View.GONE
                }
                userModel.followed -> {
                    itemProfileUserFollowBinding.btnFollowUserItemFollow.visibility = View.GONE
                    itemProfileUserFollowBinding.btnUnfollowUserItemFollow.visibility = View.VISIBLE
                }
                else -> {
                    itemProfileUserFollowBinding.btnFollowUserItemFollow.visibility = View.VISIBLE
                    itemProfileUserFollowBinding.btnUnfollowUserItemFollow.visibility = View.GONE
                }
            }
        }

        /**
         * Sends action 1 for Follow, 2 for Unfollow and 3 for a tap on the row. Empty listeners
         * replace those left on a reused row, so taps on a "SPOT_BACA" row do nothing.
         */
        fun itemClick(userModel: ProfileModel.Data, onClickListener: OnClickListener) {
            if (userModel.borrowerType == "SPOT_BACA") {
                itemProfileUserFollowBinding.btnFollowUserItemFollow.setOnClickListener { }
                itemProfileUserFollowBinding.btnUnfollowUserItemFollow.setOnClickListener { }
                itemProfileUserFollowBinding.root.setOnClickListener { }
            } else {
                // bindingAdapterPosition is read when the tap happens, not at bind time, so it
                // follows moves; after removal it can be RecyclerView.NO_POSITION (-1).
                itemProfileUserFollowBinding.btnFollowUserItemFollow.setOnClickListener { onClickListener.onClick(bindingAdapterPosition, 1) }
                itemProfileUserFollowBinding.btnUnfollowUserItemFollow.setOnClickListener { onClickListener.onClick(bindingAdapterPosition, 2) }
                itemProfileUserFollowBinding.root.setOnClickListener { onClickListener.onClick(bindingAdapterPosition, 3) }
            }

        }
    }

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
