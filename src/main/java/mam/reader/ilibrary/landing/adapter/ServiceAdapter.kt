/*
 * Shows each ServiceModel.Data as a landing card with its title, description and cover, and opens
 * WebViewAct when the card is tapped. Every view type gets a BookAdapter.Holder, and
 * onBindViewHolder casts both the holder and the item without checking them.
 */
package mam.reader.ilibrary.landing.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ServiceModel
import mam.reader.ilibrary.databinding.ItemLandingCardBinding
import mam.reader.ilibrary.webview.WebViewAct
import mam.reader.ismspohuwato.R

/**
 * The library services of the home dashboard (ServiceModel.Data rows); a tap opens the service's
 * page.
 */
class ServiceAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookAdapter.Holder(ItemLandingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val service = getData()[position] as ServiceModel.Data
        with((holder as BookAdapter.Holder).binding) {
            tvTitle.text = service.title
            tvSubtitle.text = service.description
            loadImage(service.cover, ivCover, R.drawable.ic_moco_placeholder_news)
            // The listener captures the service from this bind, and setOnClickListener replaces
            // the listener from the row's earlier use. So a recycled card opens the service it
            // currently shows.
            root.setOnClickListener {
                // WebViewAct receives the service title under the key title and the link under the
                // key url.
                root.context.startActivity(
                    Intent(root.context, WebViewAct::class.java)
                        .putExtra("title", service.title)
                        .putExtra("url", service.link)
                )
            }
        }
    }
}
