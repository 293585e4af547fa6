/*
 * Shows the user's registered favorite coupons as a sticky-header list: one section for coupons
 * valid at all stores, then one section per favorite store. makeFavoriteCoupons filters the shared
 * coupon collection through the favorite storage into a section model, mFavoriteCoupons.
 * updateData flattens that model into mItems as header, coupon and footer rows for the adapter.
 * Bus events set mNeedsUpdateItems and rebuild at once only while the parent is resumed; otherwise
 * onResume catches up. The use button opens a shop choice list, then a detail dialog with that
 * shop's use-together coupons.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import io.doist.recyclerviewext.sticky_headers.StickyHeadersLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.adapter.FavoriteCouponListAdapter;
import jp.co.zalvelio.android.app.data.CouponCollection;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.CouponShopData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;
import jp.co.zalvelio.android.app.data.StoreCoupon;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.CouponEventStubs;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class CouponFavoriteFragment extends BaseFragment implements CouponEventBus.Subscriber, FavoriteCouponListAdapter.Listener, CustomDialogFragment2.Listener, ListDialogFragment.Listener {

    /**
     * Tag shared by the unregister confirmation and the use-together shop list, so while either is
     * showing neither can be opened again.
     */
    private static final String DIALOG_TAG_CONFIRM = "confirm";
    private static final String DIALOG_TAG_DETAIL = "detail";

    /**
     * Section model that mItems is flattened from; makeFavoriteCoupons never adds an empty
     * section, and the position walk in onUnregisterFavoriteCouponEvent depends on each section
     * having at least one coupon row.
     */
    private List<StoreCoupon> mFavoriteCoupons;
    /**
     * The same final list is handed to the adapter, so it is only cleared and edited in place,
     * each change followed by a notify call.
     */
    private final List<Object> mItems = new ArrayList<>();

    /**
     * Starts true so the first updateData builds the list; events set it again to request a
     * rebuild.
     */
    private boolean mNeedsUpdateItems = true;

    private final CouponCollection mCouponCollection = CouponCollection.shared;
    private final FavoriteCouponStorage mFavoriteCouponStorage = FavoriteCouponStorage.shared;
    private final CouponEventBus mCouponEventBus = CouponEventBus.shared;

    private RecyclerView mRecyclerView;
    private FavoriteCouponListAdapter mAdapter;

    private TextView mNoneTextView;
    private Button mUseButton;

    private View mBadge;
    private TextView mBadgeTextView;

    /**
     * Coupon waiting on the confirmation dialog's answer; set before the dialog opens and cleared
     * in onDismiss.
     */
    private CouponData mUnregisterCoupon;

    /**
     * One entry of the use-together shop list: the name for the detail dialog and the coupons it
     * shows.
     */
    private static class UseCoupon {
        String shopName;
        List<CouponData> coupons;

        UseCoupon(String shopName, List<CouponData> coupons) {
            this.shopName = shopName;
            this.coupons = coupons;
        }
    }

    /**
     * Filled in useButtonClick in the same order as the dialog labels, so a selected index maps
     * straight to an entry.
     */
    private List<UseCoupon> mUseCoupons;

    @Override
    protected boolean needShowingReloadButton() {
        return ((CouponListContainerFragment)getParentFragment()).needShowingReloadButton();
    }

    private void updateData() {

        // Returns early when nothing was marked stale, so repeated onResume calls do not rebuild
        // an unchanged list.
        if (!mNeedsUpdateItems) {
            return;
        }
        mNeedsUpdateItems = false;

        mItems.clear();

        mFavoriteCoupons = makeFavoriteCoupons();

        for (StoreCoupon c: mFavoriteCoupons) {
            CouponShopData shop = c.getShop();
            // The all-stores section built by makeFavoriteCoupons gets its own header type; store
            // sections carry their shop.
            if ("NBL.ALL".equals(shop.shopId)) {
                mItems.add(new FavoriteCouponListAdapter.AllStoresSectionHeader());
            } else {
                mItems.add(new FavoriteCouponListAdapter.StoreSectionHeader(shop));
            }
            mItems.addAll(c.getCoupons());
            mItems.add(new FavoriteCouponListAdapter.SectionFooter());
        }
        mAdapter.notifyDataSetChanged();

        updateView();
    }

    private void updateView() {
        // An empty list uses INVISIBLE rather than GONE, so the recycler keeps its layout space
        // while the placeholder shows.
        if (!mItems.isEmpty()) {
            mNoneTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mNoneTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        }

        // A zero count hides the badge and disables the button, so useButtonClick only runs when
        // at least one section exists.
        int total = getTotalUseTogetherCount();
        mBadgeTextView.setText(String.valueOf(total));
        mBadge.setVisibility(total != 0 ? View.VISIBLE : View.INVISIBLE);
        mUseButton.setEnabled(total > 0);
    }

    /**
     * Counts each coupon id once across sections: if a use-together coupon X appeared in both the
     * all-stores section and a store section, it would add 1, not 2.
     */
    private int getTotalUseTogetherCount() {
        Set<String> set = new HashSet<>();
        int total = 0;
        for (StoreCoupon sc: mFavoriteCoupons) {
            for (CouponData c: sc.getCoupons()) {
                if (set.contains(c.id)) {
                    continue;
                }
                set.add(c.id);
                if (mFavoriteCouponStorage.isUseTogether(c)) {
                    ++total;
                }
            }
        }
        return total;
    }

    private List<CouponData> getUseTogetherCoupons(List<CouponData> coupons) {
        List<CouponData> result = new ArrayList<>();
        for (CouponData c: coupons) {
            if (mFavoriteCouponStorage.isUseTogether(c)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Linear search by shop id; returns null when the shop has no section, and useButtonClick then
     * offers only the all-stores coupons for it.
     */
    private StoreCoupon find(List<StoreCoupon> coupons, String shopId) {
        for (StoreCoupon sc: coupons) {
            if (sc.getShop().shopId.equals(shopId)) {
                return sc;
            }
        }
        return null;
    }

    /**
     * Reads current storage state: first the registered all-stores coupons, then each favorite
     * store's registered coupons in collection order.
     */
    private List<StoreCoupon> makeFavoriteCoupons() {
        List<StoreCoupon> result = new ArrayList<>();

        List<CouponData> coupons = new ArrayList<>();
        for (CouponData c: mCouponCollection.getAllStores()) {
            if (mFavoriteCouponStorage.isRegistered(c)) {
                coupons.add(c);
            }
        }
        if (!coupons.isEmpty()) {
            // Anonymous CouponShopData whose initializer block sets the NBL.ALL id that updateData
            // and useButtonClick check, plus the localized all-stores title.
            result.add(new StoreCoupon(new CouponShopData() {{
                shopId = "NBL.ALL";
                shopName = CouponFavoriteFragment.this.getString(R.string.coupon_type_all_stores);
            }}, coupons));
        }

        for (StoreCoupon c: mCouponCollection.getFavoriteStores()) {
            coupons = new ArrayList<>();
            for (CouponData co: c.getCoupons()) {
                if (mFavoriteCouponStorage.isRegistered(co)) {
                    coupons.add(co);
                }
            }
            if (!coupons.isEmpty()) {
                result.add(new StoreCoupon(c.getShop(), coupons));
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // updateData already refreshes the view when it rebuilds; this extra updateView covers the
        // case where it returned early.
        updateData();
        updateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_favorite, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        ((androidx.recyclerview.widget.SimpleItemAnimator) Objects.requireNonNull(mRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        mAdapter = new FavoriteCouponListAdapter(mItems, getVolleyImageLoader(), this);
        mRecyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager<>(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mNoneTextView = rootView.findViewById(R.id.text_none);
        mUseButton = rootView.findViewById(R.id.btn_use);
        mUseButton.setOnClickListener(v -> useButtonClick());

        mBadge = rootView.findViewById(R.id.badge);
        mBadgeTextView = rootView.findViewById(R.id.text_badge);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies any rebuild that events requested while the screen was out of view.
        updateData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        // Rebuild now only if the parent container is resumed; otherwise the flag waits for
        // onResume.
        if (getParentFragment().isResumed()) {
            updateData();
        }
    }

    @Override
    public void onRegisterFavoriteCouponEvent(CouponData couponData) {
        mNeedsUpdateItems = true;
        if (getParentFragment().isResumed()) {
            updateData();
        }
    }

    @Override
    public void onUnregisterFavoriteCouponEvent(CouponData couponData) {
        // While resumed, matching rows are removed in place with animations instead of a full
        // rebuild.
        if (isResumed()) {
            // section is the current header position and item walks its coupon rows; a match is
            // removed at item, so the next coupon shifts into that slot. Example: with rows [H0,
            // A, B, F0, H1, C, F1] and A unregistered, A goes at 1, B moves to 1 and item becomes
            // 2 (F0); ++item then gives 3, the header H1.
            int section = 0;
            for (StoreCoupon c: mFavoriteCoupons) {
                int item = section + 1;
                int cnt = 0;
                for (CouponData cc: c.getCoupons()) {
                    if (cc.id.equals(couponData.id)) {
                        mItems.remove(item);
                        mAdapter.notifyItemRemoved(item);
                        mAdapter.notifyItemRangeChanged(item, mItems.size() - item);
                        ++cnt;
                    } else {
                        ++item;
                    }
                }
                // When every coupon matched, item sits on the footer at section + 1; removing at
                // section twice drops the header and then the footer, and item -= 2 plus ++item
                // leaves section on the next header.
                if (cnt == c.getCoupons().size()) {
                    // the section became empty: drop its header and footer
                    mItems.remove(section);
                    mAdapter.notifyItemRemoved(section);
                    mItems.remove(section);
                    mAdapter.notifyItemRemoved(section);
                    mAdapter.notifyItemRangeChanged(section, mItems.size() - section);
                    item -= 2;
                }
                ++item;
                section = item;
            }
            // The model is rebuilt so later counts and position walks match the edited rows; the
            // flag stays false because mItems is already current.
            mFavoriteCoupons = makeFavoriteCoupons();
            updateView();
        } else {
            mNeedsUpdateItems = true;
            if (getParentFragment().isResumed()) {
                updateData();
            }
        }
    }

    @Override
    public void onUsedCouponsEvent(List<CouponData> couponDataList) {
        mNeedsUpdateItems = true;
        if (getParentFragment().isResumed()) {
            updateData();
        }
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
    public void onCautionButtonClick(CouponData coupon) {
        mCouponEventBus.postShouldShowDetailEvent(coupon);
    }

    @Override
    public void onUseTogetherButtonClick(CouponData coupon) {
        // Only toggles the flag in storage; row and badge redraws happen in
        // onChangeFavoriteCouponUseTogether.
        if (mFavoriteCouponStorage.isUseTogether(coupon)) {
            mFavoriteCouponStorage.unsetUseTogether(coupon);
        } else {
            mFavoriteCouponStorage.setUseTogether(coupon);
        }
    }

    @Override
    public void onUnregisterButtonClick(CouponData coupon) {
        // Ignores the tap while a dialog under the confirm tag is showing, so two dialogs cannot
        // stack.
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
    public void onChangeFavoriteCouponUseTogether(CouponData coupon) {
        // The loop does not stop at the first match, so every row with that id is rebound;
        // updateView then refreshes the badge and the use button.
        int size = mItems.size();
        for (int i = 0; i < size; ++i) {
            Object o = mItems.get(i);
            if (!(o instanceof CouponData)) {
                continue;
            }
            if (((CouponData) o).id.equals(coupon.id)) {
                mAdapter.notifyItemChanged(i);
            }
        }
        updateView();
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
        mUnregisterCoupon = null;
    }

    private void showCouponsDetailDialog(UseCoupon useCoupon) {
        // showNow commits synchronously, so a quick second call already finds the detail tag and
        // returns.
        if (getFragmentManager().findFragmentByTag(DIALOG_TAG_DETAIL) != null) {
            return;
        }
        DialogFragment dialog = CouponsDetailDialogFragment.newInstance(useCoupon.shopName, useCoupon.coupons);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        dialog.showNow(getFragmentManager(), DIALOG_TAG_DETAIL);
    }

    private void useButtonClick() {
        if (getFragmentManager().findFragmentByTag(DIALOG_TAG_CONFIRM) != null) {
            return;
        }

        // With no favorite stores, the first and only section is the all-stores one, and the
        // enabled button guarantees it exists.
        if (mCouponCollection.getFavoriteStores().isEmpty()) {
            // 一種類しか無い
            showCouponsDetailDialog(new UseCoupon(getString(R.string.coupon_type_all_stores),
                    getUseTogetherCoupons(mFavoriteCoupons.get(0).getCoupons())));
            return;
        }

        List<CouponData> coupons = new ArrayList<>();
        int allStores = 0;
        int startIndex = 0;
        // A leading all-stores section supplies coupons that combine with every store; allStores
        // holds their use-together count.
        if (mFavoriteCoupons.get(0).getShop().shopId.equals("NBL.ALL")) {
            coupons = getUseTogetherCoupons(mFavoriteCoupons.get(0).getCoupons());
            allStores = coupons.size();
            startIndex = 1;
        }

        List<String> labels = new ArrayList<>();
        mUseCoupons = new ArrayList<>();
        // Every favorite store gets an entry here, even one without a section. Example: 2
        // all-stores coupons plus 1 at store A give A a count of 3 and those 3 coupons; store B
        // with no section gets 2.
        if (allStores > 0) {
            for (StoreCoupon c: mCouponCollection.getFavoriteStores()) {
                String shopName = c.getShop().shopName;
                StoreCoupon sc = find(mFavoriteCoupons, c.getShop().shopId);
                if (sc != null) {
                    List<CouponData> _coupons = getUseTogetherCoupons(sc.getCoupons());
                    // Locale.US keeps the formatted count in ASCII digits whatever the device
                    // locale.
                    labels.add(String.format(Locale.US, getString(R.string.coupon_list_use_together_format), shopName, allStores + _coupons.size()));
                    mUseCoupons.add(new UseCoupon(shopName, Utilitys.concatenate(coupons, _coupons)));
                } else {
                    labels.add(String.format(Locale.US, getString(R.string.coupon_list_use_together_format), shopName, allStores));
                    mUseCoupons.add(new UseCoupon(shopName, coupons));
                }
            }
        } else {
            // Only store sections that have use-together coupons are offered; startIndex skips a
            // leading all-stores section whose use-together list came out empty.
            int size = mFavoriteCoupons.size();
            for (int i = startIndex; i < size; ++i) {
                StoreCoupon c = mFavoriteCoupons.get(i);
                coupons = getUseTogetherCoupons(c.getCoupons());
                if (!coupons.isEmpty()) {
                    String shopName = c.getShop().shopName;
                    labels.add(String.format(Locale.US, getString(R.string.coupon_list_use_together_format), shopName, coupons.size()));
                    mUseCoupons.add(new UseCoupon(shopName, coupons));
                }
            }
        }

        ListDialogFragment dialog = ListDialogFragment.newInstance(
                getString(R.string.coupon_list_use_together_title),
                labels,
                getString(R.string.dialog_btn_cancel)
        );
        dialog.setTargetFragment(this, 0);
        dialog.showNow(getFragmentManager(), DIALOG_TAG_CONFIRM);
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        ListDialogHelper.registerListener(this, dialog);
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
        mUseCoupons = null;
    }

    @Override
    public void onSelect(DialogFragment dialog, int which) {
        // which indexes the labels list, and mUseCoupons was filled in that same order.
        showCouponsDetailDialog(mUseCoupons.get(which));
    }
}
