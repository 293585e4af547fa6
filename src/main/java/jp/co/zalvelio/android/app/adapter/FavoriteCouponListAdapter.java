/*
 * Lists favorite coupons in sections within a RecyclerView whose section headers stay pinned while
 * scrolling. The caller's flat list interleaves marker objects (an all-stores header, per-shop
 * headers and section footers) with CouponData. getItemViewType maps each marker class to its own
 * view type and treats every other item as a coupon. Only shop headers and coupons carry data to
 * bind; the all-stores header and the footer are fixed layouts. Coupon rows load images through
 * the given Volley ImageLoader, read the use-together state from FavoriteCouponStorage.shared, and
 * pass every tap to the Listener with its coupon or shop.
 */
package jp.co.zalvelio.android.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.imageview.ShapeableImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import io.doist.recyclerviewext.sticky_headers.StickyHeaders;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.CouponShopData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;

public class FavoriteCouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders {

    private static final int VIEW_TYPE_COUPON = 0;
    private static final int VIEW_TYPE_ALL_STORES_SECTION_HEADER = 1;
    private static final int VIEW_TYPE_STORE_SECTION_HEADER = 2;
    private static final int VIEW_TYPE_SECTION_FOOTER = 3;

    /**
     * Kept by reference, so the caller changes it and must notify the adapter itself.
     */
    private final List<Object> mItems;
    private final ImageLoader mImageLoader;
    private final Listener mListener;

    /**
     * Marker item with no data. Its place in the list is where the all-stores header appears.
     */
    public static class AllStoresSectionHeader {
        public AllStoresSectionHeader() {
        }
    }

    public static class StoreSectionHeader {
        CouponShopData shop;

        public StoreSectionHeader(@NonNull CouponShopData shop) {
            this.shop = shop;
        }
    }

    /**
     * Marker item with no data that places a footer row in the list.
     */
    public static class SectionFooter {
        public SectionFooter() {
        }
    }

    public FavoriteCouponListAdapter(@NonNull List<Object> items, @NonNull ImageLoader imageLoader, @NonNull Listener listener) {
        this.mItems = items;
        this.mImageLoader = imageLoader;
        this.mListener = listener;
    }

    // RecyclerView

    @Override
    public int getItemViewType(int position) {
        Object item = mItems.get(position);
        if (item instanceof AllStoresSectionHeader) {
            return VIEW_TYPE_ALL_STORES_SECTION_HEADER;
        } else if (item instanceof StoreSectionHeader) {
            return VIEW_TYPE_STORE_SECTION_HEADER;
        } else if (item instanceof SectionFooter) {
            return VIEW_TYPE_SECTION_FOOTER;
        } else {
            // Any unrecognised item falls through to the coupon type, so onBindViewHolder will
            // cast it to CouponData.
            return VIEW_TYPE_COUPON;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_COUPON:
                holder = new CouponHolder(parent, mImageLoader, mListener);
                break;
            case VIEW_TYPE_ALL_STORES_SECTION_HEADER:
                holder = new AllStoresSectionHeaderHolder(parent);
                break;
            case VIEW_TYPE_STORE_SECTION_HEADER:
                holder = new StoreSectionHeaderHolder(parent, mListener);
                break;
            case VIEW_TYPE_SECTION_FOOTER:
                holder = new SectionFooterHolder(parent);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The all-stores header and footer holders are skipped here because their layouts show
        // nothing item-specific.
        if (holder instanceof StoreSectionHeaderHolder) {
            StoreSectionHeaderHolder headerHolder = (StoreSectionHeaderHolder) holder;
            StoreSectionHeader header = (StoreSectionHeader) mItems.get(position);
            headerHolder.bind(header.shop);
        } else if (holder instanceof CouponHolder) {
            CouponHolder couponHolder = (CouponHolder) holder;
            CouponData couponData = (CouponData) mItems.get(position);
            couponHolder.bind(couponData);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // StickyHeaders

    @Override
    public boolean isStickyHeader(int position) {
        // Both header kinds stick, while coupons and footers scroll past. For example, in a list
        // of shop header, two coupons and footer, only position 0 is sticky.
        int viewType = getItemViewType(position);
        return viewType == VIEW_TYPE_ALL_STORES_SECTION_HEADER
                || viewType == VIEW_TYPE_STORE_SECTION_HEADER;
    }

    public interface Listener {
        void onStoreSectionHeaderClick(@NonNull CouponShopData shop);

        void onCautionButtonClick(@NonNull CouponData coupon);

        void onUnregisterButtonClick(@NonNull CouponData coupon);

        void onUseTogetherButtonClick(@NonNull CouponData coupon);
    }

    private static class AllStoresSectionHeaderHolder extends RecyclerView.ViewHolder {

        AllStoresSectionHeaderHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_stores_section, parent, false));
        }
    }

    private static class StoreSectionHeaderHolder extends RecyclerView.ViewHolder {
        TextView mShopNameTextView;
        Listener mListener;

        StoreSectionHeaderHolder(@NonNull ViewGroup parent, @NonNull Listener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_coupon_shop_header, parent, false));
            mListener = listener;

            mShopNameTextView = itemView.findViewById(R.id.textShop);
        }

        void bind(@NonNull CouponShopData shop) {
            // Replaced on each bind so the click reports the shop now shown, not one from an
            // earlier binding.
            itemView.setOnClickListener(v -> mListener.onStoreSectionHeaderClick(shop));
            mShopNameTextView.setText(shop.shopName);
        }
    }

    private static class SectionFooterHolder extends RecyclerView.ViewHolder {

        SectionFooterHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_coupon_section_footer, parent, false));
        }
    }

    private static class CouponHolder extends RecyclerView.ViewHolder {
        /**
         * Taken from the shared instance at construction and read on each bind for the
         * use-together state.
         */
        FavoriteCouponStorage mFavoriteCouponStorage;
        ImageLoader mImageLoader;
        Listener mListener;
        Context mContext;
        DateFormat mDateFormat;
        ShapeableImageView mCouponImageView;
        TextView mTermTextView;
        Button mCautionButton;
        ImageButton mUnregisterButton;
        Button mSetUseTogetherButton;
        Button mUnsetUseTogetherButton;

        CouponHolder(@NonNull ViewGroup parent, @NonNull ImageLoader imageLoader, @NonNull Listener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_coupon_favorite, parent, false));
            mFavoriteCouponStorage = FavoriteCouponStorage.shared;
            mImageLoader = imageLoader;
            mListener = listener;

            mContext = parent.getContext();
            // One formatter per holder, built from a pattern in the string resources. It formats
            // both ends of the term.
            mDateFormat = new SimpleDateFormat(mContext.getString(R.string.coupon_list_term_format));

            mCouponImageView = itemView.findViewById(R.id.image_coupon);
            mTermTextView = itemView.findViewById(R.id.text_term);
            mCautionButton = itemView.findViewById(R.id.btn_caution);
            mUnregisterButton = itemView.findViewById(R.id.btn_unregister);
            mSetUseTogetherButton = itemView.findViewById(R.id.btn_set_use_together);
            mUnsetUseTogetherButton = itemView.findViewById(R.id.btn_unset_use_together);
        }

        void bind(@NonNull CouponData couponData) {

            // 画像の表示
            ImageLoader.ImageContainer container = (ImageLoader.ImageContainer) mCouponImageView.getTag();
            // The ImageView's tag holds the Volley request from the previous bind. Cancelling it
            // stops an old image from landing on this reused row.
            if (container != null) {
                container.cancelRequest();
            }
            // A remote image URL wins. Without one, a thumbName of "1" through "5" picks the
            // bundled picture coupon1 to coupon5, and an empty or any other value shows the
            // no-image picture.
            if (!TextUtils.isEmpty(couponData.image)) {
                // The same placeholder serves as the default while loading and on error.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(mCouponImageView, R.drawable.noimage_coupon, R.drawable.noimage_coupon);
                mCouponImageView.setTag(mImageLoader.get(couponData.image, listener));
            } else if (TextUtils.isEmpty(couponData.thumbName)) {
                mCouponImageView.setImageResource(R.drawable.noimage_coupon);
            } else if (couponData.thumbName.equals("1")) {
                mCouponImageView.setImageResource(R.drawable.coupon1);
            } else if (couponData.thumbName.equals("2")) {
                mCouponImageView.setImageResource(R.drawable.coupon2);
            } else if (couponData.thumbName.equals("3")) {
                mCouponImageView.setImageResource(R.drawable.coupon3);
            } else if (couponData.thumbName.equals("4")) {
                mCouponImageView.setImageResource(R.drawable.coupon4);
            } else if (couponData.thumbName.equals("5")) {
                mCouponImageView.setImageResource(R.drawable.coupon5);
            } else {
                mCouponImageView.setImageResource(R.drawable.noimage_coupon);
            }

            // Builds the prefix, start date, "～" and end date, each date in the resource pattern.
            // Both dates are formatted directly, so neither may be null.
            mTermTextView.setText(mContext.getString(R.string.coupon_list_term_prefix) + mDateFormat.format(couponData.startDate) + "～" + mDateFormat.format(couponData.endDate));

            mCautionButton.setOnClickListener(v -> mListener.onCautionButtonClick(couponData));
            mUnregisterButton.setOnClickListener(v -> mListener.onUnregisterButtonClick(couponData));
            mSetUseTogetherButton.setOnClickListener(v -> mListener.onUseTogetherButtonClick(couponData));
            // Both buttons report the same callback. Which one is visible reflects the current
            // state, and the listener decides what the tap does.
            mUnsetUseTogetherButton.setOnClickListener(v -> mListener.onUseTogetherButtonClick(couponData));

            // ボタンの表示を切り替える
            if (mFavoriteCouponStorage.isUseTogether(couponData)) {
                // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
                mSetUseTogetherButton.setVisibility(View.INVISIBLE);
                mUnsetUseTogetherButton.setVisibility(View.VISIBLE);
            } else {
                mSetUseTogetherButton.setVisibility(View.VISIBLE);
                mUnsetUseTogetherButton.setVisibility(View.INVISIBLE);
            }
        }
    }

}
