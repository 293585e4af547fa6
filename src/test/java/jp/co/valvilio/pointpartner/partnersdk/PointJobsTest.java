/*
 * Drives the point-card SDK's screens under Robolectric against one shared replacement server.
 * setUp points the SDK's URL properties at that server, clears the SDK database and builds a fresh
 * RPCManager. Each test starts activities through start, which records their controllers so
 * tearDown can destroy them. Tests change the server's account state inside synchronized(server)
 * blocks before opening screens, then poll with waitFor, which idles the main looper between
 * sleeps so both network replies and posted UI work get processed. Robolectric only records
 * activities started for a result, so results are passed back by hand with returnResult or
 * receiveResult.
 */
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import jp.co.valvilio.point.data.repository.database.AppDatabase;
import jp.co.valvilio.point.security.AndroidKeyStoreTestProvider;
import jp.co.valvilio.point.view.barcode.BarcodeFragment;
import jp.co.valvilio.pointpartner.partnersdk.init.RPCInitActivity;
import jp.co.valvilio.pointpartner.partnersdk.web.RPCTermsAndConditionsRPCWebViewActivity;
import jp.co.valvilio.pointpartner.partnersdk.web.RPCWebViewActivity;
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthActivity;
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthPhoneFragment;
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthPinFragment;
import jp.co.valvilio.pointpartner.sms_auth.view.SmsAuthUserLockedFragment;
import jp.co.zalvelio.android.app.fragment.SettingFragment;
import stubs.server.PointApi;
import stubs.server.ReplacementServer;

/**
 * The point-card SDK's jobs as the app starts them (RPCManager.INSTANCE.newBarcodeIntent, logout),
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PointJobsTest {

    private ReplacementServer server;
    private Context context;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is shared by all tests; reset runs before anything else so state changed by
        // an earlier test, such as maintenance or an expiry, is cleared.
        server = ReplacementServer.shared();
        server.reset();
        // All three properties get the same base URL, so gateway, login and sign-in requests all
        // reach the one server.
        for (String key : new String[]{"point.gateway.url", "point.login.url", "point.signin.url"}) {
            System.setProperty(key, server.baseUrl());
        }
        // Installed before the SDK is built, so any key the SDK asks the "AndroidKeyStore"
        // provider for can be made and found.
        AndroidKeyStoreTestProvider.install();
        context = RuntimeEnvironment.getApplication();
        // the SDK's database outlives a test: no tokens, barcodes or points of an earlier one
        AppDatabase.Companion.getInstance(context).clearAllTables();
        // A new singleton drops tokens and state held in memory by the previous test's manager;
        // initialize then configures it with the app client and the barcode client and secret.
        RPCManager.INSTANCE = new RPCManager();
        RPCManager.initialize(context).appClient("zalvelio_app").barcodeClient("zalvelio_barcode", "zalvelio_barcode_secret").apply();
    }

    /** The screens of a test end with it, so none of them hears a later test's answers. */
    @After
    public void tearDown() {
        // Walks the list backwards, so an activity is destroyed before the one that started it;
        // each controller goes through pause, stop and destroy in that order.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void firstUseSignsInAcceptsTermsSubscribesAndShowsTheBarcode() throws Exception {
        // Only this test needs the browser, because it is the only one that goes through the
        // AppAuth sign-in step.
        installBrowser();
        Activity barcode = start(RPCManager.INSTANCE.newBarcodeIntent(context));
        // The barcode screen's start of the init screen is only recorded; start builds it from the
        // recorded intent, and the request code is kept for the dispatch at the end.
        ShadowActivity.IntentForResult initStart = shadowOf(barcode).getNextStartedActivityForResult();
        RPCInitActivity init = (RPCInitActivity) start(initStart.intent);

        // user guide: "login"
        Activity guide = start(shadowOf(init).getNextStartedActivityForResult().intent);
        guide.findViewById(R.id.rpcsdk_btn_user_guide_login_id).performClick();
        // The guide finishes on the click; passing its result back moves init on to the browser
        // step.
        returnResult(init, guide);

        // the browser step: the sign-in host approves and redirects
        ShadowActivity.IntentForResult auth = shadowOf(init).getNextStartedActivityForResult();
        // The request is read back from the "authRequest" extra and its URI fetched directly with
        // redirects off, so the test gets the server's 302 and can read its Location header
        // itself.
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(auth.intent.getStringExtra("authRequest"));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toUri().toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // The Location is parsed into an AppAuth response as the redirect would be, and its intent
        // is delivered to init as the browser activity's result.
        Intent redirect = new AuthorizationResponse.Builder(request)
                .fromUri(Uri.parse(connection.getHeaderField("Location"))).build().toIntent();
        shadowOf(init).receiveResult(auth.intent, Activity.RESULT_OK, redirect);
        // The token exchange that follows is asynchronous, so the test polls until init finishes
        // and only then checks the signed-in state.
        waitFor(init::isFinishing);
        assertTrue(RPCManager.INSTANCE.isLoggedIn());

        // the init screen starts again: terms, then the mail magazine
        RPCInitActivity again = (RPCInitActivity) start(shadowOf(init).getNextStartedActivity());
        Activity terms = start(shadowOf(again).getNextStartedActivityForResult().intent);
        assertTrue(terms instanceof RPCTermsAndConditionsRPCWebViewActivity);
        terms.findViewById(R.id.rpcsdk_btn_terms_agree).performClick();
        returnResult(again, terms);
        waitFor(again::isFinishing);
        // Read under the server's lock, as the mail-magazine flag is written there while a request
        // is handled.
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
        // Cancelling the first activity init started, the user guide, finishes init; the barcode
        // screen then gets init's cancel and must finish too.
        shadowOf(init).receiveResult(shadowOf(init).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(init.isFinishing());
        shadowOf(barcode).receiveResult(initStart.intent, Activity.RESULT_CANCELED, null);
        assertTrue(barcode.isFinishing());
    }

    @Test
    public void barcodeScreenShowsTheOneTimeBarcodePointsAndBanners() throws Exception {
        Activity barcode = openSignedIn();
        TextView number = barcode.findViewById(R.id.barcode_number);
        TextView total = barcode.findViewById(R.id.rpcsdk_total_points_value);
        waitFor(() -> number.getText().length() > 0 && total.getText().length() > 0);
        synchronized (server) {
            // The shown number is grouped with whitespace; with it stripped it must be one of the
            // barcodes the server issued to pointuser1.
            assertTrue(server.point.accounts.get("pointuser1").barcodes.containsKey(number.getText().toString().replaceAll("\\s", "")));
        }
        // points 1200 fixed, 300 unfixed, 50 term, 0 cash: the total leaves the unfixed out
        assertEquals("1,250", total.getText().toString());
        // The limited field shows the unfixed 300 and the normal field the fixed 1,200; 1,200 + 50
        // + 0 gives the 1,250 asserted above.
        assertEquals("300", ((TextView) barcode.findViewById(R.id.rpcsdk_limited_points_value)).getText().toString());
        assertEquals("1,200", ((TextView) barcode.findViewById(R.id.rpcsdk_normal_points_value)).getText().toString());
        assertEquals("0", ((TextView) barcode.findViewById(R.id.rpcsdk_rakuten_cash_value)).getText().toString());
        View banners = barcode.findViewById(R.id.rpcsdk_banner_viewpager);
        // The banners arrive by a separate request, so their visibility is polled.
        waitFor(() -> banners.getVisibility() == View.VISIBLE);

        // at its renewal time the one-time barcode is replaced by a new one
        String first = number.getText().toString();
        // idleFor moves the main looper's clock one second past the renewal interval so the
        // renewal task runs; waitFor then allows for the new barcode's request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PointApi.BARCODE_RENEW_SECONDS + 1));
        waitFor(() -> !number.getText().toString().equals(first));

        barcode.findViewById(R.id.rpcsdk_barcode_container).performClick();
        // Tapping the barcode sets the window brightness to full; the delta is 0 because the exact
        // constant is expected.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, barcode.getWindow().getAttributes().screenBrightness, 0f);
        barcode.findViewById(R.id.rpcsdk_total_points_header).performClick();
        Intent help = shadowOf(barcode).getNextStartedActivity();
        assertEquals(RPCWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getDataString().contains("/help/total_points/"));
    }

    @Test
    public void aBeginnersLimitLeadsToItsFaqPage() throws Exception {
        synchronized (server) {
            // Set before the screen opens, so the first answers the SDK gets carry the limit
            // level.
            server.point.accounts.get("pointuser1").beginnerLimitLevel = "level_1";
        }
        Activity barcode = openSignedIn();
        TextView limit = barcode.findViewById(R.id.rpcsdk_barcode_point_beginner_limit_message);
        waitFor(() -> limit.isShown());
        assertEquals("ご利用開始直後はポイント利用に上限があります", limit.getText().toString());
        barcode.findViewById(R.id.rpcsdk_barcode_point_beginner_limit).performClick();
        // The tap opens a dialog whose details button leads to the FAQ page in the SDK's web view.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_view_details).performClick();
        Intent faq = shadowOf(barcode).getNextStartedActivity();
        assertEquals(RPCWebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://faq.service.example/detail/000032148", faq.getDataString());
    }

    @Test
    public void inMaintenanceTheScreenShowsTheNoticeAndTheMaintenanceDialog() throws Exception {
        synchronized (server) {
            server.point.maintenance = true;
        }
        Activity barcode = openSignedIn();
        TextView notice = barcode.findViewById(R.id.rpcsdk_maintenance_info);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("ただいまメンテナンス中です。", notice.getText().toString());
        // The dialog can come later than the notice, so it is polled separately.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(context.getString(R.string.rpcsdk_barcode_dialog_maintenance_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aRefusedCardGetsItsDialogWithTheHelpPage() throws Exception {
        synchronized (server) {
            server.point.accounts.get("pointuser1").personaNonGrata = true;
        }
        Activity barcode = openSignedIn();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.rpcsdk_barcode_dialog_persona_non_grata),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.barcode_missing).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button's click work is posted, so the looper is idled before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(barcode).getNextStartedActivity().getDataString().contains("/help/ask3/"));
    }

    @Test
    public void aGatewayThatDoesNotAnswerGivesTheNoNetworkDialog() throws Exception {
        Activity barcode;
        // the server takes no request while it is held: the SDK's requests time out
        synchronized (server) {
            barcode = openSignedIn();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        }
        assertEquals(context.getString(R.string.rpcsdk_barcode_dialog_no_network_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.barcode_missing).getVisibility());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndStoredEncrypted() throws Exception {
        synchronized (server) {
            // With the expiry at 0 the SDK's first call has to go through a token refresh.
            server.point.accounts.get("pointuser1").accessExpiry = 0;
        }
        Activity barcode = openSignedIn();
        TextView number = barcode.findViewById(R.id.barcode_number);
        waitFor(() -> number.getText().length() > 0);
        String access;
        synchronized (server) {
            access = server.point.accounts.get("pointuser1").accessToken;
        }
        // The manager hands out the refreshed token as the server holds it, while the stored copy
        // must not contain it, which is how the test sees that it was stored encrypted.
        assertEquals(access, RPCManager.INSTANCE.getAccessToken());
        assertFalse(AppDatabase.Companion.getInstance(context).tokenServiceDao().getToken().getAccessToken().contains(access));
        // the reload after the refresh is done: the tap count observers see is back at 1
        BarcodeFragment fragment = (BarcodeFragment) ((AppCompatActivity) barcode).getSupportFragmentManager().findFragmentByTag("barcode");
        assertEquals(Integer.valueOf(1), fragment.getViewModel().getStatus().getValue());
    }

    @Test
    public void aRefusedRefreshSignsOut() throws Exception {
        synchronized (server) {
            server.point.accounts.get("pointuser1").accessExpiry = 0;
            // With no refresh token the refresh is refused; onError and the sign-out are awaited
            // one after the other since both are asynchronous.
            server.point.accounts.get("pointuser1").refreshToken = null;
        }
        signIn();
        AtomicBoolean failed = new AtomicBoolean();
        // A fresh points request, so the expired token is used now rather than a kept answer being
        // returned.
        RPCManager.INSTANCE.getPointInformationWithoutCache(new RPCPointRequest.OnPointListener() {
            @Override
            public void onSuccess(int points) {
            }

            @Override
            public void onError() {
                failed.set(true);
            }
        });
        waitFor(failed::get);
        waitFor(() -> !RPCManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void theBarcodeScreenTellsOfAnExpiredSessionAndSignsInAgain() throws Exception {
        synchronized (server) {
            server.point.accounts.get("pointuser1").accessExpiry = 0;
            server.point.accounts.get("pointuser1").refreshToken = null;
        }
        Activity barcode = openSignedIn();
        // the barcode's session dialog, then the points' one, whose closing leads to sign-in
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.rpcsdk_connot_connext_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts init, the sign-in screen, from the barcode screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RPCInitActivity.class.getName(), shadowOf(barcode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsAuthenticationTakesThePhoneNumberAndThePinThenCompletes() throws Exception {
        AppCompatActivity sms = openSms();
        ViewPager pages = sms.findViewById(R.id.sms_auth_viewpager);
        // Pages go 0 phone number, 1 PIN, 2 completed.
        assertEquals(0, pages.getCurrentItem());
        type(sms, SmsAuthPhoneFragment.class, "090-1234-5678");
        waitFor(() -> pages.getCurrentItem() == 1);
        // A wrong PIN must show the "ErrorPinCodeDialog" fragment and keep page 1; the next PIN
        // then moves to page 2.
        type(sms, SmsAuthPinFragment.class, "000000");
        waitFor(() -> sms.getSupportFragmentManager().findFragmentByTag("ErrorPinCodeDialog") != null);
        type(sms, SmsAuthPinFragment.class, "123456");
        waitFor(() -> pages.getCurrentItem() == 2);
        synchronized (server) {
            assertEquals("AUTHENTICATED", server.point.accounts.get("pointuser1").smsStatus);
        }
        // The first broadcast the application sent must be the completion action.
        assertEquals("rakuten.intent.action.AUTHENTICATION_COMPLETE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void theLastWrongPinLocksTheSmsAuthentication() throws Exception {
        AppCompatActivity sms = openSms();
        type(sms, SmsAuthPhoneFragment.class, "09012345678");
        synchronized (server) {
            // Set after the number is sent and before any PIN, so one attempt is left and the
            // single wrong PIN locks the user.
            server.point.accounts.get("pointuser1").attemptsLeft = 1;
        }
        waitFor(() -> ((ViewPager) sms.findViewById(R.id.sms_auth_viewpager)).getCurrentItem() == 1);
        type(sms, SmsAuthPinFragment.class, "000000");
        // The lock shows in the error container as SmsAuthUserLockedFragment, not on a pager page.
        waitFor(() -> sms.getSupportFragmentManager().findFragmentById(R.id.sms_auth_error_fragment_container) instanceof SmsAuthUserLockedFragment);
    }

    @Test
    public void anExpiredPinSessionGoesBackToThePhoneNumber() throws Exception {
        AppCompatActivity sms = openSms();
        ViewPager pages = sms.findViewById(R.id.sms_auth_viewpager);
        type(sms, SmsAuthPhoneFragment.class, "09012345678");
        waitFor(() -> pages.getCurrentItem() == 1);
        synchronized (server) {
            // The send time is moved back after the PIN was sent, so the next check finds the PIN
            // session expired.
            server.point.accounts.get("pointuser1").pinSentAt = 1;
        }
        type(sms, SmsAuthPinFragment.class, "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sms.getString(R.string.rpcsdk_sms_auth_error_authentication_timeout),
                ((TextView) timeout.findViewById(android.R.id.message)).getText().toString());
        // Confirming the timeout dialog takes the pager back to the phone-number page.
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void settingShowsThePointCardSignInAndLogsOut() throws Exception {
        signIn();
        // A bare AppCompatActivity hosts the settings fragment; commitNow attaches it at once, so
        // its views can be looked up on the next line.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commitNow();
        Button logout = host.findViewById(jp.co.zalvelio.android.app.R.id.setting_button_rakuten_logout);
        assertTrue(logout.isEnabled());

        logout.performClick();
        // The button is disabled straight away on the click, before the asynchronous logout
        // completes.
        assertFalse(logout.isEnabled());
        waitFor(() -> !RPCManager.INSTANCE.isLoggedIn());
        // A new fragment reads the signed-out state afresh, so its button must start disabled.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingFragment()).commitNow();
        assertFalse(host.findViewById(jp.co.zalvelio.android.app.R.id.setting_button_rakuten_logout).isEnabled());
    }

    // ---------------------------------------------------------------- helpers

    /** The SMS screen as the host opens it, with the check's answer for a user who needs it. */
    private AppCompatActivity openSms() throws Exception {
        signIn();
        // The extra carries the check's JSON answer saying authentication is needed, which the
        // screen reads when it starts.
        return (AppCompatActivity) start(new Intent(context, SmsAuthActivity.class)
                .putExtra("checkSmsAuthExtra", "{\"result_status\":\"SUCCESS\",\"auth_status\":\"NEED_AUTHENTICATION\"}"));
    }

    /** Types into a page of the SMS screen and sends. */
    private static void type(AppCompatActivity sms, Class<? extends Fragment> page, String text) {
        // The first attached fragment of the given class gets the text and the send click;
        // requireView throws if that page has no view yet.
        for (Fragment fragment : sms.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                ((EditText) fragment.requireView().findViewById(R.id.sms_auth_input)).setText(text);
                fragment.requireView().findViewById(R.id.sms_auth_send).performClick();
                // The send's work is posted, so the looper is idled before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test, naming the page class, if no fragment of it is attached.
        throw new AssertionError(page);
    }

    private void signIn() throws Exception {
        // Sets tokens straight on the manager, so these tests skip the browser step.
        RPCManager.INSTANCE.setAccessToken("pp-access-0001", "pp-refresh-0001");
    }

    /** The barcode screen of a user who signed in and finished the setup before. */
    private Activity openSignedIn() throws Exception {
        signIn();
        // Terms accepted and init marked complete, so the barcode screen opens without sending the
        // user to the init screen.
        RPCPreferenceUtilsImpl preferences = new RPCPreferenceUtilsImpl(context);
        preferences.setTermsAccepted(true);
        preferences.markInitCompleted();
        // Robolectric sends no connectivity broadcast of its own
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return start(RPCManager.INSTANCE.newBarcodeIntent(context));
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            // The class is taken from the intent's component, so only explicit intents can be
            // started here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, resume and on to being visible, so
            // its views exist when it is returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Recorded before returning, so tearDown reaches every activity a test opened.
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished activity's result to the one that started it. */
    private static void returnResult(Activity from, Activity finished) {
        // The finished activity must have finished itself, or there is no result to pass on.
        assertTrue(finished.isFinishing());
        // Its own intent is given as the request intent, which is how receiveResult finds the
        // request it was started for.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of idling plus a 10 ms sleep, about 20 seconds, before giving up.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so a condition that never became true fails the test here.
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
        // Both schemes, so the browser matches a VIEW intent for either http or https.
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
