/*
 * Lists podcast media items with a rounded cover, a title and a progress bar filled from locally
 * stored playback progress. On each bind the holder gets the MediaLocalViewModel scoped to the
 * hosting FragmentActivity and asks it for the stored record of the item's id. It then observes
 * the returned LiveData with the activity as the lifecycle owner. The holder keeps the last
 * LiveData and observer, so a rebind detaches the old observer before attaching a new one. A tap
 * on the item view reports the position with 0 as the second argument, through an OnClickListener
 * the owner must assign before binding.
 */
package mam.reader.ilibrary.landing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.setRoundedOnImageView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.local.MediaTable
import kotlinx.coroutines.runBlocking
import mam.reader.ilibrary.databinding.ItemPodcastBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.localdb.viewmodel.MediaLocalViewModel
import mam.reader.ismspohuwato.R

class PodCastAdapter : BaseRecyclerAdapter() {
      /**
       * Must be set before rows are bound, or onBindViewHolder throws
       * UninitializedPropertyAccessException.
       */
      lateinit var onClickListener: OnClickListener
      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemPodCastBinding =
                  ItemPodcastBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // setupViewModel and the observe call both cast this context to FragmentActivity. The
            // list must therefore be inflated inside a FragmentActivity, or binding throws
            // ClassCastException.
            return PodCastHolder(itemPodCastBinding, parent.context)
      }

      override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            with(holder as PodCastHolder) {
                  bind(data[position] as MediaModel)
                  initOnClick(onClickListener)
            }
      }

      class PodCastHolder constructor(
            private val itemPodcastBinding: ItemPodcastBinding,
            private val context: Context
      ) :
            RecyclerView.ViewHolder(itemPodcastBinding.root) {
            private lateinit var mediaLocalViewModel: MediaLocalViewModel
            /**
             * Together with progressObserver, this holds the previous bind's subscription so that
             * the next bind can remove it.
             */
            private var progressLiveData: LiveData<MediaTable>? = null
            private var progressObserver: Observer<MediaTable?>? = null

            fun bind(podCastItem: MediaModel) {

                  if (bindingAdapterPosition == 0) {
                        itemPodcastBinding.vZero.visibility = View.VISIBLE
                  } else {
                        itemPodcastBinding.vZero.visibility = View.GONE
                  }

                  itemPodcastBinding.ivCoverItemPodcast.setRoundedOnImageView(
                        context.resources.getDimension(
                              R.dimen.distance_10dp
                        ), 2)

                  loadImage(podCastItem.mediaThumbnailUrl, itemPodcastBinding.ivCoverItemPodcast,
                        R.drawable.ic_moco_placeholder_audio)

                  itemPodcastBinding.ivItemLogoPodcast.setImageResource(R.drawable.ic_moco_placeholder_audio)

                  itemPodcastBinding.tvTitleItemPodcast.text = podCastItem.mediaTitle
                  // This runs on every bind. ViewModelProvider with the same activity hands back
                  // the same activity-scoped instance each time.
                  setupViewModel()
                  getProgressMedia(podCastItem.id.toString())

            }

            private fun setupViewModel() {
                  mediaLocalViewModel = ViewModelProvider(context as FragmentActivity).get(MediaLocalViewModel::class.java)
            }

            // Shows the locally stored playback progress of this media item
            private fun getProgressMedia(id: String) {
                  var mediaLocalModel: MediaTable? = null
                  // The block runs to completion on the calling thread before bind continues.
                  runBlocking {
                        val liveData = mediaLocalViewModel.selectMedia(id)
                        // The previous item's observer is detached first. Without this step, a
                        // recycled holder would have several observers writing different records
                        // into the same progress bar.
                        progressObserver?.let { progressLiveData?.removeObserver(it) }
                        val observer = Observer<MediaTable?> { it ->
                              mediaLocalModel = it
                              if (it != null) {
                                    // Only a record whose id matches the id this observer was
                                    // created for updates the bar. A null record, or a null max or
                                    // current progress, leaves the bar unchanged or at 0.
                                    if (id == it.id) {
                                          itemPodcastBinding.pbItemPodcast.max =
                                                mediaLocalModel?.mediaMaxProgressPlay?.toInt() ?: 0
                                          itemPodcastBinding.pbItemPodcast.progress =
                                                mediaLocalModel?.mediaCurrentProgressPlay?.toInt() ?: 0
                                    }
                              }
                        }
                        // The bar is reset so a recycled row does not show the previous item's
                        // progress until the new record arrives.
                        itemPodcastBinding.pbItemPodcast.progress = 0
                        // With the activity as lifecycle owner, the observer stays registered
                        // until the activity is destroyed or the next bind of this holder removes
                        // it.
                        liveData.observe(context as FragmentActivity, observer)
                        progressLiveData = liveData
                        progressObserver = observer
                  }
            }

            fun initOnClick(onClickListener: OnClickListener) {
                  itemPodcastBinding.vItemPodcast.setOnClickListener {
                        // The position is read at tap time, so it reflects the row's current place
                        // in the list.
                        onClickListener.onClick(bindingAdapterPosition, 0)
                  }
            }
      }
}
