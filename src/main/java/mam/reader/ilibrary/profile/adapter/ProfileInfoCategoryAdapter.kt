/*
 * Renders each AllShelfProfileModel as a titled section with its own horizontal list. bind reads
 * the section's type to pick both the title string and the model class its list is cast to. It
 * then builds a fresh inner adapter for that type and hands it the items. The "see all" text
 * reports the row position and the type to this adapter's listener. userId is passed to the audio
 * and video adapters, and donated books open BookDetailAct directly.
 */
package mam.reader.ilibrary.profile.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.AllShelfProfileModel
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.ItemProfileInfoCategoryBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.shelf.adapter.ShelfArticleAdapter
import mam.reader.ismspohuwato.R

/**
 * The history rows of a profile's tabs of the user [userId], one per AllShelfProfileModel: its
 * title, its first items in a horizontal list, and "see all", which tells the screen the row's
 * type (1 donated books, 2 read books, 3 audio, 4 video, 5 articles).
 */
class ProfileInfoCategoryAdapter(private val userId: String) : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CategoryHolder(ItemProfileInfoCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CategoryHolder) holder.bind(getData()[position] as AllShelfProfileModel)
    }

    inner class CategoryHolder(private val binding: ItemProfileInfoCategoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AllShelfProfileModel) {
            // Types 1 to 4 each have their own model, and any other type, not just 5, is treated
            // as an article list. A type and its list model must therefore match, or the cast
            // throws.
            val (title, items) = when (item.type) {
                1 -> R.string.profile_info_book_donation_collection to (item.list as BookMoreModel).data
                2 -> R.string.profile_info_book_read_history to (item.list as ShelfHistoryModel).data
                3 -> R.string.profile_info_audio_history to (item.list as MoreMultimediaModel).data
                4 -> R.string.profile_info_video_history to (item.list as MoreMultimediaModel).data
                else -> R.string.profile_info_article_history to (item.list as ArticleListModel).data
            }
            // This when must stay in step with the one above: the adapter chosen for a type has to
            // accept the items cast for that type.
            val list: BaseRecyclerAdapter = when (item.type) {
                1 -> donatedBooks()
                2 -> LoanBookAdapter()
                3 -> AudioAdapter(userId)
                4 -> VideoAdapter(userId)
                else -> ShelfArticleAdapter()
            }
            binding.tvNameCategory.setText(title)
            binding.rvCategory.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            // A new inner adapter is created on every bind, so a recycled holder never shows a
            // previous section's items.
            binding.rvCategory.adapter = list
            list.setDatas(items)
            // The click type is the section's own type, for example 3 for the audio section, so
            // the screen receives which section asked for more.
            binding.tvMoreCategory.setOnClickListener { onClickListener?.onClick(bindingAdapterPosition, item.type) }
        }

        /** Donated books open their detail. */
        private fun donatedBooks() = ProfileDonationBookAdapter().apply {
            onClickListener = object : OnClickListener {
                override fun onClick(position: Int, type: Int) {
                    // getData here is the donation adapter's own list, because apply makes that
                    // adapter the receiver. Positions outside it and rows that are not books are
                    // ignored.
                    val book = getData().getOrNull(position) as? BookModel ?: return
                    itemView.context.startActivity(
                        Intent(itemView.context, BookDetailAct::class.java).putExtra("book_id", book.id)
                    )
                }
            }
        }
    }
}
