/*
 * Base class for the app's fragments, holding shared helpers built around the host activity.
 * onActivityCreated stores the activity in mContext and sets the toolbar buttons from hook methods
 * that subclasses override; most helpers read mContext, so they need that callback to have run
 * first. Other helpers launch web pages, a browser or an external game, check location permission
 * and draw EAN-13 barcodes. The landmark loaders fetch landmarks from the shared BaaS manager,
 * reconcile three favorite-shop slots kept in preferences as "id///name", and, on the forced path,
 * sync user data before handing the set to the caller's callback.
 */
package jp.co.zalvelio.android.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Set;

import jp.co.pelvedex.baassdk.GetLandmarksCallback;
import jp.co.pelvedex.baassdk.GetUserDatasCallback;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.UserData;
import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.utils.GenerateBarcode;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.ThumbnailImageLoader;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class BaseFragment extends Fragment {

	/**
	 * Fragment-manager tag for the dialog shown by showRequestLocationDialog.
	 */
	private static final String DIALOG_TAG_PERMISSION_DENIED = "tag_permission_denied";
	/**
	 * Computed per instance from the runtime class, so log lines carry the subclass name.
	 */
	public final String TAG = getClass().getSimpleName();
	/**
	 * Null until onActivityCreated assigns it.
	 */
	public Activity mContext;

	public ActivityChangedListener mActivityListener;
	/**
	 * The two fixed activity components that launchGame alternates between.
	 */
	private static final ComponentName[] TARGET = { new ComponentName("jp.co.pelvedex.android.jng", "jp.co.pelvedex.android.jng.UnityPlayerNativeActivity"),
			new ComponentName("jp.co.pelvedex.android.jok", "jp.co.pelvedex.android.jok.UnityPlayerNativeActivity") };

	/**
	 * Iterated by isNeverAskLocationPermission; hasLocationPermission checks the same two
	 * permissions.
	 */
	protected static final String[] PERMISSIONS = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * Time of the last data fetch in milliseconds; starting at 0 makes isDataReflesh return true
	 * until resetLatGetTime is called.
	 */
	protected long mDataLastGetTime = 0;
	protected boolean mCachedFavoriteChecked = false;

	/**
	 * Snapshots of the three favorite slots, compared with preferences and refreshed by
	 * isChangedFavorite; starting empty makes the first check report a change whenever a slot is
	 * stored.
	 */
	private String mFavoriteShop1 = "";
	private String mFavoriteShop2 = "";
	private String mFavoriteShop3 = "";

	/**
	 * Index into TARGET, advanced only after a launch succeeds.
	 */
	private int mCounter = 0;

	public Activity getApplicationContext() {
		return mContext;
	}

	public void onSettingClicked() {
		//サブクラスでoverride
	}

	public void onReload() {
		//サブクラスでoverride
	}

	protected int getPoint() {
		return 0;
	}

	protected void onLaunchBrowser() {
	}

	protected void onLaunchBrowserFailed() {
	}
	/**
	 * Toolbar hooks read by onActivityCreated; all three default to false.
	 */
	protected boolean needShowingSettingButton() {
		return false;
	}

	protected boolean needShowingRakutenButton() {
		return false;
	}

	protected boolean needShowingReloadButton() {
		return false;
	}

	protected void setTopTitle() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setTopTitle();
		}
	}

	protected void setTitle(String title) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setTitle(title);
		}
	}

	public void showTabTop() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).onChange("tab_top");
		}
	}

	public void launchEditAccount() {
		if (getActivity() != null) {
			Activity activity = getActivity();
			StoreWebActivity.launchPageId(activity, "update_customer");
		}
	}

	public void launchMyPage() {
		if (getActivity() != null) {
			Activity activity = getActivity();
			StoreWebActivity.launchPageId(activity, "mypage");
		}
	}

	/**
	 * If no activity can handle the VIEW intent, a short toast is shown instead of letting the
	 * exception escape.
	 */
	protected void launchBrowser(String uri) {
		LogUtil.d(TAG, "launchBrowser:" + uri);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "ブラウザの起動に失敗しました", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	protected void launchGame() {
		final Intent intent = new Intent();

		// The counter modulo the array size picks the target: 0 gives the first component, 1 the
		// second, 2 the first again. Because the increment follows startActivity, a failed launch
		// leaves the counter alone and the next call tries the same target.
		intent.setComponent(TARGET[mCounter % TARGET.length]);
		try {
			startActivity(intent);
			mCounter++;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "ゲームの起動に失敗しました", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing unless the subclass hook returns true; the cast requires mContext to be a
	 * MainActivity.
	 */
	protected void shoowRakutenPointIcon() {
		if (needShowingRakutenButton()) {
			((MainActivity) mContext).setRakutenButtonVisible(true);
		}
	}

	protected void showRequestLocationDialog() {
		PermissionDeniedDialogFragment fragment = PermissionDeniedDialogFragment.newInstance(getString(R.string.dialog_request_location_permission_msg));
		fragment.show(getFragmentManager(), DIALOG_TAG_PERMISSION_DENIED);
	}

	/**
	 * True only when both fine and coarse location are granted.
	 */
	protected boolean hasLocationPermission() {
		return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
				&& PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Returns true when at least one permission is not granted and
	 * shouldShowRequestPermissionRationale returns false for it; returns false when the fragment
	 * is detached.
	 */
	protected boolean isNeverAskLocationPermission() {

		boolean neverAsk = false;
		if (getActivity() != null) {
			for (String permission : PERMISSIONS) {
				if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getApplicationContext(), permission)) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
						neverAsk = true;
					}
				}
			}
		}
		return neverAsk;
	}

	/**
	 * Returns null for a null or empty value and when the encoder throws WriterException;
	 * otherwise an EAN-13 bitmap 600 by 300 pixels.
	 */
	protected Bitmap generateBarcode(String value) {
		Bitmap bitmap = null;
		try {
			if (!TextUtils.isEmpty(value)) {
				bitmap = GenerateBarcode.encodeAsBitmap(value, BarcodeFormat.EAN_13, 600, 300);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The favorite checks run only for a non-null, non-empty result, but the callback, if given,
	 * always receives the set, even null or empty.
	 */
	protected void getLandmarks(final GetLandmarksCallback callback) {
		NswBaaSManager baaSManager = getBaaSManager();
		baaSManager.getLandmarks(new GetLandmarksCallback() {
			@Override
			public void onLandmarkCallback(Set<Landmark> landmarkSet) {
				// Order matters: pending cached ids first become favorites, then favorites whose
				// landmarks are gone are cleared, then the remaining names are refreshed.
				if (landmarkSet != null && !landmarkSet.isEmpty()) {
					checkCachedFavoriteLandmark();
					checkRemovedFavoriteLandmark();
					checkUpdatedFavoriteLandmarkName();
				}
				if (callback != null) {
					callback.onLandmarkCallback(landmarkSet);
				}
			}
		});
	}

	protected void getForceAllLandmarks(final GetLandmarksCallback callback) {
		NswBaaSManager baaSManager = getBaaSManager();
		// 1 * 60 * 60 * 1000 is 3,600,000 ms, one hour. Within an hour of the last full reload a
		// regular fetch is used; otherwise a forced full fetch.
		if ((System.currentTimeMillis() - PreferenceUtil.getLastAllLandmarksReloadTime(mContext)) < 1 * 60 * 60 * 1000) {
			baaSManager.getLandmarks(new GetLandmarksCallback() {
				@Override
				public void onLandmarkCallback(Set<Landmark> landmarkSet) {
					if (landmarkSet != null && !landmarkSet.isEmpty()) {
						checkCachedFavoriteLandmark();
						checkRemovedFavoriteLandmark();
						checkUpdatedFavoriteLandmarkName();
					}
					// Unlike getLandmarks, the callback is deferred until syncUserData finishes.
					syncUserDataAndNotify(BaseFragment.this, landmarkSet, callback);
				}
			});
		} else {
			baaSManager.getForceAllLandmarks(new GetLandmarksCallback() {
				@Override
				public void onLandmarkCallback(Set<Landmark> landmarkSet) {
					if (landmarkSet != null && !landmarkSet.isEmpty()) {
						// The reload time is recorded only for a non-empty result, so a forced
						// fetch that yields nothing is tried again on the next call.
						PreferenceUtil.setLastAllLandmarksReloatTime(mContext, System.currentTimeMillis());
						checkCachedFavoriteLandmark();
						checkRemovedFavoriteLandmark();
						checkUpdatedFavoriteLandmarkName();
					}
					syncUserDataAndNotify(BaseFragment.this, landmarkSet, callback);
				}
			});
		}
	}

	/**
	 * When logged in, user data is fetched and saved if non-null before the callback runs; when
	 * logged out, the callback runs at once. In both paths the callback gets the landmark set
	 * unchanged.
	 */
	private void syncUserData(final Set<Landmark> set, final GetLandmarksCallback callback) {
		if (PreferenceUtil.isLogin(mContext)) {
			LogUtil.i(TAG, "sync user data.");
			final NswBaaSManager manager = getBaaSManager();

			manager.getUserDatas(new GetUserDatasCallback() {
				@Override
				public void onUserDataCallback(String objectId, UserData userData) {
					if (userData != null) {
						Utilitys.saveUserData(getApplicationContext(), manager, userData);
					}
					if (callback != null) {
						callback.onLandmarkCallback(set);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onLandmarkCallback(set);
			}
		}
	}

	/**
	 * Static entry point used by the anonymous callbacks to reach the private syncUserData.
	 */
	static void syncUserDataAndNotify(BaseFragment fragment, Set<Landmark> set, GetLandmarksCallback callback) {
		fragment.syncUserData(set, callback);
	}

	protected String getExpirationDate() {
		return "";
	}

	protected String getMembershipNo() {
		return "";
	}

	/**
	 * Marks now as the last fetch, restarting the one-hour window checked by isDataReflesh.
	 */
	protected void resetLatGetTime() {
		mDataLastGetTime = System.currentTimeMillis();
	}

	/**
	 * Returns true when any slot differs from its snapshot and then copies all three into the
	 * snapshots, so an immediate second call returns false. Example: snapshot "" and stored
	 * "42///Shop" gives true, then false.
	 */
	protected boolean isChangedFavorite() {
		if ((!mFavoriteShop1.equals(PreferenceUtil.getFavoriteShop1(mContext))) || (!mFavoriteShop2.equals(PreferenceUtil.getFavoriteShop2(mContext)))
				|| (!mFavoriteShop3.equals(PreferenceUtil.getFavoriteShop3(mContext)))) {
			mFavoriteShop1 = PreferenceUtil.getFavoriteShop1(mContext);
			mFavoriteShop2 = PreferenceUtil.getFavoriteShop2(mContext);
			mFavoriteShop3 = PreferenceUtil.getFavoriteShop3(mContext);
			return true;
		}
		return false;
	}

	protected boolean isDataReflesh() {
		// True only when strictly more than 3,600,000 ms (one hour) have passed since
		// mDataLastGetTime.
		if ((System.currentTimeMillis() - mDataLastGetTime) > (1 * 60 * 60 * 1000)) {
			return true;
		}
		return false;
	}

	/**
	 * For each slot, a pending cached id becomes "id///name" when the landmark is known, e.g. "42"
	 * with name "Shop" becomes "42///Shop"; otherwise the slot is emptied. The pending value is
	 * cleared either way, so each one is applied once.
	 */
	protected void checkCachedFavoriteLandmark() {
		String cachedFavoriteId = PreferenceUtil.getCachedFavoriteShop1(mContext);
		if (!TextUtils.isEmpty(cachedFavoriteId)) {
			String cachedFavaoriteName = getLandmarkName(cachedFavoriteId);
			if (!TextUtils.isEmpty(cachedFavaoriteName)) {
				PreferenceUtil.setFavoriteShop1(mContext, cachedFavoriteId + "///" + cachedFavaoriteName);
			} else {
				PreferenceUtil.setFavoriteShop1(mContext, "");
			}
			PreferenceUtil.setCachedFavoriteShop1(mContext, "");
		}

		cachedFavoriteId = PreferenceUtil.getCachedFavoriteShop2(mContext);
		if (!TextUtils.isEmpty(cachedFavoriteId)) {
			String cachedFavaoriteName = getLandmarkName(cachedFavoriteId);
			if (!TextUtils.isEmpty(cachedFavaoriteName)) {
				PreferenceUtil.setFavoriteShop2(mContext, cachedFavoriteId + "///" + cachedFavaoriteName);
			} else {
				PreferenceUtil.setFavoriteShop2(mContext, "");
			}
			PreferenceUtil.setCachedFavoriteShop2(mContext, "");
		}

		cachedFavoriteId = PreferenceUtil.getCachedFavoriteShop3(mContext);
		if (!TextUtils.isEmpty(cachedFavoriteId)) {
			String cachedFavaoriteName = getLandmarkName(cachedFavoriteId);
			if (!TextUtils.isEmpty(cachedFavaoriteName)) {
				PreferenceUtil.setFavoriteShop3(mContext, cachedFavoriteId + "///" + cachedFavaoriteName);
			} else {
				PreferenceUtil.setFavoriteShop3(mContext, "");
			}
			PreferenceUtil.setCachedFavoriteShop3(mContext, "");
		}
	}

	/**
	 * The favorite id is the text before the first "///". If the manager no longer knows that id,
	 * the slot is emptied and removeFavoriteLandmark is called with it.
	 */
	protected void checkRemovedFavoriteLandmark() {
		String favoriteIdAndName = PreferenceUtil.getFavoriteShop1(mContext);
		if (!TextUtils.isEmpty(favoriteIdAndName)) {
			String favoriteId = favoriteIdAndName.split("///")[0];
			if (isRemovedLandmark(favoriteId)) {
				PreferenceUtil.setFavoriteShop1(mContext, "");
				getBaaSManager().removeFavoriteLandmark(favoriteId);
			}
		}

		favoriteIdAndName = PreferenceUtil.getFavoriteShop2(mContext);
		if (!TextUtils.isEmpty(favoriteIdAndName)) {
			String favoriteId = favoriteIdAndName.split("///")[0];
			if (isRemovedLandmark(favoriteId)) {
				PreferenceUtil.setFavoriteShop2(mContext, "");
				getBaaSManager().removeFavoriteLandmark(favoriteId);
			}
		}

		favoriteIdAndName = PreferenceUtil.getFavoriteShop3(mContext);
		if (!TextUtils.isEmpty(favoriteIdAndName)) {
			String favoriteId = favoriteIdAndName.split("///")[0];
			if (isRemovedLandmark(favoriteId)) {
				PreferenceUtil.setFavoriteShop3(mContext, "");
				getBaaSManager().removeFavoriteLandmark(favoriteId);
			}
		}
	}

	/**
	 * Rewrites a slot when the landmark's current name differs from the stored one, e.g.
	 * "42///Old" becomes "42///New". A null lookup leaves the slot unchanged.
	 */
	protected void checkUpdatedFavoriteLandmarkName() {
		String favoriteIdAndName = PreferenceUtil.getFavoriteShop1(mContext);
		if (!TextUtils.isEmpty(favoriteIdAndName)) {
			String favoriteId = favoriteIdAndName.split("///")[0];
			// The -1 limit keeps a trailing empty part, so "42///" yields an empty name instead of
			// dropping it.
			String favoriteName = favoriteIdAndName.split("///", -1)[1];
			String newFavaoriteName = getLandmarkName(favoriteId);
			if (newFavaoriteName != null && !TextUtils.equals(favoriteName, newFavaoriteName)) {
				PreferenceUtil.setFavoriteShop1(mContext, favoriteId + "///" + newFavaoriteName);
			}
		}

		favoriteIdAndName = PreferenceUtil.getFavoriteShop2(mContext);
		if (!TextUtils.isEmpty(favoriteIdAndName)) {
			String favoriteId = favoriteIdAndName.split("///")[0];
			String favoriteName = favoriteIdAndName.split("///", -1)[1];
			String newFavaoriteName = getLandmarkName(favoriteId);
			if (newFavaoriteName != null && !TextUtils.equals(favoriteName, newFavaoriteName)) {
				PreferenceUtil.setFavoriteShop2(mContext, favoriteId + "///" + newFavaoriteName);
			}
		}

		favoriteIdAndName = PreferenceUtil.getFavoriteShop3(mContext);
		if (!TextUtils.isEmpty(favoriteIdAndName)) {
			String favoriteId = favoriteIdAndName.split("///")[0];
			String favoriteName = favoriteIdAndName.split("///", -1)[1];
			String newFavaoriteName = getLandmarkName(favoriteId);
			if (newFavaoriteName != null && !TextUtils.equals(favoriteName, newFavaoriteName)) {
				PreferenceUtil.setFavoriteShop3(mContext, favoriteId + "///" + newFavaoriteName);
			}
		}
	}

	/**
	 * Returns null for an empty id or an id the manager cannot resolve.
	 */
	protected String getLandmarkName(String landmarkId) {
		if (!TextUtils.isEmpty(landmarkId)) {
			NswBaaSManager manager = getBaaSManager();
			Landmark landmark = manager.getLandmarkFromId(landmarkId);
			if (landmark != null) {
				return landmark.name;
			}
		}
		return null;
	}

	/**
	 * An empty id returns false, so an empty slot never counts as removed.
	 */
	protected boolean isRemovedLandmark(String landmarkId) {
		if (!TextUtils.isEmpty(landmarkId)) {
			NswBaaSManager manager = getBaaSManager();
			Landmark landmark = manager.getLandmarkFromId(landmarkId);

			return landmark == null;
		}

		return false;
	}

	/**
	 * Returns null unless the host activity is a MainActivity.
	 */
	protected ImageLoader getVolleyImageLoader() {
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity instanceof MainActivity) {
			return  ((MainActivity) fragmentActivity).getVolleyImageLoader();
		}
		return null;
	}

	protected ThumbnailImageLoader getVolleyThumbnailImageLoader() {
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity instanceof MainActivity) {
			return  ((MainActivity) fragmentActivity).getVolleyThumbnailImageLoader();
		}
		return null;
	}


	/**
	 * All landmark and user-data calls in this class go through the manager that DemoApp returns.
	 */
	protected NswBaaSManager getBaaSManager() {
		return DemoApp.getBaaSManager();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Every helper that reads mContext depends on this assignment.
		mContext = getActivity();
		if (mContext instanceof MainActivity) {
			boolean isSetting = needShowingSettingButton();
			boolean isRankuen = needShowingRakutenButton();

			// The setting button takes precedence over the Rakuten button, and reload visibility
			// is set, to true or false, only when neither applies.
			if (isSetting) {
				((MainActivity) mContext).setSettingButtonVisible(true);
			} else if (isRankuen) {
				((MainActivity) mContext).setRakutenButtonVisible(true);
			} else {
				((MainActivity) mContext).setReloadButtonVisible(needShowingReloadButton());
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener stays null when the activity does not implement ActivityChangedListener.
		if (activity instanceof ActivityChangedListener) {
			mActivityListener = (ActivityChangedListener) activity;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Existing items are cleared before super runs, so each fragment starts from an empty
		// options menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Fragmentから外部をコントロールするためのリスナー
	 */
	public interface ActivityChangedListener {

		public void onChange(String value);

		public void onChange(String action, String url, String params[],Parcelable obj);
	}


}
