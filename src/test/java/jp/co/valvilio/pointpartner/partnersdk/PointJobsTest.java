package jp.co.valvilio.pointpartner.partnersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.activity.ComponentActivity;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import jp.co.valvilio.point.security.AndroidKeyStoreTestProvider;
import jp.co.valvilio.pointpartner.partnersdk.init.RPCInitActivity;
import jp.co.valvilio.pointpartner.partnersdk.web.RPCTermsAndConditionsRPCWebViewActivity;
import stubs.server.ReplacementServer;

/**
 * The point-card SDK's jobs as the app starts them (RPCManager.INSTANCE.newBarcodeIntent, logout),
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PointJobsTest {

    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
        server.reset();
        for (String key : new String[]{"point.gateway.url", "point.login.url", "point.signin.url"}) {
            System.setProperty(key, server.baseUrl());
        }
        AndroidKeyStoreTestProvider.install();
        context = RuntimeEnvironment.getApplication();
        RPCManager.INSTANCE = new RPCManager();
        RPCManager.initialize(context).appClient("zalvelio_app").barcodeClient("zalvelio_barcode", "zalvelio_barcode_secret").apply();
    }

    @Test
    public void firstUseSignsInAcceptsTermsSubscribesAndShowsTheBarcode() throws Exception {
        installBrowser();
        Activity barcode = start(RPCManager.INSTANCE.newBarcodeIntent(context));
        ShadowActivity.IntentForResult initStart = shadowOf(barcode).getNextStartedActivityForResult();
        RPCInitActivity init = (RPCInitActivity) start(initStart.intent);

        // user guide: "login"
        Activity guide = start(shadowOf(init).getNextStartedActivityForResult().intent);
        guide.findViewById(R.id.rpcsdk_btn_user_guide_login_id).performClick();
        returnResult(init, guide);

        // the browser step: the sign-in host approves and redirects
        ShadowActivity.IntentForResult auth = shadowOf(init).getNextStartedActivityForResult();
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(auth.intent.getStringExtra("authRequest"));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toUri().toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Intent redirect = new AuthorizationResponse.Builder(request)
                .fromUri(Uri.parse(connection.getHeaderField("Location"))).build().toIntent();
        shadowOf(init).receiveResult(auth.intent, Activity.RESULT_OK, redirect);
        waitFor(init::isFinishing);
        assertTrue(RPCManager.INSTANCE.isLoggedIn());

        // the init screen starts again: terms, then the mail magazine
        RPCInitActivity again = (RPCInitActivity) start(shadowOf(init).getNextStartedActivity());
        Activity terms = start(shadowOf(again).getNextStartedActivityForResult().intent);
        assertTrue(terms instanceof RPCTermsAndConditionsRPCWebViewActivity);
        terms.findViewById(R.id.rpcsdk_btn_terms_agree).performClick();
        returnResult(again, terms);
        waitFor(again::isFinishing);
        synchronized (server) {
            assertTrue(server.point.accounts.get("pointuser1").mailMagazine);
        }

        // the first init screen's (empty) result reaches the barcode screen when it comes back on top
        ((ComponentActivity) barcode).getActivityResultRegistry().dispatchResult(initStart.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.rpcsdk_main_activity).getVisibility());
        assertFalse(barcode.isFinishing());
    }

    @Test
    public void cancellingTheUserGuideFinishes() {
        Activity barcode = start(RPCManager.INSTANCE.newBarcodeIntent(context));
        ShadowActivity.IntentForResult initStart = shadowOf(barcode).getNextStartedActivityForResult();
        RPCInitActivity init = (RPCInitActivity) start(initStart.intent);
        shadowOf(init).receiveResult(shadowOf(init).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(init.isFinishing());
        shadowOf(barcode).receiveResult(initStart.intent, Activity.RESULT_CANCELED, null);
        assertTrue(barcode.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished activity's result to the one that started it. */
    private static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A browser on the phone, for AppAuth to find. */
    private void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "test.browser";
        browser.signatures = new Signature[]{new Signature("00")};
        shadowOf(context.getPackageManager()).installPackage(browser);
        ComponentName activity = new ComponentName("test.browser", "test.browser.Browser");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
