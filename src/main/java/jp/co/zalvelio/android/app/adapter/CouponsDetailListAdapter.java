/*
 * Shows a member-card header followed by coupon rows in a RecyclerView, each coupon with its code
 * drawn as an EAN-13 barcode. The caller's list mixes a Header with CouponData entries.
 * getItemViewType sends Header items to HeaderHolder and every other item to CouponHolder, and
 * onBindViewHolder casts by holder type to match. The header's fading card image is started on
 * bind and on attach and stopped on recycle. HeaderHolder keeps the running AnimatorSet so that
 * each start first tears down the previous one. Remove taps on a coupon row go to the Listener
 * with that row's coupon.
 */
package jp.co.zalvelio.android.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.WriterException;

import java.util.List;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.utils.GenerateBarcode;
import jp.co.zalvelio.android.app.utils.LogUtil;

public class CouponsDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CouponsDetailListAdapter";

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_COUPON = 1;

    /**
     * Kept by reference, so changes the caller makes only appear after the usual RecyclerView
     * notify calls.
     */
    private final List<Object> mItems;
    private final Listener mListener;

    public CouponsDetailListAdapter(@NonNull List<Object> items, @NonNull Listener listener) {
        this.mItems = items;
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Header counts as a coupon, so any other kind of item would fail
        // on the CouponData cast in onBindViewHolder.
        Object item = mItems.get(position);
        if (item instanceof Header) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_COUPON;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = new HeaderHolder(parent);
                break;
            case VIEW_TYPE_COUPON:
                holder = new CouponHolder(parent, mListener);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // A list of size 1 holds only the header, which switches it to the no-coupons
            // description. For example, a header plus two coupons gives size 3 and the normal
            // text.
            headerHolder.bind((Header) mItems.get(position), mItems.size() == 1);
        } else if (holder instanceof CouponHolder) {
            CouponHolder couponHolder = (CouponHolder) holder;
            couponHolder.bind((CouponData) mItems.get(position));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Restarting here covers a header that scrolls back into view without being rebound.
        // animateMemberCardImage stops any set already running first.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).animateMemberCardImage();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stopping on recycle removes the looping listener, so a holder waiting in the pool does
        // not keep animating.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).stopMemberCardAnimation();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class Header {
        /**
         * Shown as given, and also encoded as the barcode when isLogin is true.
         */
        String cardId;
        boolean isLogin;

        public Header(String cardId, boolean isLogin) {
            this.cardId = cardId;
            this.isLogin = isLogin;
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView mMemberCardImageView;
        TextView mCardIdTextView;
        ImageView mCardIdBarcodeImageView;
        TextView mNotLoginTextView;
        TextView mDescriptionTextView;
        /**
         * The set currently running, or null. Only animateMemberCardImage sets it and only
         * stopMemberCardAnimation clears it.
         */
        AnimatorSet mMemberCardAnimator;

        HeaderHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_coupons_header, parent, false));
            mMemberCardImageView = itemView.findViewById(R.id.img_member_card);
            mCardIdTextView = itemView.findViewById(R.id.txt_card_id);
            mCardIdBarcodeImageView = itemView.findViewById(R.id.img_card_id_barcode);
            mNotLoginTextView = itemView.findViewById(R.id.txt_not_login);
            mDescriptionTextView = itemView.findViewById(R.id.txt_description);
        }

        /**
         * Fades the card image out over 1000 ms and back in over 500 ms. Restarting from
         * onAnimationEnd while the image is in a window makes the 1.5 s cycle loop; attaching the
         * header again starts it anew. AnimatorSet reports onAnimationEnd after
         * cancel() and end() as well, so the listener has to be removed before the loop can stop.
         */
        private void animateMemberCardImage() {
            // Keeps two sets from looping on the same image when bind and attach both start the
            // fade.
            stopMemberCardAnimation();
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mMemberCardImageView, "alpha", 1f, 0f);
            fadeOut.setDuration(1000);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mMemberCardImageView, "alpha", 0f, 1f);
            fadeIn.setDuration(500);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(fadeOut, fadeIn);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // A null window token means the image has been detached, so the restart is
                    // skipped and the cycle ends by itself.
                    if (mMemberCardImageView.getWindowToken() != null) {
                        animatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            mMemberCardAnimator = animatorSet;
            animatorSet.start();
        }

        private void stopMemberCardAnimation() {
            if (mMemberCardAnimator != null) {
                mMemberCardAnimator.removeAllListeners();
                mMemberCardAnimator.cancel();
                // Clearing the reference makes a second stop a no-op.
                mMemberCardAnimator = null;
            }
        }

        void bind(@NonNull Header header, boolean noCoupons) {
            mCardIdTextView.setText(header.cardId);
            if (header.isLogin) {
                // If encoding fails, the null bitmap leaves the barcode area blank while the login
                // notice stays hidden.
                mCardIdBarcodeImageView.setImageBitmap(getBarcodeImage(header.cardId));
                mNotLoginTextView.setVisibility(View.GONE);
            } else {
                // Cleared so a reused holder does not keep the barcode from an earlier logged-in
                // bind.
                mCardIdBarcodeImageView.setImageBitmap(null);
                mNotLoginTextView.setVisibility(View.VISIBLE);
            }

            if (noCoupons) {
                mDescriptionTextView.setText(R.string.coupon_detail_dialog_nothing_coupon_description);
            } else {
                mDescriptionTextView.setText(R.string.coupon_detail_dialog_description);
            }

            // Restarted on every bind so the fade begins from full opacity for the newly bound
            // content.
            animateMemberCardImage();
        }
    }

    private static class CouponHolder extends RecyclerView.ViewHolder {
        TextView mCouponCodeTextView;
        ImageView mCouponCodeBarcodeImageView;
        TextView mTitleTextView;
        TextView mSubTitleTextView;
        ImageView mRemoveImageView;
        Listener mListener;

        CouponHolder(@NonNull ViewGroup parent, Listener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_coupons_coupon, parent, false));
            mListener = listener;
            mCouponCodeTextView = itemView.findViewById(R.id.txt_coupon_code);
            mCouponCodeBarcodeImageView = itemView.findViewById(R.id.img_coupon_code_barcode);
            mTitleTextView = itemView.findViewById(R.id.txt_title);
            mSubTitleTextView = itemView.findViewById(R.id.text_sub_title);
            mRemoveImageView = itemView.findViewById(R.id.img_remove);
        }

        void bind(@NonNull CouponData couponData) {
            // An empty or null coupon number shows "-" and hides the barcode. The bitmap is also
            // cleared so a recycled row drops the previous coupon's image.
            if (TextUtils.isEmpty(couponData.couponNum)) {
                mCouponCodeTextView.setText("-");
                mCouponCodeBarcodeImageView.setVisibility(View.GONE);
                mCouponCodeBarcodeImageView.setImageBitmap(null);
            } else {
                mCouponCodeTextView.setText(couponData.couponNum);
                mCouponCodeBarcodeImageView.setVisibility(View.VISIBLE);
                mCouponCodeBarcodeImageView.setImageBitmap(getBarcodeImage(couponData.couponNum));
            }
            // Each optional text sets its visibility in both branches because the holder may come
            // back from a row where that text was hidden.
            if (TextUtils.isEmpty(couponData.title)) {
                mTitleTextView.setVisibility(View.GONE);
            } else {
                mTitleTextView.setVisibility(View.VISIBLE);
                mTitleTextView.setText(couponData.title);
            }
            if (TextUtils.isEmpty(couponData.exTitle)) {
                mSubTitleTextView.setVisibility(View.GONE);
            } else {
                mSubTitleTextView.setVisibility(View.VISIBLE);
                mSubTitleTextView.setText(couponData.exTitle);
            }

            // Rebound on every bind so the lambda captures this row's coupon rather than one from
            // an earlier binding.
            mRemoveImageView.setOnClickListener(view -> mListener.onRemoveButtonClick(couponData));

        }
    }

    public interface Listener {
        void onRemoveButtonClick(@NonNull CouponData coupon);
    }

    /**
     * Package-level entry point that only delegates to makeBarcodeImage.
     */
    static Bitmap getBarcodeImage(String barcode) {
        return makeBarcodeImage(barcode);
    }

    private static Bitmap makeBarcodeImage(String couponCode) {
        try {
            // Encodes at 600 by 300 pixels. Any WriterException is logged as a warning and becomes
            // a null bitmap, which callers hand straight to setImageBitmap.
            return GenerateBarcode.encodeAsBitmap(couponCode, com.google.zxing.BarcodeFormat.EAN_13, 600, 300);
        } catch (WriterException exception) {
            LogUtil.w(TAG, exception);
            return null;
        }
    }

}
