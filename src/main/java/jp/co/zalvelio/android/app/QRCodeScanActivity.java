/*
 * Scans camera frames for QR codes and checks whether the decoded text parses as an http or https
 * URI. If it does, scanning pauses and a confirm dialog asks whether to open the link. Accepting
 * opens it in StoreWebActivity, logs an analytics event and finishes the activity 500 ms later;
 * the negative button and cancelling resume scanning. mIsResumed and the dialog's fragment tag
 * gate every decode result, so no result opens a dialog while the activity is paused or a confirm
 * is already up. mLinkUrl carries the pending link through saved state.
 */
package jp.co.zalvelio.android.app;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;
import java.util.List;

import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.fragment.CustomDialogFragment2;
import jp.co.zalvelio.android.app.utils.EdgeViewUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class QRCodeScanActivity extends AppCompatActivity
    implements CustomDialogFragment2.Listener {

  /**
   * The same tag is used to show the dialog and to look it up in isConfirmShow, so the two must
   * match.
   */
  private static final String DIALOG_TAG_CONFIRM = "confirm";
  private static final String BUNDLE_KEY_LINK_URL = "link_url";

  private DecoratedBarcodeView mDecoratedBarcodeView;
  /**
   * Link shown in the pending confirm. showConfirm sets it, onDismiss clears it, and it is
   * restored from saved state so onClick can still open it after recreation.
   */
  private String mLinkUrl;

  /**
   * True only between onResume and onPause; decode results that arrive outside that window are
   * dropped.
   */
  private boolean mIsResumed;
  /**
   * Set once the user accepts a link, so onResume does not restart the camera while the activity
   * is about to close.
   */
  private boolean mNeedsFinish;
  private final Handler mHandler = new Handler();

  private final BarcodeCallback mBarcodeCallback = result -> processBarcodeResult(result);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr_code_scan);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      EdgeViewUtil.setEdgeInset(getWindow(), findViewById(R.id.root));
    }

    getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        finish();
      }
    });

    if (savedInstanceState != null) {
      mLinkUrl = savedInstanceState.getString(BUNDLE_KEY_LINK_URL);
    }

    mDecoratedBarcodeView = findViewById(R.id.barcodeView);
    // Limiting the decoder to QR_CODE means other barcode types never reach the callback.
    List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);
    mDecoratedBarcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
    // Continuous decoding keeps delivering results until paused, so the same code can arrive many
    // times; processBarcodeResult filters the repeats.
    mDecoratedBarcodeView.decodeContinuous(mBarcodeCallback);

    findViewById(R.id.btn_close).setOnClickListener((v) -> {
      finish();
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    mIsResumed = true;
    // Checked on every resume because the permission can be revoked while the activity is in the
    // background; without it the activity closes instead of starting the camera.
    if (!Utilitys.isCameraPermissionGranted(getApplicationContext())) {
      finish();
      return;
    }

    // Keeps the camera paused while a confirm is showing (for example after recreation) or after a
    // link was accepted.
    if (!isConfirmShow() && !mNeedsFinish) {
      mDecoratedBarcodeView.resume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    mIsResumed = false;
    mDecoratedBarcodeView.pause();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A missing key reads back as null in onCreate, which matches the unset state.
    if (mLinkUrl != null) {
      outState.putString(BUNDLE_KEY_LINK_URL, mLinkUrl);
    }
  }

  private boolean isConfirmShow() {
    return getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_CONFIRM) != null;
  }

  // Only http/https links are offered for opening
  private void processBarcodeResult(@NonNull BarcodeResult result) {
    // Example: "mailto:a@b" has scheme "mailto" and plain "hello" has a null scheme, so both are
    // ignored and scanning continues.
    if (mIsResumed && !isConfirmShow()) {
      String text = result.getText();
      Uri uri = Uri.parse(text);
      if (uri == null || (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))) {
        return;
      }

      // Pausing before the dialog opens stops further frames from being decoded while the user
      // decides.
      mDecoratedBarcodeView.pause();
      showConfirm(text);
    }
  }

  private void showConfirm(@NonNull String linkUrl) {
    mLinkUrl = linkUrl;
    CustomDialogFragment2 dialog = CustomDialogFragment2.newInstance("", String.format(getString(R.string.qr_code_confirm_link), linkUrl), getString(R.string.qr_code_confirm_button_link), getString(R.string.dialog_btn_cancel), false, true);
    // showNow commits synchronously, so the next decode callback already sees the dialog through
    // isConfirmShow.
    dialog.showNow(getSupportFragmentManager(), DIALOG_TAG_CONFIRM);
  }

  @Override
  public void onClick(int position) {
    // Only the positive button opens the link; any other position resumes scanning.
    if (position == DialogInterface.BUTTON_POSITIVE) {
      mNeedsFinish = true;
      StoreWebActivity.launchUrl(this, mLinkUrl);
      ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).sendQRCodeScanLogEvent(mLinkUrl);

      // The finish is posted 500 ms later rather than run at once, after the web activity has been
      // launched.
      mHandler.postDelayed(() -> {
        if (mNeedsFinish) {
          mNeedsFinish = false;
          finish();
        }
      }, 500);
    } else {
      mDecoratedBarcodeView.resume();
    }
  }

  @Override
  public void onDismiss() {
    // Clearing the link here means saved state no longer carries a confirm that is gone.
    mLinkUrl = null;
  }

  @Override
  public void onCancel() {
    // Cancelling the dialog resumes scanning, like the negative button does.
    mDecoratedBarcodeView.resume();
  }

}
