/*
 * Serves as the spot search menu, with free-text, near, area and map search, each pushed onto the
 * parent SpotSearchFragment's stack. On resume it loads the landmark data when it is stale or was
 * never loaded, showing a progress dialog until mLandmarkCallback reports back. An empty or failed
 * load shows an error notice whose button goes back, and in first mode also closes the activity.
 * Near and map search first request location permission and continue in
 * onRequestPermissionsResult.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import java.util.Set;

import jp.co.pelvedex.baassdk.GetLandmarksCallback;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class SpotMenuFragment extends BaseFragment implements View.OnClickListener,
      CustomDialogFragment.Listener {

   private EditText mEditShopSearch;
   private ImageButton mBtnShopSearch;
   private Button mBtnNearSearch;
   private Button mBtnAreaSearch;
   private Button mBtnMapSearch;
   private DialogFragment mProgress;
   /**
    * Set when the load-error notice is shown; dialogButtonClicked acts only while it is true, and
    * clears it.
    */
   private boolean mIsLandmarkNull = false;

   /**
    * Request codes that tell the two location permission requests apart in
    * onRequestPermissionsResult.
    */
   private static final int REQ_CODE_LOCATION_PERMISSION_NEAR_SEARCH = 1;
   private static final int REQ_CODE_LOCATION_PERMISSION_MAP_SEARCH = 2;

   private void initData() {
      getLandmarks();
   }

   /**
    * Looks views up through mContext. The search button starts disabled, and the watcher enables
    * it only while the field has text.
    */
   private void initView() {
      setTitle(getString(R.string.activity_main_tab_map));

      mEditShopSearch = (EditText) mContext.findViewById(R.id.editSearch);
      // The watcher is attached before mBtnShopSearch is assigned; it only touches the button on a
      // later text change, after initView has set it.
      mEditShopSearch.addTextChangedListener(new TextWatcher() {
         public void onTextChanged(CharSequence s, int start, int before,
               int count) {
            if (s.length() > 0) {
               mBtnShopSearch.setEnabled(true);
            } else {
               mBtnShopSearch.setEnabled(false);
            }
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
               int after) {
         }

         @Override
         public void afterTextChanged(Editable s) {
         }
      });
      mBtnShopSearch = (ImageButton) mContext.findViewById(R.id.buttonSearch);
      mBtnShopSearch.setEnabled(false);
      mBtnNearSearch = (Button) mContext.findViewById(R.id.buttonNearSearch);
      mBtnAreaSearch = (Button) mContext.findViewById(R.id.buttonAreaSearch);
      mBtnMapSearch = (Button) mContext.findViewById(R.id.buttonMapSearch);

      mBtnShopSearch.setOnClickListener(this);
      mBtnNearSearch.setOnClickListener(this);
      mBtnAreaSearch.setOnClickListener(this);
      mBtnMapSearch.setOnClickListener(this);
   }


   @Override
   protected boolean needShowingReloadButton() {
      return true;
   }

   /**
    * Forces a full fetch that reports through the same callback as the normal load, so success and
    * error handling are the same.
    */
   @Override
   public void onReload() {
      //call getForceAllLandMarks
      showProgress();
      getForceAllLandmarks(mLandmarkCallback);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      initView();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {

      return inflater.inflate(R.layout.fragment_spot_menu, container, false);
   }

   @Override
   public void onClick(View v) {
      SpotSearchFragment parent = (SpotSearchFragment) getParentFragment();
      switch (v.getId()) {
      case R.id.buttonSearch:
         parent.addFragmentToStack(SpotListFragment.getInstance(0,
               mEditShopSearch.getText().toString()));
         break;
      // Near and map search go through a permission request; their screens open only in
      // onRequestPermissionsResult.
      case R.id.buttonNearSearch:
         requestPermissions(PERMISSIONS, REQ_CODE_LOCATION_PERMISSION_NEAR_SEARCH);
         break;
      case R.id.buttonAreaSearch:
         parent.addFragmentToStack(new SpotAreaFragment());
         break;
      case R.id.buttonMapSearch:
         requestPermissions(PERMISSIONS, REQ_CODE_LOCATION_PERMISSION_MAP_SEARCH);
         break;
      default:
         break;
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();

      // Loads when isDataReflesh reports stale data or the landmark-init preference is not yet
      // set; a successful load sets that preference.
      if( (isDataReflesh() || !PreferenceUtil.getLandmarkInit(mContext)) ) {
         initData();
      }
      SpotSearchFragment parent = (SpotSearchFragment) getParentFragment();
      // In first mode map search is hidden, and showProgress makes the progress dialog
      // uncancelable.
      if (parent.isFirstMode()) {
         mBtnMapSearch.setVisibility(View.GONE);
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

      SpotSearchFragment parent = (SpotSearchFragment) getParentFragment();
      if( parent == null ){ return; }

      switch(requestCode){
      case REQ_CODE_LOCATION_PERMISSION_NEAR_SEARCH:
         // Near search: if location is off, the notice is shown; if permission is granted, the
         // list opens with type 1; if denied with never-ask, a request dialog is shown; a plain
         // denial does nothing.
         if( !Utilitys.isEnableLocation(mContext) ) {
            showLocationDisableDialog();
         }else if( hasLocationPermission() ){
            parent.addFragmentToStack(SpotListFragment
                  .getInstance(1, null));
         }else if(isNeverAskLocationPermission()) {
            // never ask state
            showRequestLocationDialog();
         }
         break;
      case REQ_CODE_LOCATION_PERMISSION_MAP_SEARCH:
         // Opens the map whatever the result; SpotMapFragment hides its current-location button
         // itself when permission is missing.
         parent.addFragmentToStack(new SpotMapFragment());
         break;
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         break;
      }
   }

   private GetLandmarksCallback mLandmarkCallback = new GetLandmarksCallback() {
      public void onLandmarkCallback(final Set<Landmark> landmarks) {
         // The progress dismissal is posted to the UI thread through the activity, and is skipped
         // once detached; it is scheduled before the result is checked, so it covers success and
         // error alike.
         if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  dismissProgress();
               }
            });
         }
         // A null or empty set counts as a failed load.
         if (landmarks == null || landmarks.size() == 0) {
            //error
            // Gone or stopped: no dialog now. The data stays stale, so onResume loads again.
            if (!isAdded() || isStateSaved()) return;
            mIsLandmarkNull = true;
            // The dialog's tag is the message string, which dialogButtonClicked matches on.
            CustomDialogFragment dialog = CustomDialogFragment
                  .getInstance(CustomDialogFragment.Type.NOTICE);
            dialog.show(getChildFragmentManager(),
                  getString(R.string.dialog_spot_error_getlandmark_message));
         } else {
            // Marks the data as loaded so onResume stops reloading, resets the last-get time, then
            // runs the three favorite checks.
            PreferenceUtil.setLandmarkInit(mContext, true);
            resetLatGetTime();
            checkCachedFavoriteLandmark();
            checkRemovedFavoriteLandmark();
            checkUpdatedFavoriteLandmarkName();
            LogUtil.d(TAG, "Landmark size:" + landmarks.size());
         }

      }
   };

   /**
    * Shows progress, then starts the SDK's landmark fetch; the result arrives in
    * mLandmarkCallback.
    */
   public void getLandmarks(){
      LogUtil.d(TAG,"getLandmarks start.");
      showProgress();
      getBaaSManager().getLandmarks(mLandmarkCallback);
   }

   @Override
   public void dialogCanceled(CustomDialogFragment.Type type, String tag) {

   }

   @Override
   public void dialogButtonClicked(int button, CustomDialogFragment.Type type, String tag) {
      // Only a button press on the load error's dialog does anything; the flag outlives that
      // dialog when Back closes it.
      if (mIsLandmarkNull && getString(R.string.dialog_spot_error_getlandmark_message).equals(tag)) {
         // エラーダイアログでボタンを押された場合の処理
         mIsLandmarkNull = false;
         // Goes back first, and in first mode also finishes the activity.
         MainActivity activity = (MainActivity) getActivity();
         activity.handleOnBackPressed();
         SpotSearchFragment parent = (SpotSearchFragment) getParentFragment();
         if (parent.isFirstMode()) {
            getActivity().finish();
         }
      }
   }

   /**
    * Treats the dialog as shown while mProgress is set and not detached. dismissProgress nulls it,
    * so a later showProgress creates a new one.
    */
   private boolean isShownProgress(){
      boolean ret = false;

      if( mProgress==null ||
            mProgress.isDetached() ){
         ret = false;
      }else{
         ret = true;
      }

      return ret;
   }
   private void showLocationDisableDialog() {
      CustomDialogFragment dialog = CustomDialogFragment
            .getInstance(CustomDialogFragment.Type.NOTICE);
      dialog.show(getChildFragmentManager(),
            getString(R.string.dialog_spot_error_location_disable_message));
   }

   /**
    * Does nothing if a dialog is already shown, so overlapping loads share one. The dialog is
    * cancelable only outside first mode.
    */
   private void showProgress(){
      if (isShownProgress()) {
         return;
      }
      mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
      SpotSearchFragment parent = (SpotSearchFragment) getParentFragment();
      if (parent.isFirstMode()) {
         mProgress.setCancelable(false);
      }else{
         mProgress.setCancelable(true);
      }
      mProgress.show(getChildFragmentManager(),getString(R.string.details_text));
   }

   /**
    * mProgress is cleared even when nothing was shown, and a NullPointerException from the
    * dismissal is caught and ignored.
    */
   private void dismissProgress(){
      if(isShownProgress()){
         try{
            mProgress.dismissAllowingStateLoss();
         }catch(NullPointerException e){
         }
      }
      mProgress = null;
   }
}
