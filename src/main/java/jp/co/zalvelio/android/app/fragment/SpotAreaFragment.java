/*
 * Loads an area master from a bundled JSON asset with Gson when the activity is created, then
 * binds it to an expandable list whose groups and children index into that data. Tapping a child
 * reads the prefecture name at that position and pushes a SpotListFragment in area-search mode
 * onto the parent SpotSearchFragment's stack. initData must run before initView because the
 * adapter is built from mAreaMaster.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.adapter.AreaExListAdapter;
import jp.co.zalvelio.android.app.data.AreaMaster;
import jp.co.zalvelio.android.app.utils.LogUtil;

/**
 * 店舗検索画面(エリア検索) Fragment
 */
public class SpotAreaFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {

	/* エリアマスタJSONパス */
	private static final String AREA_MASTER_FILENAME = "area_master.json";

	/** エリアマスタ */
	private AreaMaster mAreaMaster;

	private ExpandableListView mExListView;

	/* 初期化系 */
	/**
	 * データの初期化
	 */
	private void initData() {
		Gson gson = new Gson();

		InputStreamReader mInputStreamReader = null;
		AssetManager mAssetManager = getResources().getAssets();
		try {
			// The inner try only logs a read or parse IOException, so mAreaMaster keeps its
			// previous value (null on a first load); the outer finally closes the reader whether
			// parsing succeeded or not.
			try {
				mInputStreamReader = new InputStreamReader(
						mAssetManager.open(AREA_MASTER_FILENAME));
				mAreaMaster = gson.fromJson(mInputStreamReader, AreaMaster.class);
			} catch (IOException e) {
				LogUtil.d(TAG, "AreaMater read exception:" + e.toString());
			}
		} finally {
			/* ストリームクローズ処理 */
			if (mInputStreamReader != null) {
				// A failure while closing is printed and swallowed, so it cannot hide the result
				// already parsed.
				try {
					mInputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 画面の初期化
	 */
	private void initView() {
		setTitle(getString(R.string.activity_main_tab_map));

		/* リストを表示 */
		mExListView = (ExpandableListView) mContext.findViewById(R.id.area_listview);

		// リストビューのクリックリスナー設定
		mExListView.setOnChildClickListener(this);

		// The adapter is built from the loaded master, so the group and child positions it reports
		// line up with mAreaMaster's area and prefecture lists.
		AreaExListAdapter adapter = new AreaExListAdapter(getApplicationContext(),
				mAreaMaster);
		mExListView.setAdapter(adapter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/* データ設定 */
		initData();
		/* UIの更新 */
		initView();
	}

	/**
	 * 子アイテムのクリックリスナ
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {

		// groupPosition indexes area and childPosition indexes that area's prefecture list; for
		// example, group 1 and child 0 read the first prefecture of the second area.
		String prefectureName = mAreaMaster.area.get(groupPosition).prefecture
				.get(childPosition).prefecture_name;

		((SpotSearchFragment) getParentFragment()).addFragmentToStack(SpotListFragment
				.getInstance(SpotListFragment.TYPE_AREA_SEARCH, prefectureName));

		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* このフラグメントのコンテンツViewを作成 */
		return inflater.inflate(R.layout.fragment_spot_area, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
