/*
 * Lists every favorite store with all its coupons, registered or not, so the user can add coupons
 * to favorites or remove them. updateData flattens the shared collection into mItems: shop header,
 * coupon rows or a no-coupons text, footer, and one trailing add-store row. It rebuilds only when
 * mNeedsUpdateItems is set, and it runs from onResume or from events while the parent is resumed.
 * Registering happens directly, unregistering goes through a confirmation dialog, and register or
 * unregister events only rebind the matching rows. With no favorite stores the list is hidden and
 * a search button leads to the map.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import io.doist.recyclerviewext.sticky_headers.StickyHeadersLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.adapter.StoreCouponListAdapter;
import jp.co.zalvelio.android.app.data.CouponCollection;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.CouponShopData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;
import jp.co.zalvelio.android.app.data.StoreCoupon;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.CouponEventStubs;

public class CouponFavoriteStoreFragment extends BaseFragment implements CouponEventBus.Subscriber, StoreCouponListAdapter.Listener, CustomDialogFragment2.Listener {

    private static final String DIALOG_TAG_CONFIRM = "confirm";

    /**
     * Mixed row types: CouponShopData headers, CouponData, a String placeholder, section footers
     * and one AddFavoriteStore; this final list is the one handed to the adapter.
     */
    private final List<Object> mItems = new ArrayList<>();

    private boolean mNeedsUpdateItems = true;

    private final CouponCollection mCouponCollection = CouponCollection.shared;
    private final FavoriteCouponStorage mFavoriteCouponStorage = FavoriteCouponStorage.shared;
    private final CouponEventBus mCouponEventBus = CouponEventBus.shared;

    private RecyclerView mRecyclerView;
    private StoreCouponListAdapter mAdapter;

    private Button mSearchStartButton;

    private CouponData mUnregisterCoupon;

    @Override
    protected boolean needShowingReloadButton() {
        return ((CouponListContainerFragment)getParentFragment()).needShowingReloadButton();
    }

    /**
     * Does not stop at the first match, so every row with that id is rebound; no rows are added or
     * removed.
     */
    private void notifyItemChanged(CouponData couponData) {
        int size = mItems.size();
        for (int i = 0; i < size; ++i) {
            Object o = mItems.get(i);
            if (!(o instanceof CouponData)) {
                continue;
            }
            if (((CouponData) o).id.equals(couponData.id)) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    private void updateData() {
        if (!mNeedsUpdateItems) {
            return;
        }
        mNeedsUpdateItems = false;

        mItems.clear();

        // Before the parent has fetched coupon contents, a store with no coupons shows only its
        // header; after the fetch it shows the none text and a footer.
        boolean isFetchedCouponData = ((CouponListContainerFragment)getParentFragment()).isFetchedCouponContents();

        List<StoreCoupon> list = mCouponCollection.getFavoriteStores();
        for (StoreCoupon c: list) {
            mItems.add(c.getShop());
            if (c.getCoupons().isEmpty()) {
                if (isFetchedCouponData) {
                    mItems.add(mContext.getString(R.string.coupon_list_item_none));
                    mItems.add(new StoreCouponListAdapter.SectionFooter());
                }
            } else {
                mItems.addAll(c.getCoupons());
                mItems.add(new StoreCouponListAdapter.SectionFooter());
            }
        }
        // The add-store row is added only when some store exists, so an empty mItems still means
        // no favorite stores and updateView shows the search button.
        if (!mItems.isEmpty()) {
            mItems.add(new StoreCouponListAdapter.AddFavoriteStore());
        }
        mAdapter.notifyDataSetChanged();

        updateView();
    }

    private void updateView() {
        if (!mItems.isEmpty()) {
            mSearchStartButton.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mSearchStartButton.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateData();
        updateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_favorite_store, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        ((androidx.recyclerview.widget.SimpleItemAnimator) Objects.requireNonNull(mRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        mAdapter = new StoreCouponListAdapter(mItems, getVolleyImageLoader(), this);
        mRecyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager<>(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mSearchStartButton = rootView.findViewById(R.id.buttonSearchStart);
        mSearchStartButton.setOnClickListener(v ->
                mActivityListener.onChange("tab_map", "child_top", null, null)
        );

        rootView.findViewById(R.id.buttonAllStoresCouponGuide).setOnClickListener(v -> {
            // The parent is cast to Listener; with no parent the tap does nothing.
            Listener listener = (Listener) getParentFragment();
            if (listener != null) {
                listener.shouldSelectAllStoresTab();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribed for the fragment's whole life, from onCreate to onDestroy.
        mCouponEventBus.addSubscriber(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mCouponEventBus.removeSubscriber(this);
    }

    @Override
    public void onUpdateCouponCollectionEvent() {
        mNeedsUpdateItems = true;
        // Rebuild only while the parent is resumed; otherwise onResume picks up the flag.
        if (getParentFragment().isResumed()) {
            updateData();
        }
    }

    @Override
    public void onUsedCouponsEvent(List couponDataList) {
        CouponEventStubs.onCouponListLoaded(this, couponDataList);
    }

    @Override
    public void onRegisterFavoriteCouponEvent(CouponData couponData) {
        // Every coupon is listed whether registered or not, so the rows stay the same and only
        // matching rows are rebound.
        notifyItemChanged(couponData);
    }

    @Override
    public void onUnregisterFavoriteCouponEvent(CouponData couponData) {
        notifyItemChanged(couponData);
    }

    @Override
    public void onShouldShowDetailEvent(CouponData couponData) {
        CouponEventStubs.onCouponSaved(this, couponData);
    }

    @Override
    public void onStoreSectionHeaderClick(CouponShopData shop) {
        mActivityListener.onChange("tab_map", "child_spot_detail", new String[]{shop.shopId}, null);
    }

    @Override
    public void onUseButtonClick(CouponData coupon) {
        mCouponEventBus.postShouldShowDetailEvent(coupon);
    }

    @Override
    public void onRegisterButtonClick(CouponData coupon) {
        // Registers at once, without the confirmation used for unregistering.
        mFavoriteCouponStorage.register(coupon);
    }

    @Override
    public void onUnregisterButtonClick(CouponData coupon) {
        // Blocks a second confirmation while one is showing.
        if (getFragmentManager().findFragmentByTag(DIALOG_TAG_CONFIRM) != null) {
            return;
        }

        mUnregisterCoupon = coupon;

        CustomDialogFragment2 dialog = CustomDialogFragment2.newInstance(
                getString(R.string.coupon_confirm_unregister_favorite_title),
                getString(R.string.coupon_confirm_unregister_favorite_message),
                getString(R.string.dialog_btn_ok),
                getString(R.string.dialog_btn_cancel)
        );
        dialog.setTargetFragment(this, 0);
        dialog.showNow(getFragmentManager(), DIALOG_TAG_CONFIRM);
    }

    @Override
    public void onAddFavoriteStoreButtonClick() {
        mActivityListener.onChange("tab_map", "child_top", null, null);
    }

    @Override
    public void onChangeFavoriteCouponUseTogether(CouponData coupon) {
        CouponEventStubs.onCouponLoaded(this, coupon);
    }

    @Override
    public void onClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only the positive button unregisters the coupon saved when the dialog was opened.
            mFavoriteCouponStorage.unregister(mUnregisterCoupon);
        }
    }

    @Override
    public void onCancel() {
        CustomDialog2Helper.attachListener(this);
    }

    @Override
    public void onDismiss() {
        // Clears the pending coupon once the dialog is dismissed.
        mUnregisterCoupon = null;
    }

    /**
     * Implemented by the parent fragment so that the all-stores guide button can switch to the
     * all-stores tab.
     */
    public interface Listener {
        void shouldSelectAllStoresTab();
    }
}
