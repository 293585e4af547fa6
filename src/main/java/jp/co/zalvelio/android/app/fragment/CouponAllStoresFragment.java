/*
 * Shows every store's coupons in one list, grouped under sticky category headers, and keeps the
 * rows in step with favorite changes. The categorized collection is flattened into mItems, with
 * each category followed by its coupons. The list is rebuilt only while mNeedsUpdateItems is set,
 * and that flag is raised by collection-update events from the shared event bus. Register and
 * unregister events only redraw the rows whose id matches. Unregistering asks for confirmation
 * first: the pending coupon sits in mUnregisterCoupon until the dialog is dismissed, and only a
 * positive click removes it from favorite storage.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.doist.recyclerviewext.sticky_headers.StickyHeadersLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.adapter.StoreCouponActions;
import jp.co.zalvelio.android.app.adapter.StoreCouponListAdapter;
import jp.co.zalvelio.android.app.data.CategoryCoupon;
import jp.co.zalvelio.android.app.data.CouponCollection;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.CouponShopData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.CouponEventStubs;

public class CouponAllStoresFragment extends BaseFragment implements
        CouponEventBus.Subscriber,
        StoreCouponListAdapter.Listener,
        CustomDialogFragment2.Listener {

    /**
     * One tag is used both to look up an open confirm dialog and to show a new one, so at most one
     * confirm dialog is open at a time.
     */
    private static final String DIALOG_TAG_CONFIRM = "confirm";

    /**
     * The adapter is given this same list object in onCreateView and reads it directly, so any
     * change here must be followed by an adapter notify call.
     */
    private final List<Object> mItems = new ArrayList<>();

    private TextView mNoneTextView;
    private RecyclerView mRecyclerView;

    private StoreCouponListAdapter mAdapter;

    /**
     * Starts true so the first updateData call after the view exists builds the list;
     * onUpdateCouponCollectionEvent sets it again.
     */
    private boolean mNeedsUpdateItems = true;
    /**
     * Holds the coupon between the unregister tap and the dialog's button click; onDismiss resets
     * it to null.
     */
    @Nullable private CouponData mUnregisterCoupon;

    @NonNull private final CouponCollection mCouponCollection;
    @NonNull private final FavoriteCouponStorage mFavoriteCouponStorage;
    @NonNull private final CouponEventBus mCouponEventBus;

    /**
     * Uses the shared instances, so every instance of this fragment works on the same collection,
     * storage and bus.
     */
    public CouponAllStoresFragment() {
        mCouponCollection = CouponCollection.shared;
        mFavoriteCouponStorage = FavoriteCouponStorage.shared;
        mCouponEventBus = CouponEventBus.shared;
    }

    /**
     * Matches by id rather than identity and does not stop at the first hit. For example, with
     * items [catA, c1, catB, c1'] where c1' has c1's id, both positions 1 and 3 are redrawn.
     */
    private void notifyItemChanged(@NonNull CouponData coupon) {
        int n = this.mItems.size();
        for (int i = 0; i < n; ++i) {
            Object it = this.mItems.get(i);
            if ((it instanceof CouponData) && ((CouponData) it).id.equals(coupon.id)) {
                this.mAdapter.notifyItemChanged(i);
            }
        }
    }

    private void updateData() {
        // The flag is cleared before rebuilding, so repeated calls without a new collection event
        // do nothing.
        if (!mNeedsUpdateItems) {
            return;
        }
        mNeedsUpdateItems = false;

        mItems.clear();
        // For two categories holding 2 and 3 coupons this yields 7 items, with headers at
        // positions 0 and 3.
        List<CategoryCoupon> categories = mCouponCollection.getCategorizedAllStores();
        for (CategoryCoupon categoryCoupon : categories) {
            mItems.add(categoryCoupon.getCategory());
            mItems.addAll(categoryCoupon.getCoupons());
        }
        // The whole list was replaced, so a full notify is used instead of per-item changes.
        mAdapter.notifyDataSetChanged();

        updateView();
    }

    private void updateView() {
        if (!mItems.isEmpty()) {
            mNoneTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mNoneTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean needShowingReloadButton() {
        // The parent must be a CouponListContainerFragment, otherwise the cast throws
        // ClassCastException.
        return ((CouponListContainerFragment) getParentFragment()).needShowingReloadButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter only exists after onCreateView, so the first build is done here rather than
        // in onCreate.
        updateData();
        updateView();
    }

    @Override
    public void onAddFavoriteStoreButtonClick() {
        StoreCouponActions.notifyAddFavoriteStore(this);
    }

    @Override
    public void onCancel() {
        CustomDialog2Helper.attachListener(this);
    }

    @Override
    public void onChangeFavoriteCouponUseTogether(CouponData coupon) {
        CouponEventStubs.onCouponLoaded(this, coupon);
    }

    @Override
    public void onClick(int which) {
        // Only the positive button acts, unregistering the coupon remembered by
        // onUnregisterButtonClick; other buttons leave storage unchanged.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                mFavoriteCouponStorage.unregister(mUnregisterCoupon);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribes here and unsubscribes in onDestroy, so events arrive for the whole fragment
        // lifetime, not just while the view is shown.
        mCouponEventBus.addSubscriber(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_coupon_all_stores, container, false);

        mRecyclerView = root.findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager<>(getContext()));
        mAdapter = new StoreCouponListAdapter(mItems, getVolleyImageLoader(), this);
        mRecyclerView.setAdapter(mAdapter);

        mNoneTextView = root.findViewById(R.id.text_none);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mCouponEventBus.removeSubscriber(this);
    }

    @Override
    public void onDismiss() {
        mUnregisterCoupon = null;
    }

    @Override
    public void onRegisterButtonClick(CouponData coupon) {
        mFavoriteCouponStorage.register(coupon);
    }

    @Override
    public void onRegisterFavoriteCouponEvent(CouponData coupon) {
        notifyItemChanged(coupon);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateData();
    }

    @Override
    public void onShouldShowDetailEvent(CouponData coupon) {
        CouponEventStubs.onCouponSaved(this, coupon);
    }

    @Override
    public void onStoreSectionHeaderClick(CouponShopData shop) {
        StoreCouponActions.notifyStoreSectionHeaderClick(this, shop);
    }

    @Override
    public void onUnregisterButtonClick(CouponData coupon) {
        // Guards against a second dialog when the button is tapped again before the first is
        // closed.
        if (getFragmentManager().findFragmentByTag(DIALOG_TAG_CONFIRM) != null) { // check duplicate
            return;
        }

        mUnregisterCoupon = coupon;

        CustomDialogFragment2 dialogFragment = CustomDialogFragment2.newInstance(
                getString(R.string.coupon_confirm_unregister_favorite_title),
                getString(R.string.coupon_confirm_unregister_favorite_message),
                getString(R.string.dialog_btn_ok),
                getString(R.string.dialog_btn_cancel)
        );
        dialogFragment.setTargetFragment(this, 0);
        // showNow commits at once, so the tag lookup above finds this dialog on the very next tap.
        dialogFragment.showNow(getFragmentManager(), DIALOG_TAG_CONFIRM);
    }

    @Override
    public void onUnregisterFavoriteCouponEvent(CouponData coupon) {
        notifyItemChanged(coupon);
    }

    @Override
    public void onUpdateCouponCollectionEvent() {
        // The list is always marked stale, but rebuilt now only if the parent is resumed;
        // otherwise the next onResume rebuilds it.
        mNeedsUpdateItems = true;
        if (getParentFragment().isResumed()) {
            updateData();
        }
    }

    @Override
    public void onUseButtonClick(CouponData coupon) {
        // The detail is not opened here: the event goes through the bus and comes back to
        // subscribers through onShouldShowDetailEvent.
        mCouponEventBus.postShouldShowDetailEvent(coupon);
    }

    @Override
    public void onUsedCouponsEvent(List usedCoupons) {
        CouponEventStubs.onCouponListLoaded(this, usedCoupons);
    }
}
