/*
 * Hosts the spot tab's child screens in R.id.fragment_spot_body, with a menu fragment at the
 * bottom and other screens pushed onto the child back stack above it. Navigation requests reach it
 * through exMove, which only stores a tag and arguments; onCreateView later applies them, either
 * right after adding the menu or after clearing the stack. Bundle arguments are applied once,
 * guarded by a flag that survives state restore. While no favorite shop is registered, it also
 * drives the activity's tabs and back handling.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;

public class SpotSearchFragment extends BaseFragment implements MainActivity.MyTabs {
	String mArgs[];
	String mTag;
 
	/**
	 * Set once the bundle's child_tag and child_args have gone to exMove, and saved in
	 * onSaveInstanceState so a recreated fragment doesn't replay them.
	 */
	private boolean mIsArgumentRead = false;
 
	private static final String TAG_SPOT_MENU = "spot_menu";
	private static final String STATE_ARGUMENT_READ = "argument_read";
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mIsArgumentRead = savedInstanceState.getBoolean(STATE_ARGUMENT_READ, false);
		}
		// If a SpotMapFragment is left on top but hidden after a back stack change, for example
		// after popping the entry that covered it, it is shown again.
		getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_spot_body);
				if (fragment instanceof SpotMapFragment && fragment.isAdded() && !fragment.isVisible()) {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.show(fragment);
					transaction.commit();
				}
			}
		});
	}
 
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_spot_search, null);
 
		BaseBundle bundle = this.getArguments();
		// exMove only records mTag and mArgs, so the code below applies them in this same call.
		if (bundle != null && !this.mIsArgumentRead) {
			this.exMove(
					bundle.getString("child_tag"),
					bundle.getStringArray("child_args"),
					null);
			this.mIsArgumentRead = true;
		}
 
		SpotMenuFragment menuFragment = getMenuFragment();
		// No menu means the child manager starts empty, so the menu goes in without a back stack
		// entry. A child_spot_detail request is pushed above it and needs mArgs[0]; any other tag
		// is dropped.
		if (menuFragment == null) {
			menuFragment = new SpotMenuFragment();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_spot_body, menuFragment, TAG_SPOT_MENU);
			transaction.commit();
			if (!TextUtils.isEmpty(mTag)) {
				if (mTag.equals("child_spot_detail")) {
					FragmentManager manager = getChildFragmentManager();
					FragmentTransaction transaction2 = manager.beginTransaction();
					transaction2.replace(R.id.fragment_spot_body, SpotDetailFragment.getInstance(mArgs[0]));
					transaction2.addToBackStack(null);
					transaction2.commit();
				}				
				// Cleared so a later onCreateView doesn't repeat the navigation.
				mArgs = null;
				mTag = null;
			}
		}
		else {
			if (!TextUtils.isEmpty(mTag)) {
				// クリア.
				FragmentManager manager = getChildFragmentManager();
				if (manager.getBackStackEntryCount() > 0) {
					// Popping inclusively from the first entry removes every entry, leaving only
					// the menu.
					manager.popBackStack(manager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
 
				if (mTag.equals("child_spot_detail")) {
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.replace(R.id.fragment_spot_body, SpotDetailFragment.getInstance(mArgs[0]));
					transaction.addToBackStack(null);
					transaction.commit();
				}
				// Runs the pop and the replace now, before the view is returned.
				manager.executePendingTransactions();

				mArgs = null;
				mTag = null;
			}
		}
 
		return layout;
	}
 
	/**
	 * First mode means PreferenceUtil reports no registered favorite shop.
	 */
	public boolean isFirstMode() {
		return !PreferenceUtil.getRegisteredFavoriteShop(mContext);
	}
 
	private SpotMenuFragment getMenuFragment() {
		return (SpotMenuFragment) getChildFragmentManager().findFragmentByTag(TAG_SPOT_MENU);
	}
	@Override
	public void exMove(String tag, String[] args, Parcelable location) {
		mTag = tag;
		mArgs = args;
	}
	@Override
	public boolean goBack() {
		// Pops one child screen and consumes the back press. At the menu it returns false, and in
		// first mode it first runs the activity's registration check.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			return true;
		}
		if (isFirstMode()) {
			// 開始ダイアログ表示.
			((MainActivity)getActivity()).checkRegist();
		}
		return false;
	}
	@Override public void onReload() {
		SpotMenuFragment menuFragment = getMenuFragment();
		if (menuFragment != null) {
			menuFragment.onReload();
		}
	}
 
	/**
	 * Replace removes the current body fragment's view, unlike addSpotDetailFragmentToStack, which
	 * adds on top and keeps the fragment beneath.
	 */
	void addFragmentToStack(Fragment fragment) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_spot_body, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	void addSpotDetailFragmentToStack(SpotDetailFragment fragment) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_spot_body, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
 
	/**
	 * Pops the top entry, then any entries left, back to the menu. It runs them synchronously
	 * before passing the back press to the activity.
	 */
	void firstModeBackFragment() {
		FragmentManager manager = getChildFragmentManager();
		manager.popBackStack();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack(manager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		manager.executePendingTransactions();
		((MainActivity)getActivity()).handleOnBackPressed();
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
 
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_ARGUMENT_READ, mIsArgumentRead);
	}
 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
 
	@Override
	public void onResume() {
		super.onResume();
 
		// タブ制御.
		if (this.isFirstMode()) {
			((MainActivity)getActivity()).switchTab(false);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
 
		// タブ制御.
		MainActivity activity = (MainActivity)getActivity(); 
		// Passes true in every mode, while onResume passes false only in first mode.
		activity.switchTab(true);
	}
}
