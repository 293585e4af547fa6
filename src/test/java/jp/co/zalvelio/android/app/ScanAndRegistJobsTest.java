/*
 * Robolectric tests for the QR scanner and the two registration screens. The scanner is fed real
 * QR images: scan encodes text with ZXing, decodes it with the activity's own decoder and hands
 * the result to the BarcodeView's private callback, so the activity's result handling runs without
 * a camera. The favourite-shop tests start MainActivity on first run, take the activity-for-result
 * request it makes and open RegistFavShopActivity with that intent. They read the result_regist
 * extra from the finished screen and feed the result back with receiveResult to see how
 * MainActivity reacts. Stored values are set and checked through PreferenceUtil, and the shared
 * stub server answers the BaaS calls.
 */
package jp.co.zalvelio.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR scan, favourite-shop registration and member profile registration.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAndRegistJobsTest {

    private static ReplacementServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ReplacementServer.shared();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Shows the scanner a QR code of text: the activity's own decoder reads it and its scan callback gets the result. */
    private static void scan(QRCodeScanActivity activity, String text) throws Exception {
        // Encodes the text as a 200×200 QR matrix and flattens it row by row into ARGB pixels:
        // index i maps to x = i % 200, y = i / 200, so i = 401 is (1, 2); set bits become opaque
        // black and the rest opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
        }
        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.barcodeView)).getBarcodeView();
        // The view's own decoder factory is used, so the formats the activity set up are the ones
        // exercised; the second BarcodeResult argument is null.
        BarcodeResult result = new BarcodeResult(view.getDecoderFactory().createDecoder(new HashMap<>())
                .decode(new RGBLuminanceSource(200, 200, pixels)), null);
        // callback is private in BarcodeView, so reflection reads the listener the activity
        // installed and passes the result to it directly.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(result);
        AppTestSupport.await(() -> true);
    }

    private static ActivityController<QRCodeScanActivity> startScanner() {
        // The camera permission is granted before setup, so the scanner starts without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(QRCodeScanActivity.class).setup();
    }

    @Test
    public void scannedLinkIsConfirmedAndOpensInTheStoreWeb() throws Exception {
        QRCodeScanActivity activity = startScanner().get();
        // A link on the stub server's site path; plain text such as "not a link" must bring up no
        // confirmation dialog.
        String link = sServer.url(ReplacementServer.SITE + "campaign");

        scan(activity, "not a link");
        // Passes when no dialog was ever shown or the latest one is not showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        scan(activity, link);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the qr_code_confirm_link format string filled in with the scanned link.
        assertEquals(String.format(activity.getString(R.string.qr_code_confirm_link), link), shadowOf(dialog).getMessage().toString());
        // Confirming finishes the scanner and starts StoreWebActivity with the link in its
        // first_url extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(activity::isFinishing);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("first_url"));
    }

    @Test
    public void closeButtonAndRevokedCameraPermissionFinishTheScanner() {
        QRCodeScanActivity activity = startScanner().get();
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());

        ActivityController<QRCodeScanActivity> controller = startScanner();
        // The permission is revoked after setup and the activity is cycled through pause and
        // resume, so this exercises the check made on resume, not the one made at start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    /** Starts the app on first run, its device registered with the BaaS; it asks for the favourite shops. */
    private static MainActivity startFirstRun() {
        // No favourite flag is set, so the started MainActivity asks for shops through an
        // activity-for-result request.
        AppTestSupport.registerWithBaaS();
        return AppTestSupport.start();
    }

    private static RegistFavShopActivity openRegistFavShop(ShadowActivity.IntentForResult request) {
        // Opens the screen with the exact intent MainActivity sent, then waits until its fragment
        // manager holds no fragments before returning.
        RegistFavShopActivity regist = Robolectric.buildActivity(RegistFavShopActivity.class, request.intent).setup().get();
        AppTestSupport.await(() -> regist.getSupportFragmentManager().getFragments().isEmpty());
        return regist;
    }

    private static String result(Activity activity) {
        // Asserts the screen is finishing first, so a click that leaves it open fails here; it
        // then returns the result_regist extra.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent().getStringExtra("result_regist");
    }

    @Test
    public void favouriteShopSlotsAreRefreshedFromTheBaaSAndRegisterNeedsOne() {
        MainActivity main = startFirstRun();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        RegistFavShopActivity regist = openRegistFavShop(request);
        // With no favourite slot filled, Register shows the favshort error and keeps the screen
        // open.
        regist.findViewById(R.id.buttonRegist).performClick();
        assertEquals(regist.getString(R.string.dialog_regist_error_favshort_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(regist.isFinishing());

        // Seeds the slots: slot 1 as a bare cached id, slot 2 as "id///name" with an old name,
        // slot 3 with an id that is expected to be dropped. After reopening, slot 1 shows its shop
        // name from the BaaS, slot 2's stored name is replaced, and slot 3 becomes an empty
        // string.
        PreferenceUtil.setCachedFavoriteShop1(app(), "LM0001");
        PreferenceUtil.setFavoriteShop2(app(), "LM0003///old name");
        PreferenceUtil.setFavoriteShop3(app(), "LM9999///closed shop");
        regist = openRegistFavShop(request);
        // A final copy, so the lambda can read the reassigned regist.
        RegistFavShopActivity shown = regist;
        AppTestSupport.await(() -> "ザルヴェリオ 新宿店".equals(((TextView) shown.findViewById(R.id.buttonPick1)).getText().toString()));
        assertEquals("ザルヴェリオ 横浜店", ((TextView) regist.findViewById(R.id.buttonPick2)).getText().toString());
        assertEquals("LM0003///ザルヴェリオ 横浜店", PreferenceUtil.getFavoriteShop2(app()));
        assertEquals("", PreferenceUtil.getFavoriteShop3(app()));

        // Now registration succeeds with regist_ok and sets the flag, and MainActivity, given the
        // result, switches to tab_top.
        regist.findViewById(R.id.buttonRegist).performClick();
        assertEquals("regist_ok", result(regist));
        assertTrue(PreferenceUtil.getRegisteredFavoriteShop(app()));
        shadowOf(main).receiveResult(request.intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        AppTestSupport.await(() -> true);
        assertEquals("tab_top", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void favouriteShopSlotCancelAndBackReturnTheirResults() {
        MainActivity main = startFirstRun();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        RegistFavShopActivity regist = openRegistFavShop(request);
        // buttonPick2 ends the screen with regist_pic_favshop, Cancel with regist_ok and Back with
        // regist_cancel; only the last result is fed back, and MainActivity finishes on it.
        regist.findViewById(R.id.buttonPick2).performClick();
        assertEquals("regist_pic_favshop", result(regist));

        regist = openRegistFavShop(request);
        regist.findViewById(R.id.buttonCancel).performClick();
        assertEquals("regist_ok", result(regist));

        regist = openRegistFavShop(request);
        regist.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("regist_cancel", result(regist));
        shadowOf(main).receiveResult(request.intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void memberProfileIsSavedWithASevenDigitPostcode() {
        RegistMemberActivity regist = Robolectric.buildActivity(RegistMemberActivity.class).setup().get();
        regist.findViewById(R.id.radioFemale).performClick();
        regist.findViewById(R.id.buttonYear).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1985, 11, 24);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> true);
        EditText postcode = regist.findViewById(R.id.editPostcode);

        // Six digits bring up the postcodeshort error and keep the screen open; the seven-digit
        // code is saved as typed.
        postcode.setText("220001");
        regist.findViewById(R.id.buttonRegist).performClick();
        assertEquals(regist.getString(R.string.dialog_regist_error_postcodeshort_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(regist.isFinishing());

        postcode.setText("2200011");
        regist.findViewById(R.id.buttonRegist).performClick();
        assertEquals("regist_ok", result(regist));
        // Gender is stored as the radio button's label string.
        assertEquals(regist.getString(R.string.regist_radio_female), PreferenceUtil.getSettingGender(app()));
        assertEquals("19851224", PreferenceUtil.getSettingBirth(app()));
        assertEquals("2200011", PreferenceUtil.getSettingPostcode(app()));
    }
}
