/*
 * Shows a list of landmarks fetched through the BaaS manager in one of three modes set by
 * getInstance: by name, by area description, or near the current location. Arguments are read in
 * onActivityCreated, then onResume calls initData. For name and area searches it fetches at once
 * and binds the list; for a near search it shows a progress dialog and starts location updates. A
 * location fix stops updates, queries nearby landmarks, stores each landmark's distance, sorts the
 * list, then rebuilds the list and dismisses the dialog on the UI thread. Tapping a row pushes a
 * detail fragment for that landmark onto the parent's stack.
 */
package jp.co.zalvelio.android.app.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.Collections;
import java.util.List;

import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.adapter.SpotListAdapter;
import jp.co.zalvelio.android.app.data.LandmarkComparerator;
import jp.co.zalvelio.android.app.utils.LogUtil;

/**
 * 店舗検索画面(スポット一覧) Fragment
 */
public class SpotListFragment extends LocationClientBaseFragment implements
		AdapterView.OnItemClickListener {

	/** 引数Key */
	private static final String KEY_ARGS_TYPE = "key_args_type";
	/**
	 * Holds the search text, such as a name for name search or the prefecture name that
	 * SpotAreaFragment passes for area search.
	 */
	private static final String KEY_ARGS_DATA = "key_args_data";

	/** 検索種別 */
	public static final int TYPE_NAME_SEARCH = 0;
	public static final int TYPE_NEAR_SEARCH = 1;
	public static final int TYPE_AREA_SEARCH = 2;

	/** 検索種別 */
	private int mType;
	/** 検索種別が都道府県の場合：都道府県名 */
	private String mData;

	/** ランドマークリスト */
	private List<Landmark> mLandmarks;
	/** ランドマークリストビュー */
	private ListView mListView;
	private SpotListAdapter mAdapter;

	/** 現在地 */
	private Location mLocation;

	/** 進捗画面 */
	private DialogFragment mProgress;

	/* インスタンス生成 */
	public static SpotListFragment getInstance(int type, String data) {
		// Type and data travel in the arguments bundle, so they are still available when the
		// framework recreates the fragment.
		SpotListFragment f = new SpotListFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_ARGS_TYPE, type);
		args.putString(KEY_ARGS_DATA, data);
		f.setArguments(args);
		return f;
	}

	private void dismissProgress() {
		LogUtil.logStartFunc();
		// mProgress is cleared even when nothing was showing, so the next showProgress always
		// creates a fresh dialog.
		if (isShownProgress()) {
			mProgress.dismissAllowingStateLoss();
		}
		mProgress = null;
	}

	/* 初期化系 */
	/**
	 * データの初期化
	 */
	private void initData() {

		// A list from an earlier load is kept, so a later resume rebinds it without fetching
		// again; an unmatched type leaves it null, and the empty view is shown.
		if (mLandmarks == null) {
			NswBaaSManager baaSManager = getBaaSManager();
			switch (mType) {
			case TYPE_NAME_SEARCH:
				mLandmarks = baaSManager.getLandmarkFromName(mData);
				break;
			case TYPE_NEAR_SEARCH:
				/* 位置情報取得 */
				// 位置情報取得処理開始
				showProgress();

				startLocationUpdates();

				// Returning skips initView; the list is built later, from onLocationChanged.
				return;
			case TYPE_AREA_SEARCH:
				mLandmarks = baaSManager.getLandmarkFromDescription(mData);
				break;
			default:
				break;
			}
		}
		initView();
	}

	/**
	 * 画面の初期化
	 */
	private void initView() {
		setTitle(getString(R.string.activity_main_tab_map));

		mListView = (ListView) mContext.findViewById(R.id.list_listview);
		mListView.setOnItemClickListener(this);

		/* リスト処理 */
		mAdapter = new SpotListAdapter(getActivity(), mLandmarks);
		mListView.setAdapter(mAdapter);

		final View emptyView = mContext.findViewById(R.id.text_none);

		// The empty view is shown both for a null list and for a list of size 0.
		if ((mLandmarks != null) && (mLandmarks.size() > 0)) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isShownProgress() {
		LogUtil.logStartFunc();
		// The dialog counts as shown while a reference is held and it is not detached.
		return (mProgress != null) && (!mProgress.isDetached());
	}

	private void showProgress() {
		LogUtil.logStartFunc();
		if (isShownProgress()) {
			return;
		}
		mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
		mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/* 各種引数から値を取得する */
		mType = getArguments().getInt(KEY_ARGS_TYPE);
		// mType and mData must be set here, before onResume calls initData, which switches on
		// them.
		mData = getArguments().getString(KEY_ARGS_DATA);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* このフラグメントのコンテンツViewを作成 */
		return inflater.inflate(R.layout.fragment_spot_list, container, false);
	}

	/**
	 * Listクリックイベントリスナー
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position maps into mLandmarks as bound, which after a near search is the sorted
		// order.
		Landmark data = mAdapter.getItem(position);
		((SpotSearchFragment) getParentFragment()).addFragmentToStack(SpotDetailFragment
				.getInstance(data.id));
	}

	/**
	 * 位置が変更された場合スポットのリストを更新する。
	 */
	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);

		// Stopping at once makes a single fix drive exactly one query.
		stopLocationUpdates();

		mLocation = location;

		/* 最新データ取得 */
		NswBaaSManager baaSManager = getBaaSManager();
		mLandmarks = baaSManager.getLandmarkFromNearLocation(mLocation.getLatitude(),
				mLocation.getLongitude(), 0.1F);

		/* 現在地と各店舗の距離を算出しマスタに格納 */
		for (Landmark data : mLandmarks) {
			// Each landmark's distance from this fix is stored before the sort runs.
			float meter = (float) getDistance(data.lat, data.lon, location);
			data.distance = meter;
		}

		// ソート処理
		Collections.sort(mLandmarks, new LandmarkComparerator(LandmarkComparerator.UseFor.NORMAL));

		// 画面更新後にダイアログを削除
		getActivity().runOnUiThread(new Runnable() {
			// runOnUiThread runs this directly when already on the UI thread and otherwise posts
			// it there, because the views are touched.
			@Override
			public void run() {

				// The adapter is rebuilt from the new list before the dialog is dismissed.
				initView();
				dismissProgress();

			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();

		// For a near search mLandmarks is still null if no fix arrived, so the next onResume
		// restarts location updates through initData.
		stopLocationUpdates();
		dismissProgress();

	}

	@Override
	public void onResume() {
		super.onResume();

		initData();
	}

	public void updateList() {
		// Does nothing until initView has created an adapter; it only notifies the existing
		// adapter and does not fetch again.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
