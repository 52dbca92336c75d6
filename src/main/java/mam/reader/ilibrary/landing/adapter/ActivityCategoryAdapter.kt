/*
 * Shows a vertical list of category rows, each an AllActivityModel whose list field holds that
 * row's own model type, and most rows show their items in a nested horizontal RecyclerView.
 * onCreateViewHolder turns a numeric view type into a holder with its layout, and onBindViewHolder
 * casts the item at that position, hands the holder a newly built inner adapter and wires its
 * show-more button. Show-more taps go to onClickListener with the row's position and a per-row
 * action code. Taps on inner items are handled by the holder itself, or passed to action for the
 * e-library and friend rows. Both lateinit properties must be set before rows are bound or tapped.
 */
package mam.reader.ilibrary.landing.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.AllActivityModel
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.EpustakaListModel
import com.zalvivio.ilibrarycore.model.Event
import com.zalvivio.ilibrarycore.model.LoanModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.ServiceModel
import com.zalvivio.ilibrarycore.model.TrainingModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel

import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.ItemBlankBinding
import mam.reader.ilibrary.databinding.ItemCategoryBinding
import mam.reader.ilibrary.databinding.ItemCategoryOfClassBinding
import mam.reader.ilibrary.databinding.ItemNewsListBinding
import mam.reader.ilibrary.databinding.ShimmerBookFragmentBinding
import mam.reader.ilibrary.databinding.ShimmerBookReadProgressBinding
import mam.reader.ilibrary.databinding.ShimmerELibraryBinding
import mam.reader.ilibrary.databinding.ShimmerNewsToDayBinding
import mam.reader.ilibrary.databinding.ShimmerServiceBinding
import mam.reader.ilibrary.databinding.ShimmerSuggestFriendBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.news.NewsDetailsAct
import mam.reader.ismspohuwato.R

/**
 * Every element bound by a content holder must be an AllActivityModel whose list matches the
 * holder's expected model, or the casts in the holders throw ClassCastException.
 */
class ActivityCategoryAdapter() : BaseRecyclerAdapter() {
    /**
     * Receives show-more taps as onClick(bindingAdapterPosition, code) with codes 1 to 8. It is
     * read on every bind of a content row, so binding before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: OnClickListener
    /**
     * Read only by the inner holders ELibraryHolder and SuggestFriendHolder when an inner item is
     * tapped. Binding never touches it, so it only has to be set before the first such tap.
     */
    lateinit var action: ActivityCategoryAction

    companion object {
        private val viewLoad = AllActivityModel
    }

    /*** Class Holder */
    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Nested rather than inner, so it cannot reach action; instead it opens book details itself
     * from its own copy of the shown books.
     */
    class RecommendationHolder(private val itemCategoryBinding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(itemCategoryBinding.root), OnClickListener {
        /**
         * Mirrors the books handed to the inner adapter, so an inner position such as 2 picks the
         * third book for the detail screen.
         */
        private var listItem = arrayListOf<BookModel>()

        fun bind(item: AllActivityModel, bookAdapter: BookAdapter) {
            // Throws ClassCastException when the row's list is not a BookMoreModel, so the view
            // type and the list type must agree.
            val model = item.list as BookMoreModel
            // An empty list skips the layout setup and only attaches the fresh, empty inner adapter
            // and clears listItem.
            if (model.data.isNotEmpty()) {
                itemCategoryBinding.tvCategoryName.text =
                    MocoApp.appContext.getString(R.string.recommendation)
                itemCategoryBinding.rvContentDetail.run {
                    layoutManager =
                        LinearLayoutManager(
                            context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    adapter = bookAdapter
                    // Cleared before refilling because the holder is recycled. Without the clear,
                    // the previous row's books would stay ahead of the new ones and inner
                    // positions would point at the wrong books.
                    listItem.clear()
                    listItem.addAll(model.data)
                    (adapter as BookAdapter).setDatas(listItem)
                    (adapter as BookAdapter).setOnClickListener(this@RecommendationHolder)
                }
            } else {
                listItem.clear()
                itemCategoryBinding.rvContentDetail.adapter = bookAdapter
            }
        }


        /**
         * Called on every bind and replaces the previous listener. The position is read when the
         * tap happens, so it is the holder's current bindingAdapterPosition, not one captured at
         * bind time.
         */
        fun initOnClick(onClickListener: OnClickListener) {
            itemCategoryBinding.btnShowMore.setOnClickListener {
                // Code 1 marks the recommendation row.
                onClickListener.onClick(bindingAdapterPosition, 1)
            }
        }

        /**
         * Receives taps from the inner BookAdapter; position indexes listItem, so it only matches
         * while the adapter still shows the list set in bind.
         */
        override fun onClick(position: Int, actionType: Int) {
            itemView.context.startActivity(
                Intent(itemView.context, BookDetailAct::class.java)
                    .putExtra("book", listItem[position])
            )
        }
    }

    /**
     * Inner so that item taps can reach the outer action property.
     */
    inner class ELibraryHolder(private val itemCategoryBinding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(itemCategoryBinding.root), OnClickListener {
        fun bind(item: AllActivityModel, eLibraryAdapter: EPustakaAdapter) {
            // Throws ClassCastException when the list is not an EpustakaListModel.
            val model = item.list as EpustakaListModel
            if (model.data.isNotEmpty()) {
                itemCategoryBinding.tvCategoryName.text =
                    MocoApp.appContext.getString(R.string.label_epustaka)
                itemCategoryBinding.rvContentDetail.run {
                    layoutManager =
                        LinearLayoutManager(
                            context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    adapter = eLibraryAdapter
                    (adapter as EPustakaAdapter).setDatas(model.data)
                    // Registers this holder so its onClick receives the tapped inner position.
                    eLibraryAdapter.setOnClickListener(this@ELibraryHolder)
                }
            } else {
                // An empty list only attaches the fresh, empty adapter; the title and layout
                // manager are left as the recycled view already had them.
                itemCategoryBinding.rvContentDetail.adapter = eLibraryAdapter
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            itemCategoryBinding.btnShowMore.setOnClickListener {
                // Code 4 marks the e-library row.
                onClickListener.onClick(bindingAdapterPosition, 4)
            }
        }

        override fun onClick(position: Int, actionType: Int) {
            // Only the inner position is forwarded; the list shown in this row is not passed
            // along.
            action.onElibraryItemClick(position)
        }
    }

    /**
     * Nested holder with no inner-item tap handling; only show-more is wired.
     */
    class CurrentAccessHolder(private val itemCategoryBinding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(itemCategoryBinding.root) {

        fun bind(item: AllActivityModel, selfLoanAdapter: CurrentReadBookAdapter) {
            // With a null list only the fresh, empty inner adapter is attached, so no earlier
            // row's books stay visible after recycling.
            if (item.list == null) {
                itemCategoryBinding.rvContentDetail.adapter = selfLoanAdapter
                return
            }
            // A non-null list must be a LoanModel whose data is non-null, or the !! below throws
            // NullPointerException.
            val model = item.list as LoanModel
            itemCategoryBinding.tvCategoryName.text =
                MocoApp.appContext.getString(R.string.label_last_accessed)
            itemCategoryBinding.rvContentDetail.run {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = selfLoanAdapter
                // A new list is built on each bind, so the inner adapter never receives the list
                // object from an earlier bind.
                val lastReadList = arrayListOf<BookModel>()
                lastReadList.addAll(model.data!!)
                (adapter as CurrentReadBookAdapter).setDatas(lastReadList)
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            itemCategoryBinding.btnShowMore.setOnClickListener {
                // Code 2 marks the last-accessed row.
                onClickListener.onClick(bindingAdapterPosition, 2)
            }
        }
    }

    /**
     * Has no tap wiring at all, and onBindViewHolder calls no initOnClick for this row.
     */
    class ServiceHolder(private val itemCategoryBinding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(itemCategoryBinding.root) {
        fun bind(item: AllActivityModel, serviceAdapter: ServiceAdapter) {
            val model = item.list as ServiceModel
            itemCategoryBinding.tvCategoryName.text =
                MocoApp.appContext.getString(R.string.label_perpusnas_service)
            itemCategoryBinding.rvContentDetail.run {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = serviceAdapter
                val listData = arrayListOf<ServiceModel.Data>()
                // data must be non-null, or !! throws NullPointerException.
                listData.addAll(model.data!!)
                (adapter as ServiceAdapter).setDatas(listData)
            }

            // The button and its arrow are hidden on every bind, so show-more never appears for
            // this row type.
            itemCategoryBinding.btnShowMore.visibility = View.GONE
            itemCategoryBinding.ivArrowMore.visibility = View.GONE
        }
    }

    /**
     * Inner so follow taps can reach action. It keeps the adapter and list from the last bind so a
     * tap can be passed on together with them.
     */
    inner class SuggestFriendHolder(private val itemCategoryBinding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(itemCategoryBinding.root), OnClickListener {
        private lateinit var suggestFriendAdapter: SuggestFriendsAdapter
        private var data = listOf<ProfileModel.Data>()

        fun bind(item: AllActivityModel, adapter: SuggestFriendsAdapter) {
            val model = item.list as UserFollowListModel
            suggestFriendAdapter = adapter
            // Reset to visible first, because a recycled view may have been hidden by an earlier
            // empty bind.
            itemCategoryBinding.clCategory.visibility = View.VISIBLE
            itemCategoryBinding.tvCategoryName.text =
                MocoApp.appContext.getString(R.string.label_come_on_follow_your_friend)
            if (model.data.isNotEmpty()) {
                itemCategoryBinding.rvContentDetail.run {
                    layoutManager =
                        LinearLayoutManager(
                            context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    this.adapter = suggestFriendAdapter
                    data = model.data
                    suggestFriendAdapter.setDatas(model.data)
                    suggestFriendAdapter.setOnClickListener(this@SuggestFriendHolder)
                }
            } else {
                // An empty list hides clCategory and skips attaching the fresh adapter; data keeps
                // whatever list the last non-empty bind stored.
                itemCategoryBinding.clCategory.visibility = View.GONE
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            itemCategoryBinding.btnShowMore.setOnClickListener {
                // Code 3 marks the friend suggestion row.
                onClickListener.onClick(bindingAdapterPosition, 3)
            }
        }

        override fun onClick(position: Int, actionType: Int) {
            // Only action type 1 from the inner adapter is forwarded, together with this bind's
            // adapter and list; any other type is ignored.
            if (actionType == 1)
                action.onSuggestFriendsFollow(position, suggestFriendAdapter, data)
        }

    }

    /**
     * Follows the same bind pattern as the service row, but keeps show-more, wired to code 6.
     */
    class TrainingListHolder(private val itemCategoryBinding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(itemCategoryBinding.root) {

        fun bind(item: AllActivityModel, trainingAdapter: TrainingAdapter) {
            // Throws ClassCastException when the list is not a TrainingModel.
            val model = item.list as TrainingModel
            itemCategoryBinding.tvCategoryName.text =
                MocoApp.appContext.getString(R.string.title_online_training)
            itemCategoryBinding.rvContentDetail.run {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = trainingAdapter
                val listData = arrayListOf<TrainingModel.Data>()
                // !! throws NullPointerException when the training data is null.
                listData.addAll(model.data!!)
                (adapter as TrainingAdapter).setDatas(listData)
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            itemCategoryBinding.btnShowMore.setOnClickListener {
                // Code 6 marks the training row.
                onClickListener.onClick(bindingAdapterPosition, 6)
            }
        }
    }

    /**
     * Also binds a TrainingModel, like the training row, but uses MyTrainingAdapter and show-more
     * code 7.
     */
    class MyTrainingListHolder(private val itemCategoryBinding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(itemCategoryBinding.root) {

        fun bind(item: AllActivityModel, myTrainingAdapter: MyTrainingAdapter) {
            // Same as the last-accessed row: a null list only attaches the fresh, empty inner
            // adapter.
            if (item.list == null) {
                itemCategoryBinding.rvContentDetail.adapter = myTrainingAdapter
                return
            }
            val model = item.list as TrainingModel

            itemCategoryBinding.tvCategoryName.text =
                MocoApp.appContext.getString(R.string.title_your_ticket)
            itemCategoryBinding.rvContentDetail.run {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = myTrainingAdapter
                val listData = arrayListOf<TrainingModel.Data>()
                // data must still be non-null here; only the list itself was null-checked above.
                listData.addAll(model.data!!)
                (adapter as MyTrainingAdapter).setDatas(listData)
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            itemCategoryBinding.btnShowMore.setOnClickListener {
                // Code 7 marks this row.
                onClickListener.onClick(bindingAdapterPosition, 7)
            }
        }
    }

    /**
     * Uses its own binding whose views have different names, so it cannot share the
     * ItemCategoryBinding code of the other rows.
     */
    class ClassTodayHolder(private val itemCategoryOfClassBinding: ItemCategoryOfClassBinding) :
        RecyclerView.ViewHolder(itemCategoryOfClassBinding.root) {

        fun bind(item: AllActivityModel, scheduleToDayAdapter: ScheduleToDayAdapter) {
            // Expects an ArrayList and keeps only its Event elements, so a list [Event, String,
            // Event] yields two events. A null list or any other type fails the cast and throws.
            val scheduleList = (item.list as ArrayList<*>).filterIsInstance<Event>()

            itemCategoryOfClassBinding.tvCategoryOfClassName.text =
                MocoApp.appContext.getString(R.string.label_myschedule)
            itemCategoryOfClassBinding.rvCategoryOfClassContentDetail.run {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = scheduleToDayAdapter
                (adapter as ScheduleToDayAdapter).setDatas(scheduleList)
            }
        }

        fun initOnClick(onClickListener: OnClickListener) {
            itemCategoryOfClassBinding.btnCategoryOfClassShowMore.setOnClickListener {
                // Code 5 marks the schedule row.
                onClickListener.onClick(bindingAdapterPosition, 5)
            }
        }
    }

    /**
     * Nested holder that lists news vertically and opens the article detail screen itself.
     */
    class NewsTodayHolder(private val itemNewsListBinding: ItemNewsListBinding) :
        RecyclerView.ViewHolder(itemNewsListBinding.root), OnClickListener {
        private lateinit var newsListAdapter: NewsListAdapter

        fun bind(item: AllActivityModel, newsListAdapter: NewsListAdapter) {
            val model = item.list as ArticleListModel
            // Kept so onClick can look up the tapped article in this adapter's listData.
            this.newsListAdapter = newsListAdapter
            itemNewsListBinding.clCategory.visibility = View.VISIBLE
            itemNewsListBinding.tvCategoryName.text =
                itemView.context.getString(R.string.label_todays_news)
            itemNewsListBinding.rvContentDetail.run {
                // Vertical, unlike every other row, so news items stack down the row instead of
                // scrolling sideways.
                layoutManager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                adapter = newsListAdapter
                val listNews = arrayListOf<ArticleListModel.Data>()
                listNews.addAll(model.data)
                (adapter as NewsListAdapter).setDatas(listNews)
            }
            // Routes taps on news items back to this holder's onClick.
            newsListAdapter.onClickListener = this@NewsTodayHolder
        }

        fun initOnClick(onClickListener: OnClickListener) {
            itemNewsListBinding.btnShowMore.setOnClickListener {
                // Reports code 8 together with the row's position.
                onClickListener.onClick(bindingAdapterPosition, 8)
            }
        }

        override fun onClick(position: Int, actionType: Int) {
            // Throws ClassCastException if the entry is not an ArticleListModel.Data. The position
            // must lie within the list set at bind.
            val data = newsListAdapter.listData[position] as ArticleListModel.Data
            // Only action type 1 opens the detail screen, passing the article id under the key
            // news_id; any other type does nothing.
            when (actionType) {
                1 -> {
                    itemView.context.startActivity(
                        Intent(itemView.context, NewsDetailsAct::class.java)
                            .putExtra("news_id", data.id)
                    )
                }
            }
        }
    }

    /*** Class Adapter */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each number picks a layout and a holder. Types 1, 2, 3, 4, 6, 7 and 8 share
        // ItemCategoryBinding and differ only in the holder that binds it. Types 5 and 9 use their
        // own layouts.
        return when (viewType) {
            1 -> {
                val view = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                RecommendationHolder(view)
            }

            4 -> {
                val view = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ELibraryHolder(view)
            }

            2 -> {
                val view = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CurrentAccessHolder(view)
            }

            8 -> {
                val view = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ServiceHolder(view)
            }

            3 -> {
                val view = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SuggestFriendHolder(view)
            }

            6 -> {
                val view = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                TrainingListHolder(view)
            }

            7 -> {
                val view = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MyTrainingListHolder(view)
            }

            5 -> {
                val view = ItemCategoryOfClassBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ClassTodayHolder(view)
            }

            9 -> {
                val view = ItemNewsListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                NewsTodayHolder(view)
            }

            // Types 81, 83, 84, 85, 88 and 89 inflate shimmer layouts. All of them use
            // LoadMoreHolder, which onBindViewHolder skips.
            83 -> {
                val load =
                    ShimmerBookFragmentBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                LoadMoreHolder(load.root)
            }

            84 -> {
                val load =
                    ShimmerSuggestFriendBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                LoadMoreHolder(load.root)
            }

            81 -> {
                val load =
                    ShimmerBookReadProgressBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                LoadMoreHolder(load.root)
            }

            88 -> {
                val load =
                    ShimmerServiceBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                LoadMoreHolder(load.root)
            }

            85 -> {
                val load =
                    ShimmerELibraryBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                LoadMoreHolder(load.root)
            }

            89 -> {
                val load =
                    ShimmerNewsToDayBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                LoadMoreHolder(load.root)
            }

            else -> {
                // Fallback for any number not listed above, for example 82 or 10: a blank layout
                // with nothing to bind.
                val load = ItemBlankBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                LoadMoreHolder(load.root)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every content holder gets a newly created inner adapter on each bind, so inner adapters
        // are never shared between rows or carried across binds.
        when (holder) {
            is RecommendationHolder -> {
                // The cast is unchecked; an element that is not an AllActivityModel throws
                // ClassCastException.
                holder.bind(data[position] as AllActivityModel, BookAdapter())
                // Wired after bind on every pass. It reads onClickListener, so that property must
                // already be set.
                holder.initOnClick(onClickListener)
            }

            is ELibraryHolder -> {
                holder.bind(data[position] as AllActivityModel, EPustakaAdapter())
                holder.initOnClick(onClickListener)
            }

            is SuggestFriendHolder -> {
                holder.bind(data[position] as AllActivityModel, SuggestFriendsAdapter())
                holder.initOnClick(onClickListener)
            }

            is TrainingListHolder -> {
                holder.bind(data[position] as AllActivityModel, TrainingAdapter())
                holder.initOnClick(onClickListener)
            }

            is MyTrainingListHolder -> {
                holder.bind(data[position] as AllActivityModel, MyTrainingAdapter())
                holder.initOnClick(onClickListener)
            }

            is CurrentAccessHolder -> {
                holder.bind(data[position] as AllActivityModel, CurrentReadBookAdapter())
                holder.initOnClick(onClickListener)
            }

            is ServiceHolder -> holder.bind(data[position] as AllActivityModel, ServiceAdapter())
            is ClassTodayHolder -> {
                holder.bind(data[position] as AllActivityModel, ScheduleToDayAdapter())
                holder.initOnClick(onClickListener)
            }

            is NewsTodayHolder -> {
                holder.bind(data[position] as AllActivityModel, NewsListAdapter())
                holder.initOnClick(onClickListener)
            }

            is LoadMoreHolder -> return
        }

    }
}
