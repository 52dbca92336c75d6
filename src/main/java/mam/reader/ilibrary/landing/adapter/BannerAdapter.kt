/*
 * Supplies a ViewPager with one centre-cropped ImageView per page, each loading its banner's image
 * with a news placeholder. The page key returned to the pager is the view itself.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.zalvivio.core.utils.loadImage
import com.zalvivio.ilibrarycore.model.BannerModel
import mam.reader.ismspohuwato.R

/**
 * The home page's banners, one image a page.
 */
class BannerAdapter(private val bannerList: ArrayList<BannerModel.Data>) : PagerAdapter() {

    override fun getCount(): Int = bannerList.size

    /**
     * This comparison works because instantiateItem returns, as the page key, the same ImageView
     * it adds.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        loadImage(bannerList[position].imageUrl, image, R.drawable.ic_moco_placeholder_news)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Removes the view that instantiateItem added, so pages do not pile up in the container.
        container.removeView(item as View)
    }
}
