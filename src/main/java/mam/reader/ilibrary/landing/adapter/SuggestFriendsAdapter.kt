/*
 * Shows suggested users as landing cards with a name, an avatar and a follow button. Only the
 * button reports to the listener, with action 1; taps elsewhere on the card do nothing here.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadAvatarNoCache
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ProfileModel
import mam.reader.ilibrary.databinding.ItemLandingCardBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * Friends to follow (ProfileModel.Data rows); their follow button tells the listener the row
 * (type 1).
 */
class SuggestFriendsAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookAdapter.Holder(ItemLandingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = getData()[position] as ProfileModel.Data
        with((holder as BookAdapter.Holder).binding) {
            tvTitle.text = user.name
            // A null name is passed on as an empty string.
            loadAvatarNoCache(user.avatarUrl, ivCover, user.name.orEmpty())
            btnAction.visibility = View.VISIBLE
            btnAction.text = root.context.getString(R.string.label_follow)
            // onClickListener is read when the button is tapped, so a listener set after binding
            // still gets the taps. The position is the holder's position at tap time, or
            // NO_POSITION (-1) if the holder is no longer bound.
            btnAction.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 1) }
        }
    }
}
