/*
 * Shows a three-tab coupon screen on a ViewPager2 whose pages change only through the tab buttons,
 * via setCurrentTab, which also restyles the buttons and labels. onResume calls updateData, which
 * starts a fetch only when there are no contents yet, a favorite shop changed, or isDataReflesh is
 * true. A fetch either reloads landmarks, whose callback re-enters updateData, or calls
 * searchCoupon to request contents from the BaaS manager. The contents callbacks wait on a latch
 * for onLocalContentsCallback's results, may request once more, then on the UI thread pass the
 * results to the shared CouponCollection and FavoriteCouponStorage. The fragment subscribes to the
 * coupon event bus from onCreate to onDestroy and opens details through the parent CouponFragment.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.pelvedex.baassdk.Content;
import jp.co.pelvedex.baassdk.GetContentsCallback;
import jp.co.pelvedex.baassdk.GetContentsFilter;
import jp.co.pelvedex.baassdk.GetLandmarksCallback;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.data.CouponCollection;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;
import jp.co.zalvelio.android.app.data.StoreCoupon;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class CouponListContainerFragment extends BaseFragment implements CustomDialogFragment.Listener, CouponEventBus.Subscriber, CouponFavoriteStoreFragment.Listener {

	private CustomDialogFragment mProgress = null;
	private CountDownLatch mLatch;
	/**
	 * Set by resetMenuTab while not resumed; onResume then selects tab 0.
	 */
	private boolean mNeedsResetMenuTab;
	/**
	 * Makes setCurrentTab restyle even when the index is unchanged, since onDestroyView resets it
	 * while mTabCurrentIndex survives and new buttons need styling.
	 */
	private boolean mNeedsForceSetCurrentTab = true;

	/**
	 * -1 means no tab selected yet; otherwise 0 to 2, an index into the tab lists and the pager.
	 */
	private int mTabCurrentIndex = -1;
	private ViewPager2 mViewPager;
	private List<Button> mTabButtons;
	private List<TextView> mTabTextViews;


	private final CouponCollection mCouponCollection = CouponCollection.shared;
	private final FavoriteCouponStorage mFavoriteCouponStorage = FavoriteCouponStorage.shared;
	private final CouponEventBus mCouponEventBus = CouponEventBus.shared;
	private boolean isFetchedCouponContents;

	//お気に入り情報格納用
	private String mTmpFav1 = "";
	private String mTmpFav2 = "";
	private String mTmpFav3 = "";

	/**
	 * Set by onLocalContentsCallback and emptied after publishing; only null before the first
	 * result.
	 */
	private List<Content> mCouponContents;
	/**
	 * 0 lets onDataUpdateExist issue one more request; a second update-exist is then treated as
	 * none, which resets it to 0.
	 */
	private int mGetContentCount = 0;

	@Override
	public void dialogButtonClicked(int code, CustomDialogFragment.Type type, String buttonName) {
	}

	@Override
	public void dialogCanceled(CustomDialogFragment.Type type, String buttonName) {
		// Cancelling the progress dialog also cancels the pending contents request.
		getBaaSManager().cancelContentsRequest(null);
	}

	@Override
	public void onChangeFavoriteCouponUseTogether(CouponData coupon) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCouponEventBus.addSubscriber(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_coupon_list_container, container, false);

		mViewPager = v.findViewById(R.id.viewpager);
    mViewPager.setUserInputEnabled(false);

		// List order must match the pager positions in PagerAdapter, since indexOf on these lists
		// gives the page index.
		mTabButtons = new ArrayList<>();
		mTabButtons.add(v.findViewById(R.id.tab_btn_favorite_store));
		mTabButtons.add(v.findViewById(R.id.tab_btn_all_stores));
		mTabButtons.add(v.findViewById(R.id.tab_btn_favorite_coupon));

		mTabTextViews = new ArrayList<>();
		mTabTextViews.add(v.findViewById(R.id.tab_txt_favorite_store));
		mTabTextViews.add(v.findViewById(R.id.tab_txt_all_stores));
		mTabTextViews.add(v.findViewById(R.id.tab_txt_favorite_coupon));

		for (Button button : mTabButtons) {
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onTabButtonClick((Button) v);
						}
					});
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCouponEventBus.removeSubscriber(this);
		// The index is reset only here, so a view rebuilt while the fragment lives keeps its tab.
		mTabCurrentIndex = -1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mNeedsForceSetCurrentTab = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		getBaaSManager().cancelContentsRequest(null);
		dismissProgress();
	}

	@Override
	public void onRegisterFavoriteCouponEvent(CouponData coupon) {
	}

	@Override
	public void onReload() {
    showProgress();
    // The landmark callback zeroes mDataLastGetTime and calls updateData again.
    getForceAllLandmarks(mLandmarkCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mNeedsResetMenuTab) {
			mNeedsResetMenuTab = false;
			setCurrentTab(0);
		}

		updateData();
	}

	@Override
	public void onShouldShowDetailEvent(CouponData coupon) {
		addFragmentToStack(CouponDetailFragment.getInstance(coupon));
		ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).sendCouponLogEvent(coupon);
	}

	@Override
	public void onUnregisterFavoriteCouponEvent(CouponData coupon) {
	}

	@Override
	public void onUpdateCouponCollectionEvent() {
	}

	@Override
	public void onUsedCouponsEvent(List<CouponData> coupons) {
		// A coupon found in the all-stores list is marked there only; otherwise every favorite
		// store list containing the id has its copy marked.
		for (CouponData coupon : coupons) {
			String couponId = coupon.id;
			CouponData existingCoupon = find(mCouponCollection.getAllStores(), couponId);
			if (existingCoupon != null) {
				existingCoupon.isUsed = true;
				continue;
			}
			for (StoreCoupon storeCoupons : mCouponCollection.getFavoriteStores()) {
				existingCoupon = find(storeCoupons.getCoupons(), couponId);
				if (existingCoupon != null) {
					existingCoupon.isUsed = true;
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	void resetMenuTab() {
		if (isResumed()) {
			setCurrentTab(0);
		} else {
			mNeedsResetMenuTab = true;
		}
	}

	@Override
	public void shouldSelectAllStoresTab() {
		setCurrentTab(1);
	}

	void addFragmentToStack(Fragment fragment) {
		// The cast requires this fragment to be a child of CouponFragment.
		CouponFragment parentFragment = (CouponFragment) getParentFragment();
		parentFragment.addFragmentToStack(fragment);
	}

	private CouponData find(List<CouponData> coupons, String couponId) {
		for (CouponData coupon : coupons) {
			// Returns the first coupon with an equal id, or null.
			if (couponId.equals(coupon.id)) {
				return coupon;
			}
		}
		return null;
	}

	private void dismissProgress() {
		LogUtil.logStartFunc();
		if (isShownProgress()) {
			// Allows dismissal after state is saved, which onPause can hit.
			mProgress.dismissAllowingStateLoss();
		}
		mProgress = null;
	}

  private void initView() {
    setTitle(getString(R.string.activity_main_tab_coupon));
    // Keeps all three pages alive, so switching tabs does not recreate them.
    mViewPager.setOffscreenPageLimit(3);
    mViewPager.setAdapter(new PagerAdapter(this));
    // A rebuilt view restores the last selected tab, or tab 0 the first time.
    setCurrentTab((mTabCurrentIndex == -1) ? 0 : mTabCurrentIndex);
  }

	boolean isFetchedCouponContents() {
		return isFetchedCouponContents;
	}

	private boolean isShownProgress() {
		LogUtil.logStartFunc();
		return (mProgress != null && mProgress.isShowing());
	}

	@Override
	protected boolean needShowingReloadButton() {
		return true;
	}

	private void onTabButtonClick(Button tabButton) {
		setCurrentTab(mTabButtons.indexOf(tabButton));
	}

	private void searchCoupon() {
		// A fresh latch per request; the contents callbacks wait on it until
		// onLocalContentsCallback counts it down.
		mLatch = new CountDownLatch(1);
		NswBaaSManager baas = this.getBaaSManager();

		GetContentsFilter conditionBuilder = new GetContentsFilter();
		conditionBuilder.setContentType(1);
		conditionBuilder.setOverLimitOn(true);
		conditionBuilder.setValidterm(3);
		baas.getContentsRequest(conditionBuilder, mContentsCallback);
	}

	private void setCurrentTab(int index) {
		// Reselecting the current tab does nothing unless a restyle is forced.
		if (index == mTabCurrentIndex && !mNeedsForceSetCurrentTab) {
			return;
		} else {
			mNeedsForceSetCurrentTab = false;
		}
		if (mTabCurrentIndex != -1) {
			mTabButtons.get(mTabCurrentIndex).setBackgroundResource(R.drawable.white_button_selector);
			mTabTextViews.get(mTabCurrentIndex).setTextColor(ContextCompat.getColor(getContext(), R.color.tab_unselected_text_color));
		}
		mTabButtons.get(index).setBackgroundResource(R.drawable.blue_button_selector);
		mTabTextViews.get(index).setTextColor(ContextCompat.getColor(getContext(), R.color.tab_selected_text_color));
		// Switches without animation.
		mViewPager.setCurrentItem(index, false);
		mTabCurrentIndex = index;
	}

	private void showProgress() {
		LogUtil.logStartFunc();
		// Avoids a second dialog and skips showing while not resumed.
		if (isShownProgress() || !isResumed()) {
			return;
		}
		mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
		mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
	}

  private void updateData() {
    // E.g. if favorite shop 2 in preferences differs from mTmpFav2, the three values are refreshed
    // and a fetch starts; otherwise nothing happens.
    if ((mCouponContents == null)||!mTmpFav1.equals(PreferenceUtil.getFavoriteShop1(mContext))||
            !mTmpFav2.equals(PreferenceUtil.getFavoriteShop2(mContext))||
            !mTmpFav3.equals(PreferenceUtil.getFavoriteShop3(mContext))||
            isDataReflesh()
                    ) {
      mTmpFav1 = PreferenceUtil.getFavoriteShop1(mContext);
      mTmpFav2 = PreferenceUtil.getFavoriteShop2(mContext);
      mTmpFav3 = PreferenceUtil.getFavoriteShop3(mContext);
    } else {
      return;
    }

    showProgress();
    // After the flag is set, the landmark callback's second updateData call goes to searchCoupon,
    // provided a fetch is still due.
    if (!mCachedFavoriteChecked && Utilitys.hasCachedFavoriteId(mContext)) {
      // お気にしキャッシュを一度だけ読み直す。
      mCachedFavoriteChecked = true;
      getLandmarks(mLandmarkCallback);
    } else {
      searchCoupon();
    }
  }

	private final GetLandmarksCallback mLandmarkCallback =
			set -> {
				// Results are handled on the UI thread and dropped when the fragment has no
				// activity.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDataLastGetTime = 0;
							updateData();
						}
					});
				}
			};
	private final GetContentsCallback mContentsCallback = new GetContentsCallback() {
		@Override
		public void onDataUpdateExist(GetContentsFilter filter) {
			try {
				// Blocks the callback thread until results arrive or 60 seconds pass, continuing
				// either way.
				mLatch.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				LogUtil.w(TAG, e);
			}
			if(mGetContentCount == 0) {
				searchCoupon();
				mGetContentCount++;
			} else {
				onDataUpdateNone(filter);
			}
		}

		@Override
		public void onDataUpdateNone(GetContentsFilter filter) {
			try {
				mLatch.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				LogUtil.w(TAG, e);
			}
			mGetContentCount = 0;
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
          // Publishes to the shared collection, then clears the list without nulling it, so the
          // null check alone does not trigger another fetch.
          resetLatGetTime();
					dismissProgress();
					isFetchedCouponContents = true;
					mCouponCollection.update(mCouponContents);
					mFavoriteCouponStorage.cleanup(mCouponContents);
					mCouponContents.clear();
				}
			});
		}

		@Override
		public void onLocalContentsCallback(GetContentsFilter filter, List<Content> results) {
			mCouponContents = results;
			// Releases whichever update callback is waiting.
			mLatch.countDown();
		}
	};

	/**
	 * Positions 0, 1 and 2 are favorite stores, all stores and favorite coupons, matching the tab
	 * order.
	 */
	private static class PagerAdapter extends FragmentStateAdapter {
		PagerAdapter(@NonNull Fragment fragment) {
			super(fragment);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			switch (position) {
				case 0:
					return new CouponFavoriteStoreFragment();
				case 1:
					return new CouponAllStoresFragment();
				case 2:
					return new CouponFavoriteFragment();
			}
			// Unreachable for positions 0 to 2, which getItemCount keeps to.
			return null;
		}

		@Override
		public int getItemCount() {
			return 3;
		}
	}
}
