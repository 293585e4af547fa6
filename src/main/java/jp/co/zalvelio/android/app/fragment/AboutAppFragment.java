/*
 * Shows the app version and a button that opens the license list. onCreateView inflates the
 * layout, then onActivityCreated runs BaseFragment's setup, which assigns mContext, before
 * initView looks up the views through that activity and wires the button.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.utils.ApplicationUtil;

public class AboutAppFragment extends BaseFragment {



	private TextView mTextVersion;
	private Button mButtonLicense;

	private void initView() {
		setTitle(getString(R.string.setting_app));
		// The lookups search the host activity's whole view hierarchy, not only this fragment's
		// view.
		mTextVersion = (TextView) mContext.findViewById(R.id.textVersion);
		mButtonLicense = (Button) mContext.findViewById(R.id.buttonLisence);
		// The label is the fixed prefix "Ver. " followed by whatever getVersionName returns for
		// the host activity.
		mTextVersion.setText("Ver. "+ApplicationUtil.getVersionName(mContext));
		// The click pushes a new LicenseListFragment onto the parent fragment's stack, so this
		// fragment has to be a child of a TopRootFragment.
		mButtonLicense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TopRootFragment)getParentFragment()).addFragmentToStack(new LicenseListFragment());
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must follow the super call, because initView reads mContext, which BaseFragment assigns
		// there.
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aboutapp, container, false);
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
