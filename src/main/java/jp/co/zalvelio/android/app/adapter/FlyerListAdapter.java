/*
 * Fills a ListView from a list that mixes shop entries, flyer entries and plain strings. Each
 * becomes a shop heading, a flyer row with thumbnail, end date and new badge, or an empty-state
 * message. getView picks the layout by the item's class and stores the view type in each inflated
 * row's tag, so a recycled row is reused only when its tag matches. Flyer thumbnails come either
 * from the Volley ImageLoader, capped at the dimension-resource size, or from bundled pictures
 * picked by a digit in thumbName.
 */
package jp.co.zalvelio.android.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.data.FlyerData;
import jp.co.zalvelio.android.app.data.FlyerShopData;

public class FlyerListAdapter extends ArrayAdapter<Object> {
	/**
	 * End dates whose year is below this are shown; a year at or above it hides the end-date row.
	 */
	private final static int TERM_END_INVISIBLE_VALUE = 9999;
	public final static boolean THUMBNAIL_GET_HTTP = false;
	private LayoutInflater mInflater;
	private Context mContext;
	private SimpleDateFormat mSdf;

	private static final int VIEW_TYPE_SHOP = 0;
	private static final int VIEW_TYPE_FLYER = 1;
	private static final int VIEW_TYPE_NONE = 2;
	private ImageLoader mImageLoader;
	/**
	 * Pixel sizes from dimension resources, passed to the loader as the maximum thumbnail size.
	 */
	private int mThumbWidth;
	private int mThumbHeight;

	public FlyerListAdapter(Context context, List<Object> objects, ImageLoader imageLoader) {
		super(context, 0, objects);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSdf = new SimpleDateFormat(mContext.getString(R.string.flyer_list_term_format));
		mImageLoader = imageLoader;
		mThumbWidth = mContext.getResources().getDimensionPixelSize(R.dimen.flyer_thumbnail_width);
		mThumbHeight = mContext.getResources().getDimensionPixelSize(R.dimen.flyer_thumbnail_height);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, 0 to 2, because
		// ListView keeps one recycle pool per type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if (item instanceof FlyerShopData) {
			return VIEW_TYPE_SHOP;
		} else if (item instanceof FlyerData) {
			return VIEW_TYPE_FLYER;
		} else if (item instanceof String) {
			return VIEW_TYPE_NONE;
		} else {
			return VIEW_TYPE_SHOP;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof FlyerShopData) {
			// The tag set below is the view type as an Integer. A mismatch means the recycled row
			// came from another kind of item, so a fresh layout is inflated.
			if (convertView == null || (Integer)convertView.getTag() != VIEW_TYPE_SHOP) {
				convertView = mInflater.inflate(R.layout.list_flyer_shop, null);
				convertView.setTag(VIEW_TYPE_SHOP);
			}
			TextView textShop = (TextView)convertView.findViewById(R.id.textShop);
			textShop.setText(((FlyerShopData) item).shopName);
		} else if (item instanceof FlyerData) {
			if (convertView == null || (Integer) convertView.getTag() != VIEW_TYPE_FLYER) {
				convertView = mInflater.inflate(R.layout.list_flyer_flyer, null);
				convertView.setTag(VIEW_TYPE_FLYER);
			}

			FlyerData flyer = (FlyerData) item;

			// サムネイル画像の表示
			ImageView image = (ImageView)convertView.findViewById(R.id.imageThumb);
			// Only flyers whose url ends in ".jpg" load a thumbnail over the network. Such flyers
			// pass thumbName to the loader as the request URL.
			if (!TextUtils.isEmpty(flyer.url) && flyer.url.endsWith(".jpg")) {
				// Cancels the previous request tied to this ImageView so an old image does not
				// land on a reused row.
				ImageLoader.ImageContainer container = (ImageLoader.ImageContainer) image.getTag();
				if (container != null) {
					container.cancelRequest();
				}
				if (mImageLoader != null && !TextUtils.isEmpty(flyer.thumbName)) {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(image, R.drawable.noimage_leaflet_s, R.drawable.noimage_leaflet_s);
					image.setTag(mImageLoader.get(flyer.thumbName, listener, mThumbWidth, mThumbHeight));
				} else {
					image.setImageResource(R.drawable.noimage_leaflet_s);
				}
			} else {
				ImageLoader.ImageContainer container = (ImageLoader.ImageContainer) image.getTag();
				if (container != null) {
					container.cancelRequest();
					// Cleared so the row no longer points at a request it has already cancelled.
					image.setTag(null);
				}
				int resId = R.drawable.noimage_leaflet_s;
				try {
					// Takes the character just before the last dot: for example, "abc3.png" gives
					// "3" and the picture tirasi03. A name with no dot, a dot at index 0 or a null
					// name throws here, is caught, and keeps the no-image picture.
					String str = flyer.thumbName.substring(flyer.thumbName.lastIndexOf(".") - 1, flyer.thumbName.lastIndexOf("."));

					 if (str.equals("1")) {
						resId = R.drawable.tirasi01;
					} else if (str.equals("2")) {
						resId = R.drawable.tirasi02;
					} else if (str.equals("3")) {
						resId = R.drawable.tirasi03;
					} else if (str.equals("4")) {
						resId = R.drawable.tirasi04;
					} else if (str.equals("5")) {
						resId = R.drawable.tirasi05;
					}
				} catch (Exception e) {
				}

				image.setImageResource(resId);
			}

			TextView termEndHeader = (TextView) convertView.findViewById(R.id.termEndHeader);
			TextView textTermEnd = (TextView) convertView.findViewById(R.id.textTermEnd);
			Calendar endDate = Calendar.getInstance();
			endDate.setTime(flyer.endDate);
			// Only the year is compared, so any end date in year 9999 or later hides both the
			// heading and the date text.
			if (endDate.get(Calendar.YEAR) < TERM_END_INVISIBLE_VALUE) {
				termEndHeader.setVisibility(View.VISIBLE);
				textTermEnd.setVisibility(View.VISIBLE);
				textTermEnd.setText(mSdf.format(flyer.endDate));
			} else {
				termEndHeader.setVisibility(View.GONE);
				textTermEnd.setVisibility(View.GONE);
			}
			ImageView imgNew = (ImageView) convertView.findViewById(R.id.imageNew);
			if (flyer.isNew) {
				imgNew.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space in the row.
				imgNew.setVisibility(View.INVISIBLE);
			}

		} else if (item instanceof String) {
			// A String item is shown as the empty-state message, and the view is reused only if
			// its tag marks it as that layout.
			if (convertView == null || (Integer)convertView.getTag() != VIEW_TYPE_NONE) {
				convertView = mInflater.inflate(R.layout.list_item_empty, null);
				convertView.setTag(VIEW_TYPE_NONE);
			}
			TextView emptyText = (TextView)convertView.findViewById(R.id.text_empty);
			emptyText.setText((String) item);
		} else {
			convertView = null;
		}
		return convertView;
	}

}
