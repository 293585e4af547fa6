/*
 * Hosts a stack of child fragments in R.id.fragment_coupon_body, with the coupon list container at
 * the bottom and detail screens pushed above it. A navigation request (a tag plus string args)
 * comes from the fragment arguments or from exMove and is stored in mTag/mArgs. It is only carried
 * out the next time onCreateView runs. There it is applied after the list container is added, or
 * after the existing back stack is cleared. goBack pops that child stack, and onReload and
 * resetMenuTab are forwarded to the list container.
 */
package jp.co.zalvelio.android.app.fragment;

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

public class CouponFragment extends BaseFragment implements MainActivity.MyTabs{

	// 疑似親Fragment管理
	private static final String TAG_COUPON_LIST_CONTAINER = "coupon_list_container";
	/**
	 * Saved-state key recording that the arguments were already turned into a navigation request,
	 * so a recreated fragment does not replay them.
	 */
	private static final String STATE_ARGUMENT_READ = "argument_read";

  private boolean mIsArgumentRead = false;

  /**
	 * 子Fragmentを取得します。
	 * @return Fragment
	 */
	private CouponListContainerFragment getListFragment() {
		// Returns null when no child with this tag exists, as on the first onCreateView.
		return (CouponListContainerFragment) this.getChildFragmentManager().findFragmentByTag(
				TAG_COUPON_LIST_CONTAINER);
	}

	/**
	 * Replaces the body with an unnamed back stack entry, so goBack restores whatever child was
	 * showing before, such as the list container.
	 */
	void addFragmentToStack(Fragment fragment) {
		FragmentManager fragmentManager = this.getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_coupon_body, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	// 下位フラグメント転送用
	String mTag;
	/**
	 * Pending navigation request; only "child_coupon_detail" is acted on, with mArgs[0] passed to
	 * the detail screen, and both fields are cleared once handled.
	 */
	String[] mArgs;
	@Override
	public void exMove(String tag, String[] args, Parcelable parcel) {
    // Only records the request; nothing moves until onCreateView consumes it, and the parcel
    // argument is ignored.
    mTag = tag;
    mArgs = args;
	}

	@Override
	public boolean goBack() {
		FragmentManager fragmentManager = this.getChildFragmentManager();
		// Returns true when a child entry was popped, false to let the caller handle back itself.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return true;
		} else {
			return false;
		}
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 出力
		View ret = inflater.inflate(R.layout.fragment_coupon, null);

    if (savedInstanceState != null) {
      // Restores the flag so arguments read before recreation stay consumed.
      mIsArgumentRead = savedInstanceState.getBoolean(STATE_ARGUMENT_READ, mIsArgumentRead);
    }
    Bundle bd = this.getArguments();
    // Arguments are read only once per fragment state; e.g. after a rotation the flag is true and
    // the detail is not opened again.
    if ((bd != null)&&(mIsArgumentRead == false)){
      exMove(bd.getString("child_tag"),bd.getStringArray("child_args"),null);
      mIsArgumentRead = true;
    }

		// 初回読み出し
		if (getListFragment() == null) {
			CouponListContainerFragment listFragment = new CouponListContainerFragment();
			FragmentManager fragmentManager = this.getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.add(R.id.fragment_coupon_body, listFragment, TAG_COUPON_LIST_CONTAINER);
			transaction.commit();

			// The detail goes in a second transaction with a back stack entry, so backing out of
			// it returns to the list container added just above.
			if (!TextUtils.isEmpty(mTag)) {
				if (mTag.equals("child_coupon_detail")) {
					FragmentManager subFragmentManager = this.getChildFragmentManager();
					FragmentTransaction subTransaction = subFragmentManager.beginTransaction();

          subTransaction.replace(
							R.id.fragment_coupon_body,
							CouponDetailFragment.getInstance(mArgs[0]));

					subTransaction.addToBackStack(null);
					subTransaction.commit();
				}
				mTag = null;
				mArgs = null;
			}
		} else {
			if (!TextUtils.isEmpty(mTag)) {

				FragmentManager subFragmentManager = this.getChildFragmentManager();

				// PopStackし過ぎ対策
				if (subFragmentManager.getBackStackEntryCount() > 0) {
					// Pops back to and including the oldest entry, so details opened earlier are
					// discarded and the new one sits directly above the list.
					subFragmentManager.popBackStack(subFragmentManager.getBackStackEntryAt(0).getName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}

				if (mTag.equals("child_coupon_detail")) {
					FragmentTransaction subTransaction = subFragmentManager.beginTransaction();

					subTransaction.replace(
							R.id.fragment_coupon_body,
							CouponDetailFragment.getInstance(mArgs[0]));

					subTransaction.addToBackStack(null);
					subTransaction.commit();
				}

				// Runs the pop and replace immediately so the child stack is settled before the
				// view is returned.
				subFragmentManager.executePendingTransactions();
				mTag = null;
				mArgs = null;
			}
		}
		return ret;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

  @Override
  public void onReload() {
    CouponListContainerFragment listFragment = getListFragment();
    if (listFragment != null) {
      listFragment.onReload();
    };
  }

  public void resetMenuTab() {
    getListFragment().resetMenuTab();
  }
}
