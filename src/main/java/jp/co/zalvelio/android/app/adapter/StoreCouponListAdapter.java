/*
 * Drives a sectioned coupon list in a RecyclerView from one flat, mixed list, where each element's
 * class chooses its row type. The caller builds sections by ordering shop headers, category
 * headers, coupons, empty-message strings and the two marker objects in that list. Shop and
 * category rows are reported as sticky headers, so they stay pinned while the rows after them
 * scroll. Every holder that handles clicks shares the one Listener, and each click hands it the
 * data bound at that moment. The adapter only reads the list and favorite state and never changes
 * either.
 */
package jp.co.zalvelio.android.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.imageview.ShapeableImageView;

import io.doist.recyclerviewext.sticky_headers.StickyHeaders;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.data.CouponCategory;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.CouponShopData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;

public class StoreCouponListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaders {

    /**
     * Marker element: putting an instance in the item list produces a section footer row, which
     * has no data to bind.
     */
    public static class SectionFooter {
    }

    /**
     * Marker element that produces the row holding the add-favorite-store button.
     */
    public static class AddFavoriteStore {
    }

    /**
     * Stored by reference. Callers that change it must notify the adapter themselves, and each
     * element's class must match the cast onBindViewHolder applies to its view type.
     */
    private final List<Object> mItems;

    private final ImageLoader mImageLoader;
    private final Listener mListener;

    /**
     * The values only need to be distinct, since they pass only between getItemViewType and
     * onCreateViewHolder.
     */
    private static final int VIEW_TYPE_SHOP = 0;
    private static final int VIEW_TYPE_COUPON = 1;
    private static final int VIEW_TYPE_NONE = 2;
    private static final int VIEW_TYPE_COUPON_CATEGORY = 3;
    private static final int VIEW_TYPE_ADD_FAVORITE_STORE = 4;
    private static final int VIEW_TYPE_SECTION_FOOTER = 5;

    public StoreCouponListAdapter(List<Object> items, ImageLoader imgloader, Listener listener) {
        mItems = items;
        mImageLoader = imgloader;
        mListener = listener;
    }

    /**
     * Anything not matched earlier falls through to VIEW_TYPE_COUPON. Every element outside the
     * listed classes must therefore be a CouponData, because onBindViewHolder casts it to one.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mItems.get(position);
        if (item instanceof CouponShopData) {
            return VIEW_TYPE_SHOP;
        } else if (item instanceof String) {
            return VIEW_TYPE_NONE;
        } else if (item instanceof CouponCategory) {
            return VIEW_TYPE_COUPON_CATEGORY;
        } else if (item instanceof AddFavoriteStore) {
            return VIEW_TYPE_ADD_FAVORITE_STORE;
        } else if (item instanceof SectionFooter) {
            return VIEW_TYPE_SECTION_FOOTER;
        } else {
            return VIEW_TYPE_COUPON;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SHOP:
                return new StoreSectionHeaderHolder(parent, mListener);
            case VIEW_TYPE_COUPON:
                return new CouponHolder(parent, mImageLoader, mListener);
            case VIEW_TYPE_NONE:
                return new CouponNoneHolder(parent);
            case VIEW_TYPE_COUPON_CATEGORY:
                return new CouponCategoryHolder(parent);
            case VIEW_TYPE_ADD_FAVORITE_STORE:
                return new AddFavoriteStoreFolder(parent, mListener);
            case VIEW_TYPE_SECTION_FOOTER:
                return new SectionFooterHolder(parent);
        }
        return null;
    }

    /**
     * Dispatches on the holder class, which mirrors the view type chosen for the same position;
     * SectionFooterHolder has nothing to bind and falls through.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoreSectionHeaderHolder) {
            ((StoreSectionHeaderHolder) holder).bind((CouponShopData) mItems.get(position));
            return;
        }
        if (holder instanceof CouponHolder) {
            ((CouponHolder) holder).bind((CouponData) mItems.get(position));
            return;
        }
        if (holder instanceof CouponNoneHolder) {
            ((CouponNoneHolder) holder).bind((String) mItems.get(position));
            return;
        }
        if (holder instanceof CouponCategoryHolder) {
            ((CouponCategoryHolder) holder).bind((CouponCategory) mItems.get(position));
            return;
        }
        if (holder instanceof AddFavoriteStoreFolder) {
            ((AddFavoriteStoreFolder) holder).bind();
        }
    }

    /**
     * Queried by the sticky-headers layout for each position. Example: a list of [shop, category,
     * coupon, coupon] pins positions 0 and 1 while the coupons scroll under them.
     */
    @Override
    public boolean isStickyHeader(int position) {
        int type = getItemViewType(position);
        return type == VIEW_TYPE_SHOP || type == VIEW_TYPE_COUPON_CATEGORY;
    }

    private static class StoreSectionHeaderHolder extends RecyclerView.ViewHolder {
        TextView mShopNameTextView;
        Listener mListener;

        StoreSectionHeaderHolder(ViewGroup v, Listener listener) {
            super(LayoutInflater.from(v.getContext())
                            .inflate(R.layout.list_coupon_shop_header, v, false));
            mListener = listener;
            mShopNameTextView = itemView.findViewById(R.id.textShop);
        }

        /**
         * The click listener is set again on every bind, so a recycled header reports the shop it
         * now shows rather than the one it was created for.
         */
        void bind(CouponShopData data) {
            itemView.setOnClickListener(l -> mListener.onStoreSectionHeaderClick(data));
            mShopNameTextView.setText(data.shopName);
        }
    }

    private static class CouponHolder extends RecyclerView.ViewHolder {
        ShapeableImageView mCouponImageView;
        ShapeableImageView mUsedImageView;
        TextView mTermTextView;
        Button mUseButton;
        Button mRegisterButton;
        Button mUnregisterButton;

        /**
         * Read only at bind time, so a registration change made through the listener appears in
         * this row only after the row is bound again.
         */
        FavoriteCouponStorage mFavoriteCouponStorage = FavoriteCouponStorage.shared;

        ImageLoader mImageLoader;
        Listener mListener;

        Context mContext;
        DateFormat mDateFormat;

        CouponHolder(ViewGroup v, ImageLoader imgloader, Listener listener) {
            super(LayoutInflater.from(v.getContext())
                            .inflate(R.layout.list_coupon_store, v, false));

            mImageLoader = imgloader;
            mListener = listener;

            mContext = v.getContext();
            // Each holder builds its own formatter from the pattern in the string resource, using
            // the default locale.
            mDateFormat = new SimpleDateFormat(mContext.getString(R.string.coupon_list_term_format));

            mCouponImageView = itemView.findViewById(R.id.image_coupon);
            mUsedImageView = itemView.findViewById(R.id.image_coupon_used);
            mTermTextView = itemView.findViewById(R.id.text_term);
            mUseButton = itemView.findViewById(R.id.btn_use);
            mRegisterButton = itemView.findViewById(R.id.btn_register);
            mUnregisterButton = itemView.findViewById(R.id.btn_unregister);
        }

        void bind(CouponData data) {
            // The image view's tag carries the container from this holder's previous request.
            // Cancelling it keeps an image for an earlier coupon from landing after a rebind.
            final ImageLoader.ImageContainer container = (ImageLoader.ImageContainer) mCouponImageView.getTag();
            if (container != null) {
                container.cancelRequest();
            }
            // Source order: a non-empty image URL first, then the bundled thumbName drawables.
            // Example: with image empty and thumbName "3" the view shows coupon3, while thumbName
            // "7" or an empty one shows noimage_coupon.
            if ( ! TextUtils.isEmpty(data.image)) {
                final ImageLoader.ImageListener listener = ImageLoader.getImageListener(mCouponImageView,
                        R.drawable.noimage_coupon,
                        R.drawable.noimage_coupon);
                mCouponImageView.setTag(mImageLoader.get(data.image, listener));
            } else {
                if (TextUtils.isEmpty(data.thumbName)) {
                    mCouponImageView.setImageResource(R.drawable.noimage_coupon);
                } else {
                    if (data.thumbName.equals("1")) {
                        mCouponImageView.setImageResource(R.drawable.coupon1);
                    } else if (data.thumbName.equals("2")) {
                        mCouponImageView.setImageResource(R.drawable.coupon2);
                    } else if (data.thumbName.equals("3")) {
                        mCouponImageView.setImageResource(R.drawable.coupon3);
                    } else if (data.thumbName.equals("4")) {
                        mCouponImageView.setImageResource(R.drawable.coupon4);
                    } else if (data.thumbName.equals("5")) {
                        mCouponImageView.setImageResource(R.drawable.coupon5);
                    } else {
                        mCouponImageView.setImageResource(R.drawable.noimage_coupon);
                    }
                }
            }

            if (data.isUsed) {
                mUsedImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the stamp's space, so the row layout does not
                // shift between used and unused coupons.
                mUsedImageView.setVisibility(View.INVISIBLE);
            }

            // Built as the prefix string, the start date, a separator character and the end date,
            // with both dates formatted by mDateFormat.
            String term = mContext.getString(R.string.coupon_list_term_prefix)
                    + mDateFormat.format(data.startDate) + "\uff5e"
                    + mDateFormat.format(data.endDate);
            mTermTextView.setText(term);

            // Listeners are attached again on each bind, so every button reports the coupon
            // currently bound to this holder.
            mUseButton.setOnClickListener(v -> mListener.onUseButtonClick(data));
            mRegisterButton.setOnClickListener(v -> mListener.onRegisterButtonClick(data));
            mUnregisterButton.setOnClickListener(v -> mListener.onUnregisterButtonClick(data));

            // Exactly one of the register and unregister buttons is visible, chosen by the
            // storage's current answer for this coupon.
            if (mFavoriteCouponStorage.isRegistered(data)) {
                mRegisterButton.setVisibility(View.GONE);
                mUnregisterButton.setVisibility(View.VISIBLE);
            } else {
                mRegisterButton.setVisibility(View.VISIBLE);
                mUnregisterButton.setVisibility(View.GONE);
            }
        }
    }

    private static class CouponNoneHolder extends RecyclerView.ViewHolder {
        TextView mEmptyTextView;

        CouponNoneHolder(ViewGroup v) {
            super(LayoutInflater.from(v.getContext())
                            .inflate(R.layout.list_item_empty, v, false));

            // Replaces the layout params from inflation so the empty-message row spans the full
            // width and wraps its height, on the coupon list background color.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(param);
            itemView.setBackgroundResource(R.color.coupon_list_background);

            mEmptyTextView = itemView.findViewById(R.id.text_empty);
        }

        void bind(String empty) {
            mEmptyTextView.setText(empty);
        }
    }

    /**
     * Unlike the other holders this class is not static, because bind calls the adapter's instance
     * method titleOf.
     */
    private class CouponCategoryHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView;
        TextView mDescriptionTextView;
        Context mContext;

        CouponCategoryHolder(ViewGroup v) {
            super(LayoutInflater.from(v.getContext())
                            .inflate(R.layout.adapter_coupon_category_section, v, false));

            mTitleTextView = itemView.findViewById(R.id.section_title);
            mDescriptionTextView = itemView.findViewById(R.id.description);
            mContext = itemView.getContext();
        }

        void bind(CouponCategory category) {
            mTitleTextView.setText(titleOf(mContext, category));
            // The description line is hidden only for the SPECIAL category.
            mDescriptionTextView.setVisibility(
                    category == CouponCategory.SPECIAL ? View.GONE : View.VISIBLE);
        }
    }

    private static class AddFavoriteStoreFolder extends RecyclerView.ViewHolder {
        Button mAddFavoriteStoreButton;
        Listener mListener;

        AddFavoriteStoreFolder(ViewGroup v, Listener listener) {
            super(LayoutInflater.from(v.getContext())
                            .inflate(R.layout.list_coupon_add_favorite_store, v, false));
            mListener = listener;
            mAddFavoriteStoreButton = itemView.findViewById(R.id.buttonAddFavoriteStore);
        }

        void bind() {
            // Only the button reacts to clicks, not the whole row, and the callback carries no
            // data.
            mAddFavoriteStoreButton.setOnClickListener(l -> mListener.onAddFavoriteStoreButtonClick());
        }
    }

    /**
     * Has no bind step; the inflated layout is shown as it is.
     */
    private static class SectionFooterHolder extends RecyclerView.ViewHolder {
        SectionFooterHolder(ViewGroup v) {
            super(LayoutInflater.from(v.getContext())
                            .inflate(R.layout.adapter_coupon_section_footer, v, false));
        }
    }

    /**
     * Maps each category to its string resource. A category outside these cases returns null,
     * which setText shows as empty text.
     */
    private String titleOf(Context context, CouponCategory couponCategory) {
        switch (couponCategory) {
            case SPECIAL:
                return context.getString(R.string.coupon_category_special);
            case HEALTH:
                return context.getString(R.string.coupon_category_health);
            case BEAUTY:
                return context.getString(R.string.coupon_category_beauty);
            case DAILY_NECESSITIES:
                return context.getString(R.string.coupon_category_daily_necessities);
            case FOOD:
                return context.getString(R.string.coupon_category_food);
            case OTHER:
                return context.getString(R.string.coupon_category_other);
        }
        return null;
    }

    /**
     * Implemented by the caller. The coupon callbacks receive the CouponData bound when the click
     * happened, and the header callback receives the shop.
     */
    public interface Listener {
        void onUseButtonClick(CouponData data);

        void onRegisterButtonClick(CouponData data);

        void onUnregisterButtonClick(CouponData data);

        void onStoreSectionHeaderClick(CouponShopData shop);

        void onAddFavoriteStoreButtonClick();
    }
}
