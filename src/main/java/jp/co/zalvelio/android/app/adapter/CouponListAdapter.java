/*
 * Feeds a ListView from one mixed list of shop headers (CouponShopData), coupons (CouponData) and
 * String placeholder rows, each kind with its own layout. getItemViewType and getViewTypeCount
 * tell the ListView that there are three row kinds. getView also tags each inflated row with its
 * kind and inflates a new row when a recycled row's tag does not match. Coupon thumbnails load
 * through the shared Volley ImageLoader, with the pending request kept in the ImageView's tag.
 * Used coupons show an overlay and are not clickable.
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
import java.util.List;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.CouponShopData;

public class CouponListAdapter extends ArrayAdapter<Object> {
    /**
     * The view type ids must stay in the range 0..2, because getViewTypeCount returns 3 and
     * ListView needs each type to be below that count.
     */
    private static final int VIEW_TYPE_SHOP = 0;
    private static final int VIEW_TYPE_COUPON = 1;
    private static final int VIEW_TYPE_NONE = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    private SimpleDateFormat mSdf;
    private ImageLoader mImageLoader;

    public CouponListAdapter(Context context, List<Object> objects, ImageLoader imageLoader) {
        super(context, 0, objects);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The pattern comes from a string resource and formats both the start and end dates of a
        // coupon's validity term.
        mSdf = new SimpleDateFormat(mContext.getString(R.string.coupon_list_term_format));
        mImageLoader = imageLoader;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof CouponShopData) {
            return VIEW_TYPE_SHOP;
        } else if (item instanceof CouponData) {
            return VIEW_TYPE_COUPON;
        } else if (item instanceof String) {
            return VIEW_TYPE_NONE;
        }
        // Items of any other class fall back to the shop type; getView returns null for them.
        return VIEW_TYPE_SHOP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof CouponShopData) {
            // Every row inflated here has its Integer tag set, so the cast holds for recycled
            // rows, and a row of a different kind is replaced rather than rebound.
            if (convertView == null
                    || (Integer) convertView.getTag() != VIEW_TYPE_SHOP) {
                convertView = mInflater.inflate(R.layout.list_coupon_shop, null);
                convertView.setTag(VIEW_TYPE_SHOP);
            }

            CouponShopData data = (CouponShopData) getItem(position);
            ((TextView) convertView.findViewById(R.id.textShop))
                    .setText(data.shopName);

        } else if (item instanceof CouponData) {
            if (convertView == null
                    || (Integer) convertView.getTag() != VIEW_TYPE_COUPON) {
                convertView = mInflater.inflate(R.layout.list_coupon_coupon, null);
                convertView.setTag(VIEW_TYPE_COUPON);
            }

            CouponData data = (CouponData) getItem(position);

            ImageView iv = (ImageView) convertView.findViewById(R.id.imageThumb);
            // A recycled row's ImageView still holds the container from its earlier binding in its
            // tag, and its request is cancelled before the row is rebound.
            ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) iv.getTag();
            if (imageContainer != null) {
                imageContainer.cancelRequest();
            }
            // A remote thumbnail URL takes priority; the listener shows noimage_coupon_s while
            // loading and on error.
            if (!TextUtils.isEmpty(data.thumbnail)) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
                        R.drawable.noimage_coupon_s,
                        R.drawable.noimage_coupon_s);
                imageContainer = mImageLoader.get(data.thumbnail, listener);
                // The container is stored so that the next binding of this row can cancel the
                // request.
                iv.setTag(imageContainer);

            } else {
                // With no URL, thumbName values "1" to "5" pick a bundled image, and any other
                // value gets the placeholder.
                if (data.thumbName.equals("1")) {
                    iv.setImageResource(R.drawable.thumb1);

                } else if (data.thumbName.equals("2")) {
                    iv.setImageResource(R.drawable.thumb2);

                } else if (data.thumbName.equals("3")) {
                    iv.setImageResource(R.drawable.thumb3);

                } else if (data.thumbName.equals("4")) {
                    iv.setImageResource(R.drawable.thumb4);

                } else if (data.thumbName.equals("5")) {
                    iv.setImageResource(R.drawable.thumb5);
                } else {
                    iv.setImageResource(R.drawable.noimage_coupon_s);
                }
            }
            ((TextView) convertView.findViewById(R.id.textTitle))
                    .setText(data.title);
            ((TextView) convertView.findViewById(R.id.textExTitle))
                    .setText(data.exTitle);
            ((TextView) convertView.findViewById(R.id.textTerm))
                    .setText(mContext.getString(R.string.coupon_list_term_prefix)
                            + "\n"
                            + mSdf.format(data.startDate)
                            + "～" + mSdf.format(data.endDate));

            ImageView imageUsed= (ImageView) convertView.findViewById(R.id.imageUsed);
            // INVISIBLE keeps the overlay's layout space, so used and unused coupon rows have the
            // same size.
            if (data.isUsed) {
                imageUsed.setVisibility(View.VISIBLE);
            } else {
                imageUsed.setVisibility(View.INVISIBLE);
            }
            
        } else if (item instanceof String) {
            if (convertView == null
                    || (Integer) convertView.getTag() != VIEW_TYPE_NONE) {
                convertView = mInflater.inflate(R.layout.list_item_empty, null);
                convertView.setTag(VIEW_TYPE_NONE);
            }
            ((TextView) convertView.findViewById(R.id.text_empty))
                    .setText((String) item);
        } else {
            // Returning null here only happens for item classes that the adapter does not render.
            return null;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean ret = true;
        // Positions past the end of the list are reported as disabled instead of being looked up.
        if (position >= getCount()) {
            ret = false;
        } else {
            final Object item = getItem(position);
            if (item instanceof CouponData) {
                // Only used coupons are disabled; shop headers and placeholder strings stay
                // enabled.
                ret = !((CouponData) item).isUsed;
            } else {
                ret = true;
            }
        }
        return ret;
    }
}
