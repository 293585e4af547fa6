/*
 * Feeds banner rows to a list from a caller-supplied item list, loading each ContentDataBanner
 * image into a recycled row through Volley's ImageLoader. The banner ImageView's tag holds the
 * pending ImageContainer, so a reused row cancels its earlier request first. contain offers a
 * duplicate check by image URL that looks only at LoopPagerData elements.
 */
package jp.co.zalvelio.android.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.data.ContentDataBanner;
import jp.co.zalvelio.android.app.data.LoopPagerData;

/**
 * Top-screen banners. Only ContentDataBanner items get a banner row; any other item an empty one.
 */
public class TopListAdapter extends ArrayAdapter<Object> {

	private static final String TAG = TopListAdapter.class.getSimpleName();

	private ImageLoader mImageLoader;

	public TopListAdapter(Context context, List<Object> banners, ImageLoader imgloader) {
		super(context, 0, banners);
		this.mImageLoader = imgloader;
	}

	/**
	 * Scans all getCount items in order. It returns true only when both the stored item and obj
	 * are LoopPagerData with equal imageUrl; for example, a ContentDataBanner argument always
	 * yields false.
	 */
	public boolean contain(Object obj) {
		for(int i=0;i<getCount();i++){
			Object ob = getItem(i);
			if(ob instanceof LoopPagerData && obj instanceof LoopPagerData){
				if(((LoopPagerData) ob).imageUrl.equals(((LoopPagerData) obj).imageUrl)){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Object item = getItem(position);

		if (item instanceof ContentDataBanner) {
			ViewHolder holder = null;
			final ContentDataBanner data = (ContentDataBanner) item;
			// The instanceof check matters because convertView may be the bare View made for a
			// non-banner item, which has no holder; such a view is replaced by a fresh inflate.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.list_top_bottom_banner, parent, false);
				holder.banner = (ImageView) convertView.findViewById(R.id.banner_image);
				convertView.setTag(holder);
			}
			final ImageLoader.ImageContainer c = (ImageLoader.ImageContainer) holder.banner
					.getTag();
			if (c != null) {
				c.cancelRequest();
			}
			if(!TextUtils.isEmpty(data.imageUrl)) {
				// The loading drawable serves as both the placeholder and the error image.
				final ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.banner,
						R.drawable.loading,
						R.drawable.loading);
				holder.banner.setTag(mImageLoader.get(data.imageUrl, listener));
			} else {
				holder.banner.setImageDrawable(null);
				// Clearing the tag drops the old container, so the next bind finds nothing to
				// cancel.
				holder.banner.setTag(null);
			}
		} else {
			// A fresh empty View is made for each non-banner item. It carries no tag, so it is
			// never reused as a banner row.
			convertView = new View(getContext());
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView banner;
	}
}
