/*
 * Hosts a single child container that, once the activity exists, fills R.id.fragment with the
 * fragment class named by the "root" argument and hands it child_tag plus either child_args or
 * child_arg_parcel. Later screens are stacked on the child FragmentManager's back stack;
 * popBackStack unwinds one step and clearBackStack empties it.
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

import jp.co.zalvelio.android.app.R;

/**
 * 指定のTabで表示するルートとなるFragmentです．
 * その上にBackStackでFragmentを積み重ねて制御します．
 *
 */
public class TabRootFragment extends BaseFragment {

    /**
     * A bundle is built only when tag is non-empty, and the string array wins over the parcel.
     * Example: tag "x", args {"a"} and a non-null obj give child_tag and child_args, and the
     * parcel is dropped. An empty tag passes no arguments at all.
     */
    private void initFragment(String root, String tag, String[] args, Parcelable obj) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // すでに初期化済み
        if (fragmentManager.findFragmentById(R.id.fragment) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle args2 = null;
        if (!TextUtils.isEmpty(tag)) {
            args2 = new Bundle();
            args2.putString("child_tag", tag);
            if (args != null) {
                args2.putStringArray("child_args", args);
            } else if (obj != null) {
                args2.putParcelable("child_arg_parcel", obj);
            }
        }
        // The root is placed without addToBackStack, so it cannot be popped and popBackStack
        // returns false when only the root is shown.
        transaction.replace(R.id.fragment,
                Fragment.instantiate(getActivity(), root, args2));
        transaction.commit();
    }

    public void clearBackStack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // A null name with the inclusive flag pops every entry, leaving only the root; unlike
        // popBackStack below, this runs asynchronously.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null here, and "root" must name a Fragment class that
        // Fragment.instantiate can create.
        String root = args.getString("root");
        String tag = args.getString("child_tag");
        String[] args2 = args.getStringArray("child_args");
        Parcelable obj = args.getParcelable("child_arg_parcel");
        initFragment(root, tag, args2, obj);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_root, container, false);
        return view;
    }

    /**
     * 1つ前に戻す
     * @return 表示Fragmentを1つ前に戻せた場合はtrue
     */
    public boolean popBackStack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Pops synchronously, so the result is known at once; false means nothing was stacked
        // above the root.
        return fragmentManager.popBackStackImmediate();
    }
}
