/*
 * Hosts the top tab's screen stack in the child container fragment_top_body, with TopFragment at
 * the bottom under the tag "top" and later screens replacing it as back-stack entries. A move
 * requested through exMove is only recorded, then carried out by the next onCreateView: it unwinds
 * the child back stack and, for a notice move, pushes a NoticeFragment carrying the move's tag and
 * arguments. Back presses go first to the remembered NoticeFragment and then pop one child entry,
 * and reloads are forwarded to that NoticeFragment while it is still added.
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

/**
 * Root fragment of the top tab, hosting {@link TopFragment} and the fragments stacked on it.
 */
public class TopRootFragment extends BaseFragment implements MainActivity.MyTabs {
    private static final String TAG_TOP = "top";
    /**
     * Last NoticeFragment pushed; it is never cleared when popped, so every use first checks
     * isAdded().
     */
    private NoticeFragment mNoticeFragment;

    /**
     * Pending move recorded by exMove; onCreateView reads both fields and then clears them.
     */
    String[] mArgs;
    String mTag;

    private TopFragment getTopFragment() {
        // Can return null until the transaction that adds TopFragment has been executed by the
        // child manager.
        return (TopFragment) getChildFragmentManager().findFragmentByTag(TAG_TOP);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.fragment_top_root, null);
        // The child manager keeps its fragments when only this view is rebuilt, so TopFragment is
        // added once and a later rebuild reuses the existing one instead of stacking a duplicate.
        if (getTopFragment() == null) {
            TopFragment fragment = new TopFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_top_body, fragment, TAG_TOP)
                    .commit();
        } else {
            // Only with a pending move does a rebuild unwind the stack, asking to pop the entry at
            // index 0 inclusively; entries pushed by addFragmentToStack carry a null name.
            if (!TextUtils.isEmpty(this.mTag)) {
                FragmentManager fm = getChildFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // Runs the pop immediately so that a notice screen pushed just below lands on the
                // unwound stack rather than being popped with it.
                fm.executePendingTransactions();
            }
        }
        // A notice move opens the notice screen over the top screen, passing the move on to it.
        if ("child_notice_detail".equals(mTag)) {
            NoticeFragment notice = new NoticeFragment();
            Bundle args = new Bundle();
            args.putString("child_tag", mTag);
            args.putStringArray("child_args", mArgs);
            notice.setArguments(args);
            addNoticeFragmentToStack(notice);
        }
        // Clearing the pending move keeps a later view rebuild without a new exMove from replaying
        // it.
        mArgs = null;
        mTag = null;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSettingClicked() {
        TopFragment fragment = getTopFragment();
        // Forwards only while TopFragment is resumed, so a click is ignored while another screen
        // has replaced it.
        if (fragment != null && fragment.isResumed()) {
            fragment.onSettingClicked();
        }
    }

    @Override
    public boolean goBack() {
        // Returns true when the press was handled; for example, with a NoticeFragment showing that
        // returns false from its own goBack, one child entry is popped and true is returned.
        boolean ret = false;
        if (mNoticeFragment != null && mNoticeFragment.isAdded()) {
            ret = mNoticeFragment.goBack();
            if (ret) {
                return ret;
            }
        }
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            ret = true;
        }

        return ret;
    }

    @Override
    public void exMove(String tag, String[] args, Parcelable parcelable) {
        // Only records the move, and the parcelable is ignored; nothing happens until onCreateView
        // next runs.
        this.mTag = tag;
        this.mArgs = args;
    }

    public void reShowMyPage(){
        TopFragment fragment = getTopFragment();
        if (fragment != null){
            fragment.reShowMyPage();
        }
    }

    public void reLaunchMemberChange() {
        // Acts only when the screen currently in the body container is a SettingFragment.
        Fragment frgInstand = getChildFragmentManager().findFragmentById(R.id.fragment_top_body);
        if (frgInstand instanceof SettingFragment) {
            ((SettingFragment) frgInstand).launchMyPage();
        }
    }

    void addFragmentToStack(final Fragment fragment) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replacing and adding to the back stack lets a pop restore the previous screen in the
        // same container.
        ft.replace(R.id.fragment_top_body, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }



    void addNoticeFragmentToStack(final NoticeFragment fragment) {
        // Kept so goBack and onReload can reach the notice screen after it has been pushed.
        mNoticeFragment = fragment;
        addFragmentToStack(fragment);
    }

    public void setNeedShowMenuTab() {
        getTopFragment().setNeedShowMenuTab();
    }

    public void showTopFragment() {
        // Same unwinding as onCreateView, run unconditionally; executePendingTransactions makes
        // the pop complete before returning.
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fm.executePendingTransactions();
    }

	@Override
    public void onReload() {
    	super.onReload();
    	
    	// The isAdded check skips a notice screen that has already been popped.
    	if(mNoticeFragment != null && mNoticeFragment.isAdded()){
    		mNoticeFragment.onReload();
    	}
    	
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
