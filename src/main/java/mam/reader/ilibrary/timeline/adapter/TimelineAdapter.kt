/*
 * Turns a list of timeline Data items into RecyclerView rows. onCreateViewHolder maps the integer
 * view type to a layout and holder class. Both onBindViewHolder overloads cast the item to Data
 * and pass it to the holder. Each data holder has the same three steps: initOnClick forwards taps
 * to the adapter's OnClickListener as a position plus an action code, bind writes the texts,
 * counters and images, and bindLifecycleOwner ties the row's WebView to the owner's lifecycle so
 * it is destroyed on ON_DESTROY. Post texts are escaped into HTML and loaded into WebViews that
 * all share one client from the companion object.
 */
package mam.reader.ilibrary.timeline.adapter

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.utils.convertTimeAgoTimeline
import com.zalvivio.core.utils.implementReadMoreHTML
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.secondsToTime
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.TimelineModel.Data
import com.zalvivio.ilibrarycore.utils.ImageZoomHelper

import mam.reader.ilibrary.databinding.ItemBlankBinding
import mam.reader.ilibrary.databinding.ItemFeedActivityBinding
import mam.reader.ilibrary.databinding.ItemFeedAudioBinding
import mam.reader.ilibrary.databinding.ItemFeedBookBinding
import mam.reader.ilibrary.databinding.ItemFeedPreachBinding
import mam.reader.ilibrary.databinding.ItemFeedVideoBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The owner is handed to every bound holder so their WebViews can be torn down with it. It is a
 * val, so one adapter always serves the same lifecycle.
 */
class TimelineAdapter(private val owner: LifecycleOwner) :
    BaseRecyclerAdapter() {

    /**
     * Must be assigned before the first row is bound, because both bind overloads read it for
     * every book, audio, video and activity row; reading it earlier throws
     * UninitializedPropertyAccessException. Holders capture the instance passed to initOnClick, so
     * replacing it only reaches rows bound after the change.
     */
    lateinit var onClickListener: OnClickListener

    /**
     * The parameter i is the view type RecyclerView got from getItemViewType, not a position.
     * Numbers listed together share one layout. A type missing from this when falls to the
     * load-more row, so a new type needs a case here and a matching bind branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (i) {
            // Types 4 and 8 get the empty ItemBlank layout in a LoadMoreHolder, which no bind
            // branch matches, so these rows stay blank.
            4, 8 -> {
                val v = ItemBlankBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = LoadMoreHolder(v.root)
            }

            // Types 5 and 9 are treated exactly like 4 and 8: a blank layout with no data bound.
            5, 9 -> {
                val v = ItemBlankBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = LoadMoreHolder(v.root)
            }

            // Type 2 is the only type that yields an ActivityHolder.
            2 -> {
                val v = ItemFeedActivityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = ActivityHolder(v)
            }

            // Type 6 gets a PreachHolder, which neither bind overload handles, so the layout shows
            // as inflated.
            6 -> {
                val v = ItemFeedPreachBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = PreachHolder(v)
            }

            // Four types share the book layout. The type is passed into BookHolder because bind
            // and initOnClick pick their branch from it: 7 and 10 alike, then 3, then 1.
            1, 3, 10, 7 -> {
                val v = ItemFeedBookBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = BookHolder(v, i)
            }

            else -> {
                // Every other type gets the load-more layout, also in a LoadMoreHolder that is
                // never bound.
                val v = ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = LoadMoreHolder(v.root)
            }
        }

        return holder
    }

    /**
     * Receives the payloads of partial updates such as notifyItemChanged(position, "Like"). Each
     * holder is fully rebound first. A "Like" payload then writes the like counter and icon again
     * from the current item, so the row ends in the same state either way.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int, payloads: MutableList<Any?>) {
        // Click listeners are set before bind and the lifecycle observer after it. All three steps
        // run on every bind, including payload-only updates.
        if (holder is BookHolder) {
            holder.initOnClick(onClickListener)
            // getData() comes from the base adapter. The cast throws ClassCastException if the
            // item at i is not a Data, so only Data items may sit at positions whose type maps to
            // these holders.
            holder.bind(getData()[i] as Data)
            holder.bindLifecycleOwner(owner)

            // A payload update still rebuilds the whole card above; the loop only re-applies the
            // like state on top of it.
            if (payloads.isNotEmpty()) {
                for (payload in payloads) {
                    // Payloads are compared by equality, so only the exact string "Like" triggers
                    // this. Any other payload is ignored after the full bind.
                    if (payload == "Like") {
                        val data: Data = getData()[i] as Data
                        // A liked item shows label_like with its count and the primary icon.
                        // Otherwise the 'your like' label and tvTitik4FeedBook are hidden and the
                        // icon turns black. The count then shows only when totalLike is non-null.
                        if (data.hasLike == true) {
                            holder.vItemFeedBookBinding.tvTotalLikeFeedBook.text =
                                holder.vItemFeedBookBinding.root.context.getString(
                                    R.string.label_like,
                                    data.totalLike.toString()
                                )
                            holder.vItemFeedBookBinding.ivLikeFeedBook.setImageResource(R.drawable.ic_moco_like_primary)
                        } else {
                            holder.vItemFeedBookBinding.tvYourLikeFeedBook.visibility = View.GONE
                            holder.vItemFeedBookBinding.tvTitik4FeedBook.visibility = View.GONE
                            holder.vItemFeedBookBinding.ivLikeFeedBook.setImageResource(R.drawable.ic_moco_like_black)
                            if (data.totalLike == null) {
                                holder.vItemFeedBookBinding.tvTotalLikeFeedBook.visibility = View.GONE
                            } else {
                                holder.vItemFeedBookBinding.tvTotalLikeFeedBook.text =
                                    holder.vItemFeedBookBinding.root.context.getString(
                                        R.string.label_like,
                                        data.totalLike.toString()
                                    )
                            }
                        }
                    }
                }
            } else {
                // With no payloads the base implementation runs. In RecyclerView.Adapter that
                // forwards to the two-argument overload below, so the row is bound a second time
                // unless BaseRecyclerAdapter changes that.
                super.onBindViewHolder(holder, i, payloads)
            }
        }

        // Audio rows use the same payload handling as book rows. In the un-liked case only
        // tvYourLikeFeedAudio is hidden; no separator view is touched.
        if (holder is AudioHolder) {
            holder.initOnClick(onClickListener)
            holder.bind(getData()[i] as Data)
            holder.bindLifecycleOwner(owner)

            if (payloads.isNotEmpty()) {
                for (payload in payloads) {
                    if (payload == "Like") {
                        val data: Data = getData()[i] as Data
                        if (data.hasLike == true) {
                            holder.vItemFeedAudioBinding.tvTotalLikeFeedAudio.text =
                                holder.vItemFeedAudioBinding.root.context.getString(
                                    R.string.label_like,
                                    data.totalLike.toString()
                                )
                            holder.vItemFeedAudioBinding.ivLikeFeedAudio.setImageResource(R.drawable.ic_moco_like_primary)
                        } else {
                            holder.vItemFeedAudioBinding.tvYourLikeFeedAudio.visibility = View.GONE
                            holder.vItemFeedAudioBinding.ivLikeFeedAudio.setImageResource(R.drawable.ic_moco_like_black)
                            if (data.totalLike == null) {
                                holder.vItemFeedAudioBinding.tvTotalLikeFeedAudio.visibility = View.GONE
                            } else {
                                holder.vItemFeedAudioBinding.tvTotalLikeFeedAudio.text =
                                    holder.vItemFeedAudioBinding.root.context.getString(
                                        R.string.label_like,
                                        data.totalLike.toString()
                                    )
                            }
                        }
                    }
                }
            } else {
                super.onBindViewHolder(holder, i, payloads)
            }
        }

        // Video rows mirror the audio branch field for field, using the video binding.
        if (holder is VideoHolder) {
            holder.initOnClick(onClickListener)
            holder.bind(getData()[i] as Data)
            holder.bindLifecycleOwner(owner)

            if (payloads.isNotEmpty()) {
                for (payload in payloads) {
                    if (payload == "Like") {
                        val data: Data = getData()[i] as Data
                        if (data.hasLike == true) {
                            holder.vItemFeedVideoBinding.tvTotalLikeFeedVideo.text =
                                holder.vItemFeedVideoBinding.root.context.getString(
                                    R.string.label_like,
                                    data.totalLike.toString()
                                )
                            holder.vItemFeedVideoBinding.ivLikeFeedVideo.setImageResource(R.drawable.ic_moco_like_primary)
                        } else {
                            holder.vItemFeedVideoBinding.tvYourLikeFeedVideo.visibility = View.GONE
                            holder.vItemFeedVideoBinding.ivLikeFeedVideo.setImageResource(R.drawable.ic_moco_like_black)
                            if (data.totalLike == null) {
                                holder.vItemFeedVideoBinding.tvTotalLikeFeedVideo.visibility = View.GONE
                            } else {
                                holder.vItemFeedVideoBinding.tvTotalLikeFeedVideo.text =
                                    holder.vItemFeedVideoBinding.root.context.getString(
                                        R.string.label_like,
                                        data.totalLike.toString()
                                    )
                            }
                        }
                    }
                }
            } else {
                super.onBindViewHolder(holder, i, payloads)
            }
        }

        // Activity rows have no payload branch. A "Like" payload only leads to the full rebind,
        // which already redraws the like state.
        if (holder is ActivityHolder) {
            holder.initOnClick(onClickListener)
            holder.bind(getData()[i] as Data)
            holder.bindLifecycleOwner(owner)
        }
    }

    /**
     * The plain bind path. Every holder type that carries data gets its click listeners, its
     * content and its lifecycle observer, in the same order as above. PreachHolder and
     * LoadMoreHolder are left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is BookHolder) {
            holder.initOnClick(onClickListener)
            holder.bind(getData()[i] as Data)
            holder.bindLifecycleOwner(owner)
        }

        if (holder is AudioHolder) {
            holder.initOnClick(onClickListener)
            holder.bind(getData()[i] as Data)
            holder.bindLifecycleOwner(owner)
        }

        if (holder is VideoHolder) {
            holder.initOnClick(onClickListener)
            holder.bind(getData()[i] as Data)
            holder.bindLifecycleOwner(owner)
        }

        if (holder is ActivityHolder) {
            holder.initOnClick(onClickListener)
            holder.bind(getData()[i] as Data)
            holder.bindLifecycleOwner(owner)
        }
    }

    /**
     * One holder serves four view types. The stored viewType picks which Data fields fill the
     * shared layout and which action code the card tap sends. Rows are recycled between items of
     * the same type, which is why the share block sets visibility in both of its branches.
     */
    class BookHolder(
        private val itemFeedBookBinding: ItemFeedBookBinding,
        private val viewType: Int,
    ) : RecyclerView.ViewHolder(itemFeedBookBinding.root) {

        /**
         * Public alias of the private binding, so the adapter's payload branch can update the like
         * views without calling bind.
         */
        val vItemFeedBookBinding = itemFeedBookBinding
        /**
         * Guards bindLifecycleOwner. bind runs for every item the holder shows, and without this
         * flag each rebind would add another observer to the owner.
         */
        private var observerAdded = false

        /**
         * Registers at most one observer per holder. On ON_DESTROY the observer clears the
         * information WebView's cache, including disk files, and its history. It then destroys the
         * WebView and unregisters itself, so the owner's lifecycle drops it afterwards.
         */
        fun bindLifecycleOwner(owner: LifecycleOwner) {
            if (observerAdded) return
            observerAdded = true
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            itemFeedBookBinding.tvInformationFeedBook.run {
                                clearCache(true)
                                clearHistory()
                                destroy()
                            }
                            // Removing the observer from inside its own callback is allowed by the
                            // lifecycle registry. The captured owner is the one whose lifecycle
                            // dispatched the event.
                            owner.lifecycle.removeObserver(this)
                        }

                        else -> {}
                    }
                }
            }
            // If the owner is already past CREATED, the registry replays the earlier up events to
            // this new observer. Only ON_DESTROY has an effect, so that replay does nothing.
            owner.lifecycle.addObserver(observer)
        }

        /**
         * Fills the card in a fixed order: like counter, comment counter, share text, avatar, then
         * the fields that depend on viewType. The lint suppression covers the javaScriptEnabled
         * settings in the type 3 and type 1 branches.
         */
        @SuppressLint("SetJavaScriptEnabled")
        fun bind(item: Data) {
            // Example: hasLike true with totalLike 12 shows label_like formatted with "12" and the
            // primary icon. hasLike false or null with totalLike 12 shows the same text with the
            // black icon. hasLike false with totalLike null hides the counter.
            if (item.hasLike == true) {
                itemFeedBookBinding.tvTotalLikeFeedBook.text =
                    itemFeedBookBinding.root.context.getString(
                        R.string.label_like,
                        item.totalLike.toString()
                    )
                itemFeedBookBinding.ivLikeFeedBook.setImageResource(R.drawable.ic_moco_like_primary)
            } else {
                itemFeedBookBinding.tvYourLikeFeedBook.visibility = View.GONE
                itemFeedBookBinding.tvTitik4FeedBook.visibility = View.GONE
                itemFeedBookBinding.ivLikeFeedBook.setImageResource(R.drawable.ic_moco_like_black)
                if (item.totalLike == null) {
                    itemFeedBookBinding.tvTotalLikeFeedBook.visibility = View.GONE
                } else {
                    itemFeedBookBinding.tvTotalLikeFeedBook.text =
                        itemFeedBookBinding.root.context.getString(
                            R.string.label_like,
                            item.totalLike.toString()
                        )
                }
            }

            if (item.hasComment == true) {
                itemFeedBookBinding.tvShowCommentFeedBook.text =
                    itemFeedBookBinding.root.context.getString(
                        R.string.label_comment_1,
                        item.totalComment.toString()
                    )
            } else {
                // When hasComment is not true, a null totalComment hides the counter. A non-null
                // count still shows it; for example, totalComment 0 shows label_comment_1 with
                // "0".
                if (item.totalComment == null) {
                    itemFeedBookBinding.tvShowCommentFeedBook.visibility = View.GONE
                    itemFeedBookBinding.tvShowCommentFeedBook.visibility = View.GONE
                } else {
                    itemFeedBookBinding.tvShowCommentFeedBook.text =
                        itemFeedBookBinding.root.context.getString(
                            R.string.label_comment_1,
                            item.totalComment.toString()
                        )
                }
            }

            // A null shareLink hides the share text and its separator. Otherwise both are made
            // VISIBLE again, which matters when this holder hid them for an earlier item, and the
            // link is formatted through label_share_link.
            if (item.shareLink == null) {
                itemFeedBookBinding.tvTitik2FeedBook.visibility = View.GONE
                itemFeedBookBinding.tvTotalShareFeedBook.visibility = View.GONE
            } else {
                itemFeedBookBinding.tvTitik2FeedBook.visibility = View.VISIBLE
                itemFeedBookBinding.tvTotalShareFeedBook.visibility = View.VISIBLE
                itemFeedBookBinding.tvTotalShareFeedBook.text =
                    itemFeedBookBinding.root.context.getString(
                        R.string.label_share_link,
                        item.shareLink.toString()
                    )
            }

            // Senders of type "SCHOOL" are shown with their logo and every other senderType with
            // the personal avatar. A null sender gives a null URL, and loadAvatar also receives
            // the possibly null name.
            val urlAvatar: String? = if (item.senderType == "SCHOOL") {
                item.sender?.logoUrl
            } else {
                item.sender?.avatarUrl
            }
            loadAvatar(urlAvatar, itemFeedBookBinding.civAvatarFeedBook, item.sender?.name)

            // Types 7 and 10 read everything from item.book and hide the WebView, so no HTML is
            // built for them.
            if (viewType == 7 || viewType == 10) {
                loadImage(
                    itemFeedBookBinding.root.context,
                    item.book?.coverUrl,
                    itemFeedBookBinding.ivCoverFeedBook,
                    R.drawable.ic_moco_placeholder_book,
                    itemFeedBookBinding.progressFeedBook.progressCoverSmall,
                )

                itemFeedBookBinding.tvInformationFeedBook.visibility = View.GONE
                itemFeedBookBinding.tvNameFeedBook.text =
                    item.sender?.name ?: itemFeedBookBinding.root.context.getString(R.string.label_no_name)
                itemFeedBookBinding.tvTitleFeedBook.text = item.book?.bookTitle
                itemFeedBookBinding.tvActivityFeedBook.text = item.message
                // createdAt must be non-null for every book type. A null value throws
                // NullPointerException here and aborts the rest of the bind.
                itemFeedBookBinding.tvTimeStampFeedBook.text = convertTimeAgoTimeline(item.createdAt!!)
                itemFeedBookBinding.tvAuthorFeedBook.text = item.book?.authors

                // A missing average rating resets the RatingBar to 0 and shows
                // label_default_rating, so a reused row never keeps the previous book's stars.
                if (item.book?.avgRating != null) {
                    itemFeedBookBinding.ratingFeedBook.rating = item.book?.avgRating!!
                    itemFeedBookBinding.tvRatingFeedBook.text = item.book?.avgRating.toString()
                } else {
                    itemFeedBookBinding.ratingFeedBook.rating = 0F
                    itemFeedBookBinding.tvRatingFeedBook.text =
                        itemFeedBookBinding.root.context.getString(R.string.label_default_rating)
                }
            } else if (viewType == 3) {
                // Type 3 takes cover, title, authors and rating from the review's nested book
                // instead of item.book. The WebView text comes from the review's ratingComment.
                loadImage(
                    itemFeedBookBinding.root.context,
                    item.review?.book?.coverUrl,
                    itemFeedBookBinding.ivCoverFeedBook,
                    R.drawable.ic_moco_placeholder_book,
                    itemFeedBookBinding.progressFeedBook.progressCoverSmall,
                )

                // A null comment becomes an empty string, which then goes through the same
                // escaping and read-more steps as any other text.
                val feedRaw = item.review?.ratingComment ?: ""
                val feedCleanFront = feedRaw.replaceFirst("\\s++$", "")
                // Escaping happens before the read-more helper adds its own markup, so only the
                // user's text is turned into entities. trimEnd then drops trailing whitespace,
                // including newlines.
                val feedReplace = htmlText(feedCleanFront)
                val feedCleanEnd = feedReplace.trimEnd()

                val more = itemFeedBookBinding.root.context.resources.getString(R.string.label_view_more)
                // This branch passes 100 to implementReadMoreHTML where the other cards pass 150,
                // together with the localized label_view_more text.
                val information = implementReadMoreHTML(feedCleanEnd, 100, more)
                itemFeedBookBinding.tvInformationFeedBook.run {
                    // Every row shares the companion's single client, so link taps from any row
                    // are handled the same way.
                    webViewClient = webViewClientImpl
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    // With LOAD_NO_CACHE, resources referenced by the HTML are fetched from the
                    // network rather than from the cache.
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.renderPriority = WebSettings.RenderPriority.HIGH
                    // JavaScript and mixed content are switched on with each bind. These settings
                    // stay on the reused WebView for every later item it shows.
                    settings.javaScriptEnabled = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    isVerticalScrollBarEnabled = false
                    // loadData replaces whatever the WebView showed for the holder's previous
                    // item.
                    loadData(information, "text/html", "UTF-8")
                }

                itemFeedBookBinding.tvNameFeedBook.text =
                    item.sender?.name ?: itemFeedBookBinding.root.context.getString(R.string.label_no_name)
                itemFeedBookBinding.tvTitleFeedBook.text = item.review?.book?.bookTitle
                // tvActivityFeedBook gets item.message here, as it does for types 7 and 10, while
                // the review text goes to the WebView.
                itemFeedBookBinding.tvActivityFeedBook.text = item.message
                itemFeedBookBinding.tvTimeStampFeedBook.text = convertTimeAgoTimeline(item.createdAt!!)
                itemFeedBookBinding.tvAuthorFeedBook.text = item.review?.book?.authors

                if (item.review?.book?.avgRating != null) {
                    itemFeedBookBinding.ratingFeedBook.rating = item.review?.book?.avgRating!!
                    itemFeedBookBinding.tvRatingFeedBook.text = item.review?.book?.avgRating.toString()
                } else {
                    itemFeedBookBinding.ratingFeedBook.rating = 0F
                    itemFeedBookBinding.tvRatingFeedBook.text =
                        itemFeedBookBinding.root.context.getString(R.string.label_default_rating)
                }
            } else if (viewType == 1) {
                // Builds a comma-separated recipient list. Each non-empty name is appended as ",
                // name" and the first two characters are cut afterwards. Example: targets named
                // "A", "" and "B" give ", A, B", which is shown as "A, B".
                var receiver = ""
                // A null or empty target list hides the receiver line. The else branch makes it
                // visible as soon as a usable name is found.
                if (item.recommendationTarget == null || item.recommendationTarget!!.isEmpty()) {
                    itemFeedBookBinding.tvReceiverFeedBook.visibility = View.GONE
                } else {
                    for (data in item.recommendationTarget!!) {
                        if (!data.name.isNullOrEmpty()) {
                            itemFeedBookBinding.tvReceiverFeedBook.visibility = View.VISIBLE
                            receiver += ", ${data.name}"
                        }
                    }
                }

                if (receiver.isNotEmpty()) {
                    // substring(2) strips the leading ", " of the first entry. The text is not set
                    // when no name was usable.
                    itemFeedBookBinding.tvReceiverFeedBook.text = receiver.substring(2, receiver.length)
                }

                loadImage(
                    itemFeedBookBinding.root.context,
                    item.book?.coverUrl,
                    itemFeedBookBinding.ivCoverFeedBook,
                    R.drawable.ic_moco_placeholder_book,
                    itemFeedBookBinding.progressFeedBook.progressCoverSmall,
                )

                itemFeedBookBinding.tvNameFeedBook.text =
                    item.sender?.name ?: itemFeedBookBinding.root.context.getString(R.string.label_no_name)
                itemFeedBookBinding.tvTitleFeedBook.text = item.book?.bookTitle
                // Type 1 shows the fixed label_recommend_book caption, and item.message goes into
                // the WebView below instead.
                itemFeedBookBinding.tvActivityFeedBook.text =
                    itemFeedBookBinding.root.context.getString(R.string.label_recommend_book)
                itemFeedBookBinding.tvInformationFeedBook.visibility = View.VISIBLE

                val feedRaw = item.message ?: ""
                val feedCleanFront = feedRaw.replaceFirst("\\s++$", "")
                val feedReplace = htmlText(feedCleanFront)
                val feedCleanEnd = feedReplace.trimEnd()
                // Unlike the review text, the message is wrapped in a paragraph before the
                // read-more helper sees it, and 150 is passed as its limit.
                val body = "<p>$feedCleanEnd</p>"

                val more = itemFeedBookBinding.root.context.resources.getString(R.string.label_view_more)
                val information = implementReadMoreHTML(body, 150, more)
                itemFeedBookBinding.tvInformationFeedBook.run {
                    webViewClient = webViewClientImpl
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.renderPriority = WebSettings.RenderPriority.HIGH
                    settings.javaScriptEnabled = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    isVerticalScrollBarEnabled = false
                    loadData(information, "text/html", "UTF-8")
                }

                itemFeedBookBinding.tvTimeStampFeedBook.text = convertTimeAgoTimeline(item.createdAt!!)
                itemFeedBookBinding.tvAuthorFeedBook.text = item.book?.authors

                if (item.book?.avgRating != null) {
                    itemFeedBookBinding.ratingFeedBook.rating = item.book?.avgRating!!
                    itemFeedBookBinding.tvRatingFeedBook.text = item.book?.avgRating.toString()
                } else {
                    itemFeedBookBinding.ratingFeedBook.rating = 0F
                    itemFeedBookBinding.tvRatingFeedBook.text =
                        itemFeedBookBinding.root.context.getString(R.string.label_default_rating)
                }
            }
        }

        /**
         * Called on every bind. setOnClickListener replaces the previous listener on each view, so
         * rebinding never stacks handlers. Each lambda reads bindingAdapterPosition at tap time,
         * so it reports the row's current position, or RecyclerView.NO_POSITION (-1) when the row
         * is no longer tied to one.
         */
        fun initOnClick(onClickListener: OnClickListener) {
            // the second argument tells the listener which action was clicked
            itemFeedBookBinding.ivLikeFeedBook.setOnClickListener {
                // Code 1 is the like action in every holder of this adapter. Codes 15 and 16 below
                // are likewise shared by all cards for the avatar and the name.
                onClickListener.onClick(bindingAdapterPosition, 1)
            }

            // The comment counter sends 3 and the comment icon sends 2. Each other card uses its
            // own pair of codes for these two views.
            itemFeedBookBinding.tvShowCommentFeedBook.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 3)
            }

            itemFeedBookBinding.ivCommentFeedBook.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 2)
            }

            itemFeedBookBinding.civAvatarFeedBook.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 15)
            }

            itemFeedBookBinding.tvNameFeedBook.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 16)
            }

            // Only the card-wide tap depends on the type: 12 for types 7 and 10, 11 for type 3 and
            // 10 for type 1.
            if (viewType == 7 || viewType == 10) {
                itemFeedBookBinding.vFeedBook.setOnClickListener {
                    onClickListener.onClick(bindingAdapterPosition, 12)
                }
            } else if (viewType == 3) {
                itemFeedBookBinding.vFeedBook.setOnClickListener {
                    onClickListener.onClick(bindingAdapterPosition, 11)
                }
            } else if (viewType == 1) {
                itemFeedBookBinding.vFeedBook.setOnClickListener {
                    onClickListener.onClick(bindingAdapterPosition, 10)
                }
            }
        }
    }

    /**
     * Same structure as BookHolder for audio items. viewType 5 or 9 selects how the receiver line
     * and text fields are handled.
     */
    class AudioHolder(
        private val itemFeedAudioBinding: ItemFeedAudioBinding,
        private val viewType: Int,
    ) : RecyclerView.ViewHolder(itemFeedAudioBinding.root) {

        /**
         * Exposed so the adapter's "Like" payload branch can reach the like views.
         */
        val vItemFeedAudioBinding = itemFeedAudioBinding

        /**
         * Registers an observer that, on ON_DESTROY, clears and destroys tvInformationFeedAudio
         * and then removes itself from the owner's lifecycle.
         */
        fun bindLifecycleOwner(owner: LifecycleOwner) {
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            itemFeedAudioBinding.tvInformationFeedAudio.run {
                                clearCache(true)
                                clearHistory()
                                destroy()
                            }
                            owner.lifecycle.removeObserver(this)
                        }

                        else -> {}
                    }
                }
            }
            owner.lifecycle.addObserver(observer)
        }

        /**
         * Fills the message WebView, the like and comment counters, the share text, the thumbnail
         * and the avatar for both types. After that come the receiver line and the text fields
         * that only type 9 writes.
         */
        @SuppressLint("SetJavaScriptEnabled")
        fun bind(item: Data) {
            // A null message hides the WebView and skips all of the HTML work.
            if (item.message != null) {
                val feedRaw = item.message ?: ""
                val feedCleanFront = feedRaw.replaceFirst("\\s++$", "")
                val feedReplace = htmlText(feedCleanFront)
                val feedCleanEnd = feedReplace.trimEnd()

                val more = itemFeedAudioBinding.root.context.resources.getString(R.string.label_view_more)
                // The message gets the same escaping and trimming as the book texts, and 150 is
                // passed to the read-more helper.
                val information = implementReadMoreHTML(feedCleanEnd, 150, more)
                itemFeedAudioBinding.tvInformationFeedAudio.run {
                    webViewClient = webViewClientImpl
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.renderPriority = WebSettings.RenderPriority.HIGH
                    settings.javaScriptEnabled = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    isVerticalScrollBarEnabled = false
                    loadData(information, "text/html", "UTF-8")
                }
            } else {
                itemFeedAudioBinding.tvInformationFeedAudio.visibility = View.GONE
            }

            // Same like rules as BookHolder, except that no separator view is hidden in the
            // un-liked branch.
            if (item.hasLike == true) {
                itemFeedAudioBinding.tvTotalLikeFeedAudio.text =
                    itemFeedAudioBinding.root.context.getString(R.string.label_like, item.totalLike.toString())
                itemFeedAudioBinding.ivLikeFeedAudio.setImageResource(R.drawable.ic_moco_like_primary)
            } else {
                itemFeedAudioBinding.tvYourLikeFeedAudio.visibility = View.GONE
                itemFeedAudioBinding.ivLikeFeedAudio.setImageResource(R.drawable.ic_moco_like_black)
                if (item.totalLike == null) {
                    itemFeedAudioBinding.tvTotalLikeFeedAudio.visibility = View.GONE
                } else {
                    itemFeedAudioBinding.tvTotalLikeFeedAudio.text =
                        itemFeedAudioBinding.root.context.getString(
                            R.string.label_like,
                            item.totalLike.toString()
                        )
                }
            }

            if (item.hasComment == true) {
                itemFeedAudioBinding.tvShowCommentFeedAudio.text =
                    itemFeedAudioBinding.root.context.getString(
                        R.string.label_comment_1,
                        item.totalComment.toString()
                    )
            } else {
                // The counter is hidden first and shown again only when a count exists. Example:
                // hasComment false with totalComment 3 ends VISIBLE with label_comment_1 of "3".
                // With a null count it ends GONE, together with tvTitik2FeedAudio.
                itemFeedAudioBinding.tvShowCommentFeedAudio.visibility = View.GONE
                if (item.totalComment == null) {
                    itemFeedAudioBinding.tvTitik2FeedAudio.visibility = View.GONE
                    itemFeedAudioBinding.tvShowCommentFeedAudio.visibility = View.GONE
                } else {
                    itemFeedAudioBinding.tvShowCommentFeedAudio.visibility = View.VISIBLE
                    itemFeedAudioBinding.tvShowCommentFeedAudio.text =
                        itemFeedAudioBinding.root.context.getString(
                            R.string.label_comment_1,
                            item.totalComment.toString()
                        )
                }
            }

            // tvTitik2FeedAudio is also set by the comment block above. This share block runs
            // later, so its choice wins: a non-null shareLink shows the view even when the comment
            // counter was hidden.
            if (item.shareLink == null) {
                itemFeedAudioBinding.tvTitik2FeedAudio.visibility = View.GONE
                itemFeedAudioBinding.tvTotalShareFeedAudio.visibility = View.GONE
            } else {
                itemFeedAudioBinding.tvTitik2FeedAudio.visibility = View.VISIBLE
                itemFeedAudioBinding.tvTotalShareFeedAudio.visibility = View.VISIBLE
                itemFeedAudioBinding.tvTotalShareFeedAudio.text =
                    itemFeedAudioBinding.root.context.getString(R.string.label_share_link, item.shareLink)
            }

            // The cover comes from the multimedia thumbnail URL. The audio placeholder drawable
            // and the medium progress view are passed along to loadImage.
            loadImage(
                itemFeedAudioBinding.root.context,
                item.multimedia?.mediaThumbnailUrl,
                itemFeedAudioBinding.ivCoverFeedAudio,
                R.drawable.ic_moco_placeholder_audio,
                itemFeedAudioBinding.progressFeedAudio.progressCoverMedium,
            )

            val urlAvatar: String? = if (item.senderType == "SCHOOL") {
                item.sender?.logoUrl
            } else {
                item.sender?.avatarUrl
            }
            loadAvatar(urlAvatar, itemFeedAudioBinding.civAvatarFeedAudio, item.sender?.name)

            // Type 5 hides the receiver line. It writes none of the name, title, duration, caption
            // or timestamp fields in this method.
            if (viewType == 5) {
                itemFeedAudioBinding.tvReceiverFeedAudio.visibility = View.GONE
            } else if (viewType == 9) {
                // Every target's name is appended as ", name" and the leading ", " is cut below.
                // Example: targets "A" and "B" build ", A, B", which is shown as "A, B".
                var receiver = ""
                if (item.recommendationTarget != null) {
                    for (data in item.recommendationTarget!!) {
                        receiver += ", ${data.name}"
                    }
                }

                // The receiver line is made visible only when at least one target was appended.
                if (receiver.isNotEmpty()) {
                    itemFeedAudioBinding.tvReceiverFeedAudio.text = receiver.substring(2, receiver.length)
                    itemFeedAudioBinding.tvReceiverFeedAudio.visibility = View.VISIBLE
                }

                itemFeedAudioBinding.tvNameFeedAudio.text =
                    item.sender?.name ?: itemFeedAudioBinding.root.context.getString(R.string.label_no_name)
                itemFeedAudioBinding.tvTitleFeedAudio.text = item.multimedia?.mediaTitle
                // A missing duration is passed to secondsToTime as 0.
                itemFeedAudioBinding.tvTimeFeedAudio.text = secondsToTime(item.multimedia?.mediaDuration ?: 0)
                itemFeedAudioBinding.tvActivityFeedAudio.text =
                    itemFeedAudioBinding.root.context.getString(R.string.label_recommend_audio)
                itemFeedAudioBinding.tvTimeStampFeedAudio.text = convertTimeAgoTimeline(item.createdAt!!)
                itemFeedAudioBinding.tvAuthorFeedAudio.visibility = View.GONE
            }
        }

        /**
         * Same listener scheme as BookHolder. Codes 4 and 5 mark the comment icon and counter, and
         * the card tap always sends 13, whatever the type.
         */
        fun initOnClick(onClickListener: OnClickListener) {
            itemFeedAudioBinding.ivLikeFeedAudio.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 1)
            }

            itemFeedAudioBinding.tvShowCommentFeedAudio.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 5)
            }

            itemFeedAudioBinding.ivCommentFeedAudio.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 4)
            }
            itemFeedAudioBinding.vFeedAudio.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 13)
            }

            itemFeedAudioBinding.civAvatarFeedAudio.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 15)
            }

            itemFeedAudioBinding.tvNameFeedAudio.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 16)
            }
        }
    }

    /**
     * Video counterpart of AudioHolder. viewType 4 or 8 selects the receiver handling, and this
     * card leaves the author line as the layout has it.
     */
    class VideoHolder(
        private val itemFeedVideoBinding: ItemFeedVideoBinding,
        private val viewType: Int,
    ) : RecyclerView.ViewHolder(itemFeedVideoBinding.root) {

        val vItemFeedVideoBinding = itemFeedVideoBinding

        /**
         * Same teardown as in AudioHolder, applied to tvInformationFeedVideo.
         */
        fun bindLifecycleOwner(owner: LifecycleOwner) {
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            itemFeedVideoBinding.tvInformationFeedVideo.run {
                                clearCache(true)
                                clearHistory()
                                destroy()
                            }
                            owner.lifecycle.removeObserver(this)
                        }

                        else -> {}
                    }
                }
            }
            owner.lifecycle.addObserver(observer)
        }

        /**
         * Follows the same order as AudioHolder.bind, using the video placeholder and
         * label_recommend_video.
         */
        @SuppressLint("SetJavaScriptEnabled")
        fun bind(item: Data) {
            if (item.message != null) {
                val feedRaw = item.message ?: ""
                val feedCleanFront = feedRaw.replaceFirst("\\s++$", "")
                val feedReplace = htmlText(feedCleanFront)
                val feedCleanEnd = feedReplace.trimEnd()

                val more = itemFeedVideoBinding.root.context.resources.getString(R.string.label_view_more)
                val information = implementReadMoreHTML(feedCleanEnd, 150, more)
                itemFeedVideoBinding.tvInformationFeedVideo.run {
                    webViewClient = webViewClientImpl
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.renderPriority = WebSettings.RenderPriority.HIGH
                    settings.javaScriptEnabled = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    isVerticalScrollBarEnabled = false
                    loadData(information, "text/html", "UTF-8")
                }
            } else {
                itemFeedVideoBinding.tvInformationFeedVideo.visibility = View.GONE
            }

            if (item.hasLike == true) {
                itemFeedVideoBinding.tvTotalLikeFeedVideo.text =
                    itemFeedVideoBinding.root.context.getString(R.string.label_like, item.totalLike.toString())
                itemFeedVideoBinding.ivLikeFeedVideo.setImageResource(R.drawable.ic_moco_like_primary)
            } else {
                itemFeedVideoBinding.tvYourLikeFeedVideo.visibility = View.GONE
                itemFeedVideoBinding.ivLikeFeedVideo.setImageResource(R.drawable.ic_moco_like_black)
                if (item.totalLike == null) {
                    itemFeedVideoBinding.tvTotalLikeFeedVideo.visibility = View.GONE
                } else {
                    itemFeedVideoBinding.tvTotalLikeFeedVideo.text =
                        itemFeedVideoBinding.root.context.getString(
                            R.string.label_like,
                            item.totalLike.toString()
                        )
                }
            }

            if (item.hasComment == true) {
                itemFeedVideoBinding.tvShowCommentFeedVideo.text =
                    itemFeedVideoBinding.root.context.getString(
                        R.string.label_comment_1,
                        item.totalComment.toString()
                    )
            } else {
                // In the un-commented branch tvYourCommentFeedVideo is always hidden.
                // tvTitik1FeedVideo and the counter are hidden only when no count exists.
                itemFeedVideoBinding.tvYourCommentFeedVideo.visibility = View.GONE
                if (item.totalComment == null) {
                    itemFeedVideoBinding.tvTitik1FeedVideo.visibility = View.GONE
                    itemFeedVideoBinding.tvShowCommentFeedVideo.visibility = View.GONE
                } else {
                    itemFeedVideoBinding.tvShowCommentFeedVideo.text =
                        itemFeedVideoBinding.root.context.getString(
                            R.string.label_comment_1,
                            item.totalComment.toString()
                        )
                }
            }

            // The share text follows the same rule as on the other cards, and tvTitik2FeedVideo is
            // toggled with it.
            if (item.shareLink == null) {
                itemFeedVideoBinding.tvTitik2FeedVideo.visibility = View.GONE
                itemFeedVideoBinding.tvTotalShareFeedVideo.visibility = View.GONE
            } else {
                itemFeedVideoBinding.tvTitik2FeedVideo.visibility = View.VISIBLE
                itemFeedVideoBinding.tvTotalShareFeedVideo.visibility = View.VISIBLE
                itemFeedVideoBinding.tvTotalShareFeedVideo.text =
                    itemFeedVideoBinding.root.context.getString(R.string.label_share_link, item.shareLink)
            }

            loadImage(
                itemFeedVideoBinding.root.context,
                item.multimedia?.mediaThumbnailUrl,
                itemFeedVideoBinding.ivCoverFeedVideo,
                R.drawable.ic_moco_placeholder_video,
                itemFeedVideoBinding.progressFeedVideo.progressCoverMedium,
            )

            val urlAvatar: String? = if (item.senderType == "SCHOOL") {
                item.sender?.logoUrl
            } else {
                item.sender?.avatarUrl
            }
            loadAvatar(urlAvatar, itemFeedVideoBinding.civAvatarFeedVideo, item.sender?.name)

            // Type 4 only hides the receiver line. Type 8 also writes the name, title, duration,
            // caption and timestamp.
            if (viewType == 4) {
                itemFeedVideoBinding.tvReceiverFeedVideo.visibility = View.GONE
            } else if (viewType == 8) {
                // Recipients are joined exactly as in AudioHolder, with the leading ", " removed.
                var receiver = ""
                if (item.recommendationTarget != null) {
                    for (data in item.recommendationTarget!!) {
                        receiver += ", ${data.name}"
                    }
                }

                if (receiver.isNotEmpty()) {
                    itemFeedVideoBinding.tvReceiverFeedVideo.text = receiver.substring(2, receiver.length)
                    itemFeedVideoBinding.tvReceiverFeedVideo.visibility = View.VISIBLE
                }

                itemFeedVideoBinding.tvNameFeedVideo.text =
                    item.sender?.name ?: itemFeedVideoBinding.root.context.getString(R.string.label_no_name)
                itemFeedVideoBinding.tvTitleFeedVideo.text = item.multimedia?.mediaTitle
                itemFeedVideoBinding.tvTimeFeedVideo.text = secondsToTime(item.multimedia?.mediaDuration ?: 0)
                itemFeedVideoBinding.tvActivityFeedVideo.text =
                    itemFeedVideoBinding.root.context.getString(R.string.label_recommend_video)
                // As in the other branches, createdAt must not be null for type 8.
                itemFeedVideoBinding.tvTimeStampFeedVideo.text = convertTimeAgoTimeline(item.createdAt!!)
            }
        }

        /**
         * Video codes are 1 like, 6 comment icon, 7 comment counter, 14 card, 15 avatar and 16
         * name. The distinct comment codes let the listener tell a video's comment taps apart from
         * those of other cards.
         */
        fun initOnClick(onClickListener: OnClickListener) {
            itemFeedVideoBinding.ivLikeFeedVideo.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 1)
            }

            itemFeedVideoBinding.tvShowCommentFeedVideo.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 7)
            }

            itemFeedVideoBinding.ivCommentFeedVideo.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 6)
            }

            itemFeedVideoBinding.vFeedVideo.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 14)
            }

            itemFeedVideoBinding.civAvatarFeedVideo.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 15)
            }

            itemFeedVideoBinding.tvNameFeedVideo.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 16)
            }
        }
    }

    /**
     * Holds the preach layout only. Neither bind overload has a branch for it, so the row shows
     * whatever the layout itself declares.
     */
    class PreachHolder(private val itemFeedPreachBinding: ItemFeedPreachBinding) :
        RecyclerView.ViewHolder(itemFeedPreachBinding.root)

    /**
     * Card for type 2: a post with optional HTML text and an optional zoomable image. Like
     * BookHolder, it guards its lifecycle observer with a flag.
     */
    class ActivityHolder(private val itemFeedActivityBinding: ItemFeedActivityBinding) :
        RecyclerView.ViewHolder(itemFeedActivityBinding.root) {

        /**
         * Set on the first bindLifecycleOwner call and never reset, so a holder registers one
         * observer no matter how often it is rebound.
         */
        private var observerAdded = false

        /**
         * On ON_DESTROY the observer clears and destroys tvInformationFeedActivity and unregisters
         * itself, as in BookHolder.
         */
        fun bindLifecycleOwner(owner: LifecycleOwner) {
            if (observerAdded) return
            observerAdded = true
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            itemFeedActivityBinding.tvInformationFeedActivity.run {
                                clearCache(true)
                                clearHistory()
                                destroy()
                            }
                            owner.lifecycle.removeObserver(this)
                        }

                        else -> {}
                    }
                }
            }
            owner.lifecycle.addObserver(observer)
        }

        @SuppressLint("SetJavaScriptEnabled")
        fun bind(item: Data) {
            // The header fields come first, and the timestamp needs createdAt to be non-null. The
            // post text, counters, share text, post image and avatar follow.
            itemFeedActivityBinding.tvNameFeedActivity.text =
                item.sender?.name ?: itemFeedActivityBinding.root.context.getString(R.string.label_no_name)
            itemFeedActivityBinding.tvActivityFeedActivity.text = item.message
            itemFeedActivityBinding.tvTimeStampFeedActivity.text = convertTimeAgoTimeline(item.createdAt!!)

            // A missing or empty post message hides the WebView. Otherwise the WebView is set
            // VISIBLE again, because this holder may have hidden it for an earlier item.
            if (item.post?.message.isNullOrEmpty()) {
                itemFeedActivityBinding.tvInformationFeedActivity.visibility = View.GONE
            } else {
                itemFeedActivityBinding.tvInformationFeedActivity.visibility = View.VISIBLE
                val feedRaw = item.post?.message ?: ""
                val feedCleanFront = feedRaw.replaceFirst("\\s++$", "")
                val feedReplace = htmlText(feedCleanFront)
                val feedCleanEnd = feedReplace.trimEnd()

                val more = itemFeedActivityBinding.root.context.resources.getString(R.string.label_view_more)
                // The post text is escaped and trimmed like on the other cards, and 150 is passed
                // to the read-more helper.
                val information = implementReadMoreHTML(feedCleanEnd, 150, more)
                itemFeedActivityBinding.tvInformationFeedActivity.run {
                    webViewClient = webViewClientImpl
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.renderPriority = WebSettings.RenderPriority.HIGH
                    settings.javaScriptEnabled = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    isVerticalScrollBarEnabled = false
                    loadData(information, "text/html", "UTF-8")
                }
            }

            if (item.hasLike == true) {
                itemFeedActivityBinding.tvTotalLikeFeedActivity.text =
                    itemFeedActivityBinding.root.context.getString(R.string.label_like, item.totalLike.toString())
                itemFeedActivityBinding.ivLikeFeedActivity.setImageResource(R.drawable.ic_moco_like_primary)
            } else {
                itemFeedActivityBinding.tvYourLikeFeedActivity.visibility = View.GONE
                // The un-liked branch here also hides tvTitikFeedActivity.
                itemFeedActivityBinding.tvTitikFeedActivity.visibility = View.GONE
                itemFeedActivityBinding.ivLikeFeedActivity.setImageResource(R.drawable.ic_moco_like_black)
                if (item.totalLike == null) {
                    itemFeedActivityBinding.tvTotalLikeFeedActivity.visibility = View.GONE
                } else {
                    itemFeedActivityBinding.tvTotalLikeFeedActivity.text =
                        itemFeedActivityBinding.root.context.getString(R.string.label_like, item.totalLike.toString())
                }
            }

            // Without a true hasComment, the count still shows when totalComment exists. A null
            // count hides the counter together with tvTitik1FeedActivity.
            if (item.hasComment == true) {
                itemFeedActivityBinding.tvShowCommentFeedActivity.text =
                    itemFeedActivityBinding.root.context.getString(R.string.label_comment_1, item.totalComment.toString())
            } else {
                if (item.totalComment == null) {
                    itemFeedActivityBinding.tvTitik1FeedActivity.visibility = View.GONE
                    itemFeedActivityBinding.tvShowCommentFeedActivity.visibility = View.GONE
                } else {
                    itemFeedActivityBinding.tvShowCommentFeedActivity.text =
                        itemFeedActivityBinding.root.context.getString(R.string.label_comment_1, item.totalComment.toString())
                }
            }

            if (item.shareLink == null) {
                itemFeedActivityBinding.tvTitik2FeedActivity.visibility = View.GONE
                itemFeedActivityBinding.tvTotalShareFeedActivity.visibility = View.GONE
            } else {
                itemFeedActivityBinding.tvTitik2FeedActivity.visibility = View.VISIBLE
                itemFeedActivityBinding.tvTotalShareFeedActivity.visibility = View.VISIBLE
                itemFeedActivityBinding.tvTotalShareFeedActivity.text =
                    itemFeedActivityBinding.root.context.getString(R.string.label_share_link, item.shareLink.toString())
            }

            // No image URL hides the whole frame. Otherwise the frame is shown again, the image is
            // loaded with a gray rounded placeholder drawable, and the frame is handed to
            // ImageZoomHelper.
            if (item.post?.imageUrl.isNullOrEmpty()) {
                itemFeedActivityBinding.flImageActivity.visibility = View.GONE
            } else {
                itemFeedActivityBinding.flImageActivity.visibility = View.VISIBLE
                loadImage(
                    itemFeedActivityBinding.root.context,
                    item.post?.imageUrl,
                    itemFeedActivityBinding.ivCoverFeedActivity,
                    R.drawable.background_gray_round,
                    itemFeedActivityBinding.progressFeedActivity.progressCoverMedium,
                )
                // Runs on every bind that shows an image, so the frame is registered again each
                // time the holder shows another image post.
                ImageZoomHelper.setViewZoomable(itemFeedActivityBinding.flImageActivity)
            }

            // Same avatar choice as on the other cards: the logo for "SCHOOL" senders and the
            // avatar URL otherwise.
            val urlAvatar: String? = if (item.senderType == "SCHOOL") {
                item.sender?.logoUrl
            } else {
                item.sender?.avatarUrl
            }
            loadAvatar(urlAvatar, itemFeedActivityBinding.civAvatarFeedActivity, item.sender?.name)
        }

        /**
         * Activity codes are 1 like, 8 comment icon, 9 comment counter, 15 avatar and 16 name.
         * This card sets no card-wide tap.
         */
        fun initOnClick(onClickListener: OnClickListener) {
            itemFeedActivityBinding.ivLikeFeedActivity.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 1)
            }

            itemFeedActivityBinding.ivCommentFeedActivity.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 8)
            }

            itemFeedActivityBinding.tvShowCommentFeedActivity.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 9)
            }

            itemFeedActivityBinding.civAvatarFeedActivity.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 15)
            }

            itemFeedActivityBinding.tvNameFeedActivity.setOnClickListener {
                onClickListener.onClick(bindingAdapterPosition, 16)
            }
        }
    }

    /**
     * Plain holder with nothing to bind, used for both the blank and the load-more layouts.
     */
    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Shared by every holder: the escaping function and a single WebViewClient instance.
     */
    companion object {
        private val viewLoad = Data

        /** A user's text as HTML: its markup shows as written, and "#" stays out of the data URL. */
        private fun htmlText(text: String) =
            text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("#", "&num;", true)

        /** The posts' texts open their links in the browser, not inside the row. */
        private val webViewClientImpl = object : WebViewClient() {
            // Returns true for every link, so the WebView itself never navigates away from the
            // loaded post text. The URL is handed to whatever app answers ACTION_VIEW, started
            // from the WebView's own context.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (e: ActivityNotFoundException) {
                    // no installed app handles this link
                }
                // true is returned even when no app was found, so a failed launch leaves the text
                // in place instead of loading the link inside the row.
                return true
            }
        }
    }
}
