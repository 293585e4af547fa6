/*
 * Shows the three favourite-shop slots stored in preferences and finishes with a "result_regist"
 * string that tells the caller what to do next. Each slot holds "id///name", and only the name is
 * shown on its button. If cached favourite IDs exist, landmarks are fetched from the BaaS manager
 * behind a progress dialog. The callback turns the cached IDs into slots, clears slots whose
 * landmark no longer exists, refreshes changed names and then redraws the buttons. An empty fetch
 * shows a notice, and its button finishes with regist_error. On API 33 and later it also asks for
 * notification permission if it is not yet granted.
 */
package jp.co.zalvelio.android.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Set;

import jp.co.pelvedex.baassdk.GetLandmarksCallback;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.fragment.CustomDialogFragment;
import jp.co.zalvelio.android.app.utils.EdgeViewUtil;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

/**
 * お気に入り店舗登録Activity
 *
 */
public class RegistFavShopActivity extends AppCompatActivity implements CustomDialogFragment.Listener{

	private final String TAG = this.getClass().getSimpleName();

	private TextView   mButtonPick1;
	private TextView   mButtonPick2;
	private TextView   mButtonPick3;
	private Button     mButtonRegist;
	private Button     mButtonCancel;
	/**
	 * Holds the last error dialog so onPause can cancel it.
	 */
	private AlertDialog mDialog;
	/**
	 * Null when no progress is shown; isShownProgress and dismissProgress rely on it.
	 */
	private DialogFragment mProgress;

	/**
	 * Set when the fetch returned no landmarks. dialogButtonClicked reads it to finish with
	 * regist_error, and clears it.
	 */
	private boolean    mIsLandmarkNull = false;

  private static final int ACTIVITY_REQUEST_NOTIFICATION_PERMISSION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_favshop);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      EdgeViewUtil.setEdgeInset(getWindow(), findViewById(R.id.root));
    }

    getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        // Back goes through finishCancelRegist, so the caller gets regist_cancel.
        RegistFavShopActivity.this.handleOnBackPressed();
      }
    });

		mButtonPick1 = (TextView)findViewById(R.id.buttonPick1);
		mButtonPick2 = (TextView)findViewById(R.id.buttonPick2);
		mButtonPick3 = (TextView)findViewById(R.id.buttonPick3);

		mButtonRegist = (Button)findViewById(R.id.buttonRegist);
		mButtonCancel = (Button)findViewById(R.id.buttonCancel);

		// すでに登録済みのお気に入り店舗があるならテキストをセットする
		String shopInfo1 = PreferenceUtil.getFavoriteShop1(this);
		if(!TextUtils.isEmpty(shopInfo1)){
			// Stored entries have the form id///name, so "12///Shop" splits to ["12", "Shop"]. An
			// entry with no name part after the separator gives an empty name.
			String name = shopInfo1.split("///", -1)[1];
			mButtonPick1.setText(name);
		}

		String shopInfo2 = PreferenceUtil.getFavoriteShop2(this);
		if(!TextUtils.isEmpty(shopInfo2)){
			String name = shopInfo2.split("///", -1)[1];
			mButtonPick2.setText(name);
		}

		String shopInfo3 = PreferenceUtil.getFavoriteShop3(this);
		if(!TextUtils.isEmpty(shopInfo3)){
			String name = shopInfo3.split("///", -1)[1];
			mButtonPick3.setText(name);
		}

		// All three slots share one listener, so every slot finishes the same way, with
		// regist_pic_favshop, whichever one was tapped.
		mButtonPick1.setOnClickListener(mPickClickListener);
		mButtonPick2.setOnClickListener(mPickClickListener);
		mButtonPick3.setOnClickListener(mPickClickListener);

		// お気に入り登録ボタン
		mButtonRegist.setOnClickListener(mRegistClickListener);

		// キャンセルボタン
		mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cancel button finishes through finishOkRegist, so it returns regist_ok and
				// sets the registered flag, unlike back.
				finishOkRegist();
			}
		});

			// The fetch runs only when cached favourite IDs exist; otherwise the slots stay as
			// stored.
			if(Utilitys.hasCachedFavoriteId(this)){
				// キャッシュ済みのお気に入りIDがあればランドマークを取得する
				getLandmarks();
			}

		// ★ Android 13 (API 33)対応
		if (!isNotificationGranted(this) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
			// shouldShowRequestPermissionRationale is false both before the first request and
			// after the user chose not to be asked again; in the second case the system denies the
			// request without showing a dialog.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, ACTIVITY_REQUEST_NOTIFICATION_PERMISSION);
		}
	}

	/**
	 * バックボタンのタップ処理
	 */
	private void handleOnBackPressed(){
		finishCancelRegist();
	}

  private static boolean isNotificationGranted(Context context) {
    // Below API 33 posting notifications needs no runtime permission, so this counts as granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
    return true;
  }

	/**
	 * 店舗ピックアップ処理
	 */
	private View.OnClickListener mPickClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			finishPickFavoriteShop();
		}
	};

	/**
	 * お気に入り登録
	 */
	private View.OnClickListener mRegistClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ここでテキスト設定されてるかチェック、どれか一つでもテキストが
			// 設定されていればOKとする
			String shopInfo1 = PreferenceUtil.getFavoriteShop1(RegistFavShopActivity.this);
			String shopInfo2 = PreferenceUtil.getFavoriteShop2(RegistFavShopActivity.this);
			String shopInfo3 = PreferenceUtil.getFavoriteShop3(RegistFavShopActivity.this);

			// TextUtils.isEmpty treats null and "" alike, so a slot that was never set and a slot
			// cleared to "" both count as empty.
			if(TextUtils.isEmpty(shopInfo1) && TextUtils.isEmpty(shopInfo2) && TextUtils.isEmpty(shopInfo3)){
				showErrorDialog(getString(R.string.dialog_regist_error_title),
								getString(R.string.dialog_regist_error_favshort_message));
			}else{
				finishOkRegist();
			}
		}
	};

	/**
	 * 表示中のエラーダイアログを閉じる
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mDialog != null){
			mDialog.cancel();
		}
	}

	/**
	 * LandmarkオブジェクトをBaaSサーバーから取得する
	 */
	public void getLandmarks(){

		LogUtil.d(TAG, "getLandmarks start.");

		// プログレス表示
		showProgress();

		// The result arrives in mLandmarkCallback, and the progress stays up until it does.
		DemoApp.getBaaSManager().getLandmarks(mLandmarkCallback);
	}

	/**
	 * 取得したランドマークでローカルのお気に入り店舗を更新する
	 */
	private GetLandmarksCallback mLandmarkCallback = new GetLandmarksCallback() {

		@Override
		public void onLandmarkCallback(Set<Landmark> landmarks) {

			// Only the UI work is posted to the main thread; the preference updates below run on
			// whatever thread calls the callback.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// プログレス非表示
					dismissProgress();
				}
			});

			// A null set and an empty set are both treated as a failed fetch.
			if(landmarks == null || landmarks.size() == 0){
				mIsLandmarkNull = true;

				// Landmarkが取得できなかった場合の処理
				CustomDialogFragment.getInstance(CustomDialogFragment.Type.NOTICE).show(
						getSupportFragmentManager(),
						getString(R.string.dialog_spot_error_getlandmark_message)
				);
				return;
			}

			PreferenceUtil.setLandmarkInit(getApplicationContext(), true);

			// サーバーにない削除されているデータを検出したらローカルもクリアする
			checkCachedFavoriteLandmark();
			// Order matters: cached IDs become slots first, so the new slots are also checked for
			// removal and name changes.
			checkRemovedFavoriteLandmark();

			// ローカルに保存されているランドマークの名前がサーバー側のものと変更があれば更新する
			checkUpdatedFavoriteLandmarkName();

			LogUtil.d(TAG, "Landmark size:"+landmarks.size());

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Setupされてるランドマークがあれば名前変更が終わってる前提でボタン表示を更新する
					String shopInfo1 = PreferenceUtil.getFavoriteShop1(getApplicationContext());
					if(!TextUtils.isEmpty(shopInfo1)){
						String[] infoArray = shopInfo1.split("///", -1);
						String name = infoArray[1];
						mButtonPick1.setText(name);
					}
					String shopInfo2 = PreferenceUtil.getFavoriteShop2(getApplicationContext());
					if(!TextUtils.isEmpty(shopInfo2)){
						String[] infoArray = shopInfo2.split("///", -1);
						String name = infoArray[1];
						mButtonPick2.setText(name);
					}
					String shopInfo3 = PreferenceUtil.getFavoriteShop3(getApplicationContext());
					if(!TextUtils.isEmpty(shopInfo3)){
						String[] infoArray = shopInfo3.split("///", -1);
						String name = infoArray[1];
						mButtonPick3.setText(name);
					}
				}
			});
		}
	};

	/**
	 * キャッシュ済みのランドマークIDがあるかチェックし、あれば名前を取得してセットアップする
	 */
	private void checkCachedFavoriteLandmark(){

		// The cache holds a bare ID. Example: cached "12" whose landmark is named "Shop" gives
		// slot "12///Shop". An ID with no name clears the slot. The cache is emptied either way,
		// so each cached ID is processed once.
		String cached1 = PreferenceUtil.getCachedFavoriteShop1(this);
		if(!TextUtils.isEmpty(cached1)){

			String landmarkName = getLandmarkName(cached1);

			if(!TextUtils.isEmpty(landmarkName)){
				PreferenceUtil.setFavoriteShop1(this, cached1+"///"+landmarkName);
			}else{
				PreferenceUtil.setFavoriteShop1(this, "");
			}
			// キャッシュの削除
			PreferenceUtil.setCachedFavoriteShop1(this, "");
		}

		String cached2 = PreferenceUtil.getCachedFavoriteShop2(this);
		if(!TextUtils.isEmpty(cached2)){

			String landmarkName = getLandmarkName(cached2);

			if(!TextUtils.isEmpty(landmarkName)){
				PreferenceUtil.setFavoriteShop2(this, cached2+"///"+landmarkName);
			}else{
				PreferenceUtil.setFavoriteShop2(this, "");
			}
			// キャッシュの削除
			PreferenceUtil.setCachedFavoriteShop2(this, "");
		}

		String cached3 = PreferenceUtil.getCachedFavoriteShop3(this);
		if(!TextUtils.isEmpty(cached3)){

			String landmarkName = getLandmarkName(cached3);

			if(!TextUtils.isEmpty(landmarkName)){
				PreferenceUtil.setFavoriteShop3(this, cached3+"///"+landmarkName);
			}else{
				PreferenceUtil.setFavoriteShop3(this, "");
			}
			// キャッシュの削除
			PreferenceUtil.setCachedFavoriteShop3(this, "");
		}
	}

	/**
	 * ローカルのランドマークのIDごとにサーバー側のデータに存在するかチェックし、なければローカルを削除する
	 */
	private void checkRemovedFavoriteLandmark(){

		// Setupされてるランドマークにエントリがあるならローカルに登録とみなす
		String shopInfo1 = PreferenceUtil.getFavoriteShop1(this);
		if(!TextUtils.isEmpty(shopInfo1)){
			// Only the ID before the first separator is used: "12///Shop" gives "12".
			String[] infoArray = shopInfo1.split("///");
			String handyCardId = infoArray[0];
			if(isRemovedLandmark(handyCardId)){
				// 対にしているものを削除
				PreferenceUtil.setFavoriteShop1(this, "");
				// お気に入りランドマークからも削除
				DemoApp.getBaaSManager().removeFavoriteLandmark(handyCardId);
			}
		}

		String shopInfo2 = PreferenceUtil.getFavoriteShop2(this);
		if(!TextUtils.isEmpty(shopInfo2)){
			String[] infoArray = shopInfo2.split("///");
			String handyCardId = infoArray[0];
			if(isRemovedLandmark(handyCardId)){
				// 対にしているものを削除
				PreferenceUtil.setFavoriteShop2(this, "");
				// お気に入りランドマークからも削除
				DemoApp.getBaaSManager().removeFavoriteLandmark(handyCardId);
			}
		}

		String shopInfo3 = PreferenceUtil.getFavoriteShop3(this);
		if(!TextUtils.isEmpty(shopInfo3)){
			String[] infoArray = shopInfo3.split("///");
			String handyCardId = infoArray[0];
			if(isRemovedLandmark(handyCardId)){
				// 対にしているものを削除
				PreferenceUtil.setFavoriteShop3(this, "");
				// お気に入りランドマークからも削除
				DemoApp.getBaaSManager().removeFavoriteLandmark(handyCardId);
			}
		}
	}

	/**
	 * ローカルのランドマーク名よりサーバーのデータ名の方が正しいとみなしローカル側を修正する
	 */
	protected void checkUpdatedFavoriteLandmarkName(){

		// Setupされてるランドマークにエントリがあるならローカルに登録とみなす
		String shopInfo1 = PreferenceUtil.getFavoriteShop1(this);
		if(!TextUtils.isEmpty(shopInfo1)){
			// Example: "12///Old" with server name "New" is rewritten to "12///New". A null name
			// means the landmark is unknown, and the slot is left as it is.
			String handyCardId = shopInfo1.split("///")[0];
			String localShopName = shopInfo1.split("///", -1)[1];
			String landmarkName  = getLandmarkName(handyCardId);

			if(landmarkName != null && !TextUtils.equals(localShopName, landmarkName)){
				PreferenceUtil.setFavoriteShop1(this, handyCardId+"///"+landmarkName);
			}
		}

		String shopInfo2 = PreferenceUtil.getFavoriteShop2(this);
		if(!TextUtils.isEmpty(shopInfo2)){
			String handyCardId = shopInfo2.split("///")[0];
			String localShopName = shopInfo2.split("///", -1)[1];
			String landmarkName  = getLandmarkName(handyCardId);

			if(landmarkName != null && !TextUtils.equals(localShopName, landmarkName)){
				PreferenceUtil.setFavoriteShop2(this, handyCardId+"///"+landmarkName);
			}
		}

		String shopInfo3 = PreferenceUtil.getFavoriteShop3(this);
		if(!TextUtils.isEmpty(shopInfo3)){
			String handyCardId = shopInfo3.split("///")[0];
			String localShopName = shopInfo3.split("///", -1)[1];
			String landmarkName  = getLandmarkName(handyCardId);

			if(landmarkName != null && !TextUtils.equals(localShopName, landmarkName)){
				PreferenceUtil.setFavoriteShop3(this, handyCardId+"///"+landmarkName);
			}
		}

	}

	/**
	 * 引数IDのLandmarkオブジェクトがあるか確認し、あればその店舗名を返す
	 */
	private String getLandmarkName(String har){

		// Returns null for an empty ID or an unknown landmark; the landmark's name is returned as
		// it is, even if empty.
		String name = null;

		if(!TextUtils.isEmpty(har)){

			Landmark landmark = DemoApp.getBaaSManager().getLandmarkFromId(har);

			if(landmark != null){
				name = landmark.name;
			}
		}
		return name;
	}

	/**
	 * IDに一致するLandmarkが存在しなければtrue
	 * @return landmarkObject not found -> true
	 */
	private boolean isRemovedLandmark(String id){

		// An empty ID counts as not removed, so its slot is kept.
		boolean wasRemovedLandmark = false;

		if(!TextUtils.isEmpty(id)){
			Landmark landmark = DemoApp.getBaaSManager().getLandmarkFromId(id);

			if(landmark == null){
				wasRemovedLandmark = true;
			}
		}
		return wasRemovedLandmark;
	}

	/**
	 * エラーダイアログ
	 */
	private void showErrorDialog(String title, String message){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener means OK only dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, null);

		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * 完了ステータス付きでFinish
	 */
	private void finishOkRegist(){

		// Only this finisher sets the registered-favourite flag.
		PreferenceUtil.setRegisteredFavoriteShop(this, true);

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("result_regist", "regist_ok");
		intent.putExtras(extras);
		// Every finisher returns RESULT_OK, so the caller tells the outcomes apart only by the
		// "result_regist" extra.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * エラーステータス付きでFinish
	 */
	private void finishErrorRegist(){

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("result_regist", "regist_error");
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 取りやめステータス付きでFinish
	 */
	private void finishCancelRegist(){

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("result_regist", "regist_cancel");
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * お気に入り店舗リストを表示する状態付きでFinish
	 */
	private void finishPickFavoriteShop(){

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("result_regist", "regist_pic_favshop");
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * プログレス表示
	 */
	private void showProgress(){
		// The guard keeps a second progress dialog from being stacked on the first.
		if(isShownProgress()){
			return;
		}

		mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
		// Not cancelable, so the user cannot dismiss it before the fetch callback runs.
		mProgress.setCancelable(false);
		mProgress.show(getSupportFragmentManager(), getString(R.string.details_text));
	}

	/**
	 * プログレス非表示
	 */
	private void dismissProgress(){

		if(isShownProgress()){
			try{
				// dismissAllowingStateLoss lets the dismiss go through even after state has been
				// saved, for example when the callback arrives while the activity is in the
				// background.
				mProgress.dismissAllowingStateLoss();
			}catch(NullPointerException e){
				// NOP
			}
		}
		// Reset so the next showProgress creates a new fragment.
		mProgress = null;
	}

	/**
	 * プログレス表示しているかチェックする
	 * @return boolean
	 */
	private boolean isShownProgress() {
		return mProgress != null && !mProgress.isDetached();
	}

	@Override
	public void dialogButtonClicked(int idx, CustomDialogFragment.Type dialogType, String tag) {
		// Only the notice from a failed fetch finishes the activity; buttons on other dialogs
		// change nothing here.
		if(mIsLandmarkNull){
			mIsLandmarkNull = false;
			finishErrorRegist();
		}
	}

	@Override
	public void dialogCanceled(CustomDialogFragment.Type dialogType, String tag) {

	}
}
