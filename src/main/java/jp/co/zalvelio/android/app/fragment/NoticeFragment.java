/*
 * Tab container that holds the notice list in its child fragment manager and can push a notice
 * detail on top of it. A requested move is stored by exMove, either from the arguments or from the
 * activity, and takes effect in onCreateView. A saved flag makes sure the arguments' move is
 * applied only once. Back navigation pops the child back stack first.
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

public class NoticeFragment extends BaseFragment implements MainActivity.MyTabs {
    private final static String TAG_NOTICE_LIST = "notice_list";
    private final static String STATE_ARGUMENT_READ = "argument_read";

    /**
     * The pending move, which onCreateView consumes and clears.
     */
    String mTag;
    String[] mArgs;
    /**
     * Saved in the instance state so a restored fragment does not replay its arguments' move.
     */
    private boolean mIsArgumentRead = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_notice, null);

        if (savedInstanceState != null) {
            mIsArgumentRead = savedInstanceState.getBoolean(STATE_ARGUMENT_READ, mIsArgumentRead);
        }
        BaseBundle args = getArguments();
        if (args != null && !mIsArgumentRead) {
            // Arguments go through exMove in the same way as moves requested from outside.
            exMove(args.getString("child_tag"), args.getStringArray("child_args"), null);
            mIsArgumentRead = true;
        }

        // No list yet means a first creation: the list is added, then a requested detail is pushed
        // onto the back stack so that back returns to the list.
        if (getListFragment() == null) {
            NoticeListFragment list = new NoticeListFragment();

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.fragment_notice_body, list, TAG_NOTICE_LIST);
            trans.commit();

            if (!TextUtils.isEmpty(mTag)) {
                if (mTag.equals("child_notice_detail")) {
                    trans = fm.beginTransaction();
                    // mArgs[0] holds the code, so a detail move needs at least one argument.
                    NoticeDetailFragment f = NoticeDetailFragment.getInstance(mArgs[0]);
                    trans.replace(R.id.fragment_notice_body, f);
                    trans.addToBackStack(null);
                    trans.commit();
                }
                // The pending move is cleared even when the tag is not handled.
                mTag = null;
                mArgs = null;
            }
        } else {
            if (!TextUtils.isEmpty(mTag)) {
                FragmentManager fm = getChildFragmentManager();
                int entryCount = fm.getBackStackEntryCount();
                if (entryCount > 0) {
                    // Pops from the first back-stack entry, inclusive, so the new detail replaces
                    // any open one instead of stacking on top of it.
                    fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                if (mTag.equals("child_notice_detail")) {
                    FragmentTransaction trans = fm.beginTransaction();
                    NoticeDetailFragment f = NoticeDetailFragment.getInstance(mArgs[0]);
                    trans.replace(R.id.fragment_notice_body, f);
                    trans.addToBackStack(null);
                    trans.commit();
                }
                // Runs the pop and the replace right away, so the child stack is settled before
                // the view is returned.
                fm.executePendingTransactions();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ARGUMENT_READ, mIsArgumentRead);
    }

    @Override
    public void exMove(String tag, String[] args, Parcelable source) {
        mTag = tag;
        mArgs = args;
    }

    @Override
    public void onReload() {
        NoticeListFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.onReload();
        }
    }


    private NoticeListFragment getListFragment() {
        return (NoticeListFragment) getChildFragmentManager().findFragmentByTag(TAG_NOTICE_LIST);
    }

    /**
     * Pushes a fragment over the body with a back-stack entry, so back returns to the content
     * before it.
     */
    void addFragmentToStack(Fragment fragment) {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_notice_body, fragment);
        trans.addToBackStack(null);
        trans.commit();
    }

    @Override
    public boolean goBack() {
        // Returns true when a child entry will be popped; false leaves back handling to the
        // caller.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
