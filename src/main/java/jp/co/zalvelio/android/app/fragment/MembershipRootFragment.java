/*
 * Hosts MembershipFragment in a child container under the tag "member" and handles back navigation
 * for its tab. The first view creation places a fresh member fragment without a back-stack entry,
 * while showMembershipFragment adds one that goBack can pop. The public methods reach the current
 * member fragment by looking it up by that tag.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;

public class MembershipRootFragment extends BaseFragment implements MainActivity.MyTabs {
    private static final String TAG = MembershipRootFragment.class.getSimpleName();
    static final String TAG_MEMBER = "member";

    public MembershipRootFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_root, container, false);

        // When back-stack entries exist, the child fragments are restored, so the existing member
        // fragment is kept and only its timestamp is cleared.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_membership_body,
                            MembershipFragment.newInstance(), TAG_MEMBER)
                    .commit();
        } else {
            MembershipFragment fragment = getMembershipFragment();
            if (fragment != null) {
                fragment.clearLastGetTime();
            }
        }
        return view;
    }

    public void reLaunchMemberChange() {
        // Requires a child fragment tagged TAG_MEMBER to be present; the lookup result is used
        // directly.
        getMembershipFragment().launchMyPage();
    }

    public void refleshMembershipFragment() {
        MembershipFragment fragment = getMembershipFragment();
        fragment.clearLastGetTime();
    }

    @Override
    public void exMove(String link, String[] target, Parcelable parcelable) {
    }

    void showMembershipFragment() {
        MembershipFragment fragment = MembershipFragment.newInstance();
        // Unlike the initial commit, this one is added to the back stack, so goBack can pop it.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_membership_body, fragment, TAG_MEMBER).addToBackStack(null).commit();
    }

    private MembershipFragment getMembershipFragment() {
        return (MembershipFragment) getChildFragmentManager().findFragmentByTag(TAG_MEMBER);
    }

    /**************************************************************************
     *
     * interface MyTabs
     *
     **************************************************************************/

    @Override
    public boolean goBack() {
        // Returns true when a child entry was popped, and false to leave the back press to the
        // caller.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
