/*
 * Builds the shelf history screen as a vertical list of category cards for borrowed books, played
 * videos, played audio and articles. Each card is bound from an AllLoanModel whose list field
 * holds a model specific to its category. The card shows a total count, a title and an icon, and
 * fills a horizontal inner RecyclerView with that category's own adapter. Tapping a card's more
 * link reports the card position and a category code (1 book, 2 video, 3 audio, 4 article) to the
 * shared onClickListener, which must be assigned before any card is bound.
 */
package mam.reader.ilibrary.shelf.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.AllLoanModel
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel
import mam.reader.ilibrary.databinding.ItemShelfCategoryHistoryBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.adapter.AudioAdapter
import mam.reader.ilibrary.profile.adapter.LoanBookAdapter
import mam.reader.ilibrary.profile.adapter.VideoAdapter
import mam.reader.ismspohuwato.R

/**
 * userId is passed only to the video and audio holders, which forward it to their inner adapters.
 */
class ShelfCategoryAdapter(private val userId: String) : BaseRecyclerAdapter() {

    class BookHolder(private val binding: ItemShelfCategoryHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AllLoanModel) {

            // The cast requires item.list to be a ShelfHistoryModel for this view type; an entry
            // holding another model type throws ClassCastException here.
            val data = item.list as ShelfHistoryModel

            with(binding) {
                // meta is optional, so meta?.total.toString() yields the text "null" when meta or
                // total is null; with a total of 12 the label is formatted with "12".
                tvCount.text = MocoApp.appContext.getString(
                    R.string.label_total_collection,
                    data.meta?.total.toString()
                )
                tvNameHistory.text =
                    MocoApp.appContext.getString(R.string.profile_info_book_read_history)
                ivIconHistory.setImageResource(R.drawable.ic_moco_book_borrow)

                // Every bind makes a new horizontal layout manager and a new inner adapter, so a
                // recycled card never shows the previous card's items.
                rvHistory.apply {
                    layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                    adapter = LoanBookAdapter()
                    val items = ArrayList<BookModel>()
                    // data.data must be non-null here; its items are added to a fresh ArrayList
                    // before being handed to the inner adapter.
                    items.addAll(data.data!!)

                    (adapter as LoanBookAdapter).setDatas(items)
                }
            }
        }

        /**
         * Called on each bind, and setOnClickListener replaces the earlier listener.
         * bindingAdapterPosition is read at tap time, so it gives the card's current position, and
         * 1 identifies the book category.
         */
        fun initOnClick(onClickListener: OnClickListener) {
            binding.llMoreHistory.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 1)
            }
        }
    }

    class VideoHolder(private val binding: ItemShelfCategoryHistoryBinding, private val userId: String) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AllLoanModel) {

            // Video and audio history share MoreMultimediaModel; only the title, icon and inner
            // adapter differ between the two holders.
            val data = item.list as MoreMultimediaModel

            with(binding) {
                tvCount.text = MocoApp.appContext.getString(
                    R.string.label_total_collection,
                    data.meta?.total.toString()
                )
                tvNameHistory.text =
                    MocoApp.appContext.getString(R.string.profile_info_video_play_history)
                ivIconHistory.setImageResource(R.drawable.ic_moco_vlog_primary)

                rvHistory.apply {
                    layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                    adapter = VideoAdapter(userId)
                    val items = ArrayList<MediaModel>()
                    // As in the book card, data.data must be non-null; the MediaModel items go to
                    // a VideoAdapter built with the user id.
                    items.addAll(data.data!!)

                    (adapter as VideoAdapter).setDatas(items)
                }
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            binding.llMoreHistory.setOnClickListener {
                // Code 2 tells the listener the tap came from the video card.
                onClickListener.onClick(bindingAdapterPosition, 2)
            }
        }
    }

    class AudioHolder(private val binding: ItemShelfCategoryHistoryBinding,private val userId: String) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AllLoanModel) {

            val data = item.list as MoreMultimediaModel

            with(binding) {
                tvCount.text = MocoApp.appContext.getString(
                    R.string.label_total_collection,
                    data.meta?.total.toString()
                )
                tvNameHistory.text =
                    MocoApp.appContext.getString(R.string.profile_info_audio_play_history)
                ivIconHistory.setImageResource(R.drawable.ic_moco_audio)

                rvHistory.apply {
                    layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                    adapter = AudioAdapter(userId)
                    val items = ArrayList<MediaModel>()
                    items.addAll(data.data!!)

                    (adapter as AudioAdapter).setDatas(items)
                }
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            binding.llMoreHistory.setOnClickListener {
                // Code 3 marks the audio card.
                onClickListener.onClick(bindingAdapterPosition, 3)
            }
        }
    }

    class ArticleHolder(private val binding: ItemShelfCategoryHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AllLoanModel) {

            // Article history arrives as ArticleListModel, and its rows are shown by
            // ShelfArticleAdapter, which opens the detail screen itself when a row is tapped.
            val data = item.list as ArticleListModel

            with(binding) {
                tvCount.text = MocoApp.appContext.getString(
                    R.string.label_total_collection,
                    data.meta?.total.toString()
                )
                tvNameHistory.text =
                    MocoApp.appContext.getString(R.string.label_article)
                ivIconHistory.setImageResource(R.drawable.ic_moco_news)

                rvHistory.apply {
                    layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                    adapter = ShelfArticleAdapter()
                    val items = ArrayList<ArticleListModel.Data>()
                    items.addAll(data.data)

                    (adapter as ShelfArticleAdapter).setDatas(items)
                }
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            binding.llMoreHistory.setOnClickListener {
                // Code 4 marks the article card, matching the fallback branch in
                // onCreateViewHolder.
                onClickListener.onClick(bindingAdapterPosition, 4)
            }
        }
    }

    /**
     * Must be assigned before the first bind, because onBindViewHolder reads it for every card and
     * an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: OnClickListener

    // View types: 1 book, 2 video, 3 audio, anything else article
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // All four branches inflate the same card layout, so the view type only decides which
        // holder is used, and with it which model cast and inner adapter apply. A type such as 0
        // or 4 falls to ArticleHolder.
        return when (viewType) {
            1 -> {
                val binding = ItemShelfCategoryHistoryBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                BookHolder(binding)
            }

            2 -> {
                val binding = ItemShelfCategoryHistoryBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                VideoHolder(binding,userId)
            }

            3 -> {
                val binding = ItemShelfCategoryHistoryBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                AudioHolder(binding,userId)
            }

            else -> {
                val binding = ItemShelfCategoryHistoryBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ArticleHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The checks are separate ifs, but a holder is exactly one of the four classes, so only
        // one branch runs. Each branch casts the position's entry to AllLoanModel before binding
        // and then attaches the click listener.
        if (holder is BookHolder) {
            holder.bind(data[position] as AllLoanModel)
            holder.initOnClick(onClickListener)
        }
        if (holder is VideoHolder) {
            holder.bind(data[position] as AllLoanModel)
            holder.initOnClick(onClickListener)
        }
        if (holder is AudioHolder) {
            holder.bind(data[position] as AllLoanModel)
            holder.initOnClick(onClickListener)
        }
        if (holder is ArticleHolder) {
            holder.bind(data[position] as AllLoanModel)
            holder.initOnClick(onClickListener)
        }
    }

    companion object {
    }
}
