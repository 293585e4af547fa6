package jp.co.valvilio.pointpartner.partnersdk.utility

import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.DataSetObserver
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import jp.co.valvilio.point.model.listcontent.AdBannerEntry

/**
 * Banner pages for the wrapping pager: the last two banners stand again before the first and the
 * first two again after the last, so count is banners + 4 (AutoScrollPageListener jumps back into
 * the middle). A tap opens the banner's link.
 */
class BannerAdapter(private val imageLoader: ImageLoader) : PagerAdapter() {

    var changeListener: DataSetObserver? = null
    var banners: List<AdBannerEntry> = emptyList()

    override fun getCount(): Int = if (banners.isEmpty()) 0 else banners.size + 4

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        changeListener?.onChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = banners[((position - 2) % banners.size + banners.size) % banners.size]
        val image = NetworkImageView(container.context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setImageUrl(banner.image, imageLoader)
        image.setOnClickListener {
            banner.link?.let { link ->
                try {
                    it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                } catch (ignore: ActivityNotFoundException) {
                }
            }
        }
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
