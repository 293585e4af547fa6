/*
 * Lists coupons under each of up to three favourite shops stored in preferences. On resume,
 * initData compares the stored favourites with those the list was last built from. If they differ,
 * if no contents are loaded yet, or if isDataReflesh is true, it shows the shop headers, then
 * requests coupon contents from the BaaS manager. The local contents callback stores and sorts the
 * contents and releases a CountDownLatch. The update callbacks wait on that latch and then rebuild
 * the shop and coupon rows on the UI thread. A landmark fetch can run first, and its callback
 * reruns initData; a progress dialog covers the loading.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.pelvedex.baassdk.Content;
import jp.co.pelvedex.baassdk.GetContentsCallback;
import jp.co.pelvedex.baassdk.GetContentsFilter;
import jp.co.pelvedex.baassdk.GetLandmarksCallback;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.adapter.CouponListAdapter;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.CouponShopData;
import jp.co.zalvelio.android.app.data.ZalvelioCouponComparator;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class CouponListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, CustomDialogFragment.Listener {
    private static final String TAG = "CouponListFragment";

    private List<Object> mItems;
    private ListView mListView;
    private CouponListAdapter mAdapter;
    private CustomDialogFragment mProgress;

    /**
     * These hold the favourite strings the list was last built from; initData rebuilds the list
     * when the preferences no longer match them.
     */
    private String mTmpFav1 = "";
    private String mTmpFav2 = "";
    private String mTmpFav3 = "";

    /**
     * Allows one repeat searchCoupon after onDataUpdateExist; a second update-exist in the same
     * cycle goes straight to onDataUpdateNone, which resets the count to 0.
     */
    private int mGetContentCount;

    public CouponListFragment() {
        mGetContentCount = 0;
    }

    @Override
    protected boolean needShowingReloadButton() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems = new ArrayList<Object>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_list, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
        final Object item = mAdapter.getItem(pos);
        if (item instanceof CouponShopData) {
            String[] ids = { ((CouponShopData) item).shopId };
            // Tapping a shop header switches to the map tab's spot detail and passes the shop id
            // as the only argument.
            mActivityListener.onChange(
                    "tab_map",
                    "child_spot_detail",
                    ids,
                    null);

        } else if (item instanceof CouponData) {
            ((CouponFragment) getParentFragment()).addFragmentToStack(
                    CouponDetailFragment.getInstance((CouponData) item));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pending contents request is cancelled on pause, so its callbacks do not rebuild the
        // list while the fragment is paused.
        getBaaSManager().cancelContentsRequest(null);

        dismissProgress();
    }

    @Override
    public void onReload() {
        showProgress();
        // A reload always fetches landmarks; their callback zeroes mDataLastGetTime before it
        // reruns initData.
        getForceAllLandmarks(mLandmarkCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        initData();
    }
    
    public void updateList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        boolean needCoupon = mCouponContents == null
                || !mTmpFav1.equals(PreferenceUtil.getFavoriteShop1(mContext))
                || !mTmpFav2.equals(PreferenceUtil.getFavoriteShop2(mContext))
                || !mTmpFav3.equals(PreferenceUtil.getFavoriteShop3(mContext))
                || isDataReflesh();
        if (needCoupon) {
            mTmpFav1 = PreferenceUtil.getFavoriteShop1(mContext);
            mTmpFav2 = PreferenceUtil.getFavoriteShop2(mContext);
            mTmpFav3 = PreferenceUtil.getFavoriteShop3(mContext);

            // The shop headers go in right away, so initView can show them while their coupons are
            // still loading.
            mItems.clear();
            addShopData(mTmpFav1);
            addShopData(mTmpFav2);
            addShopData(mTmpFav3);

            initView();
            showProgress();
            // The landmark path runs only once per fragment instance. The flag is set before the
            // fetch, so the initData that the callback triggers goes to searchCoupon.
            if (!mCachedFavoriteChecked && Utilitys.hasCachedFavoriteId(mContext)) {
                mCachedFavoriteChecked = true;
                getLandmarks(mLandmarkCallback);
            } else {
                searchCoupon();
            }
        } else {
            initView();
        }
        ((CouponFragment) getParentFragment()).setUseCouponId("");
    }

    /**
     * Binds mItems to a new adapter. It also marks as used the coupon whose id the parent fragment
     * holds, before initData clears that id.
     */
    private void initView() {
        // Nothing is bound while the fragment is not visible; the next rebuild or resume binds the
        // list.
        if (!isVisible()) {
            return;
        }

        setTitle(getString(R.string.activity_main_tab_coupon));

        final TextView tvNone = (TextView) mContext.findViewById(R.id.text_none);
        if (mItems != null && mItems.size() > 0) {
            tvNone.setVisibility(View.GONE);

            final String useCouponId = ((CouponFragment) getParentFragment())
                    .getUseCouponId();
            // Marking the coupon used locally shows its overlay and disables the row without
            // fetching again.
            if (!TextUtils.isEmpty(useCouponId)) {
                for (Object item : mItems) {
                    if (item instanceof CouponData) {
                        final CouponData cd = (CouponData) item;
                        if (cd.id.equals(useCouponId)) {
                            cd.isUsed = true;
                        }
                    }
                }
            }

            mListView = (ListView) mContext.findViewById(R.id.list_listview);
            mListView.setOnItemClickListener(this);

            mAdapter = new CouponListAdapter(getActivity(), mItems,
                    getVolleyImageLoader());
            mListView.setAdapter(mAdapter);
        } else {
            tvNone.setVisibility(View.VISIBLE);
        }

        final Button button = (Button) mContext.findViewById(R.id.buttonSearchStart);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityListener.onChange("tab_map", "child_top", null, null);
            }
        });
    }

    private List<Content> mCouponContents;

    private GetContentsCallback mContentsCallback = new GetContentsCallback() {

        @Override
        public void onLocalContentsCallback(GetContentsFilter info,
                List<Content> contents) {
            // The contents are sorted by TERM_END_ASC before the latch is released, so waiting
            // callbacks always see sorted data.
            mCouponContents = contents;
            if (mCouponContents != null) {
                Collections.sort(mCouponContents,
                        new ZalvelioCouponComparator(ZalvelioCouponComparator.UseFor.TERM_END_ASC));
            }
            mLatch.countDown();
        }

        @Override
        public void onDataUpdateExist(GetContentsFilter info) {
            try {
                // Waits up to 60 seconds for the local contents; on timeout or interrupt it goes
                // on with whatever mCouponContents holds.
                mLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }
            // Example: the first update-exist calls searchCoupon, which makes a new latch, and
            // sets the count to 1; the next update-exist takes the onDataUpdateNone path.
            if (mGetContentCount == 0) {
                searchCoupon();
                mGetContentCount++;
            } else {
                onDataUpdateNone(info);
            }
        }

        @Override
        public void onDataUpdateNone(GetContentsFilter info) {
            try {
                mLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }
            mGetContentCount = 0;
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is rebuilt on the UI thread because mItems is the adapter's backing
                    // list.
                    mItems.clear();
                    final CouponShopData s1 = addShopData(mTmpFav1);
                    if (s1 != null) {
                        addCouponData(s1);
                    }
                    final CouponShopData s2  = addShopData(mTmpFav2);
                    if (s2 != null) {
                        addCouponData(s2);
                    }
                    final CouponShopData s3 = addShopData(mTmpFav3);
                    if (s3 != null) {
                        addCouponData(s3);
                    }
                    resetLatGetTime();
                    initView();
                    dismissProgress();
                }
            });
        }
    };

    /**
     * Adds each content whose related landmarks include the shop id or "NBL.ALL", at most once per
     * content, parsing its textData JSON into CouponData. If a shop ends up with no coupons, a
     * placeholder string is added, which the adapter shows as an empty row. If mCouponContents is
     * null, nothing is added.
     */
    private void addCouponData(CouponShopData shop) {
        if (mCouponContents != null) {
            int count = 0;
            for (Content content : mCouponContents) {
                if (content.relLandmark != null) {
                    for (Content.RelLandmark rl : content.relLandmark) {
                        // "NBL.ALL" marks a coupon valid at every shop
                        if (rl.id.equals(shop.shopId) || rl.id.equals("NBL.ALL")) {
                            CouponData c;
                            try {
                                c = getCouponDataForEx(content.data.textData);
                            } catch (Exception e) {
                                // This break only leaves the landmark loop, so a content whose
                                // data fails to parse is skipped and the next content is checked.
                                break;
                            }
                            if (c == null) {
                                break;
                            }

                            c.id = content.id;
                            c.shopName = shop.shopName;
                            c.title = content.main.subject;
                            c.startDate = content.term.validStart;
                            c.endDate = content.term.validEnd;
                            // A content with a positive useCount counts as used, so the adapter
                            // shows the overlay and disables the row.
                            c.isUsed = content.useCount > 0;
                            mItems.add(c);
                            count++;
                            break;
                        }
                    }
                }
            }
            if (count == 0) {
                mItems.add(mContext.getString(R.string.coupon_list_item_none));
            }
        }
    }

    private CouponData getCouponDataForEx(String extra) {
        Gson gson = new Gson();
        CouponData cp = gson.fromJson(extra, CouponData.class);
        return cp;
    }

    // Favourite shop entries are stored as "id///name"
    private CouponShopData addShopData(String shopId) {
        CouponShopData csd = null;
        if (!TextUtils.isEmpty(shopId)) {
            csd = new CouponShopData();
            // Example: "123///Shop A" gives id "123" and name "Shop A". With "123///", the -1
            // limit keeps the trailing empty name, so index 1 exists.
            csd.shopId = shopId.split("///")[0];
            csd.shopName = shopId.split("///", -1)[1];
            mItems.add(csd);
        }
        return csd;
    }

    private void searchCoupon() {
        // Each request gets a fresh latch, which the matching onLocalContentsCallback counts down.
        mLatch = new CountDownLatch(1);
        NswBaaSManager mgr = getBaaSManager();
        GetContentsFilter info = new GetContentsFilter();
        info.setContentType( 1);
        info.setOverLimitOn( true);
        info.setValidterm( 3);

        mgr.getContentsRequest(info, mContentsCallback);
    }

    private void dismissProgress() {
        LogUtil.logStartFunc();
        if (isShownProgress()) {
            mProgress.dismissAllowingStateLoss();
        }
        // The reference is cleared even when the dialog was not showing, so the next showProgress
        // creates a new one.
        mProgress = null;
    }

    private boolean isShownProgress() {
        LogUtil.logStartFunc();
        return mProgress != null && mProgress.isShowing();
    }

    private void showProgress() {
        LogUtil.logStartFunc();
        if (isShownProgress()) {
            return;
        }
        // The dialog is only shown while resumed; calls made at other times skip it.
        if (!isResumed()) {
            return;
        }

        mProgress = CustomDialogFragment
                .getInstance(CustomDialogFragment.Type.PROGRESS);
        mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
    }

    @Override
    public void dialogCanceled(CustomDialogFragment.Type type, String tag) {
        // Cancelling the progress dialog also cancels the pending contents request.
        getBaaSManager().cancelContentsRequest(null);
    }

    @Override
    public void dialogButtonClicked(int which, CustomDialogFragment.Type type, String tag) {
    }

    private CountDownLatch mLatch;

    private GetLandmarksCallback mLandmarkCallback = new GetLandmarksCallback() {
        @Override
        public void onLandmarkCallback(Set<Landmark> set) {
            if (getActivity() != null) {
                // initData touches views and mItems, so the callback hands it to the UI thread and
                // drops it once the fragment has no activity.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataLastGetTime = 0;
                        initData();
                    }
                });
            }
        }

    };

}
