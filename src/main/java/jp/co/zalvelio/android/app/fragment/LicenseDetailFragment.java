/*
 * Shows one library's name, passed as a fragment argument, as both the screen title and the text
 * of the textName view.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zalvelio.android.app.R;

public class LicenseDetailFragment extends BaseFragment {

    private static final String KEY_ARGS_LIB_NAME = "LIB_NAME";

    /**
     * Stores the name in the arguments, where it survives the system recreating the fragment.
     */
    public static LicenseDetailFragment getInstance(String libName) {
        LicenseDetailFragment instance = new LicenseDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ARGS_LIB_NAME, libName);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Needs the arguments set by getInstance and the activity's views to exist, which is why it
     * runs from onActivityCreated.
     */
    private void initView() {
        String libName = getArguments().getString(KEY_ARGS_LIB_NAME);
        setTitle(libName);
        TextView title = (TextView) mContext.findViewById(R.id.textName);
        title.setText(libName);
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
        View root = inflater.inflate(R.layout.fragment_license_detail, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
