/*
 * Shows a fixed list of library names; tapping one pushes a LicenseDetailFragment for that name
 * onto the parent TopRootFragment's stack. onCreateView inflates the layout, and the list is wired
 * up in onActivityCreated, once views can be looked up through mContext.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.adapter.LicenseListAdapter;

public class LicenseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Array order is the order shown in the list, and the tapped entry's text is exactly what
     * LicenseDetailFragment.getInstance receives.
     */
    private final String LIB_NAMES[] = {
            "Google Play Services",
            "android-support-v4",
            "android-support-v7",
            "google-gson",
            "volley",
            "LoopViewPager",
            "okhttp",
            "picasso",
    };

    private ListView mListView;
    private LicenseListAdapter mAdapter;

    private void initView() {
        setTitle(getString(R.string.setting_license));

        // The list is looked up through mContext, so this must run after onCreateView's layout is
        // attached, as it is when called from onActivityCreated.
        mListView = (ListView) mContext.findViewById(R.id.list_listview);
        mListView.setOnItemClickListener(this);
        mAdapter = new LicenseListAdapter(getActivity(), LIB_NAMES);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_license_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter returns the name at the tapped position. The cast requires this fragment to
        // be nested in a TopRootFragment; otherwise a ClassCastException is thrown.
        String libName = (String) mAdapter.getItem(position);
        ((TopRootFragment) getParentFragment()).
                addFragmentToStack(LicenseDetailFragment.getInstance(libName));
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
