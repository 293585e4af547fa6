/*
 * Drives login against the shared ReplacementServer, with MainActivity opening LoginActivity for
 * request 1 as the member tab does. Each test goes from the choice screen to the e-mail form, or
 * into the member card, and checks dialogs, started pages, preferences and the server's session
 * and tokens. The LoginActivity result is then handed back to MainActivity by hand to see which
 * tab it ends on. State that outlives a test is reset before and after each one: the member's
 * session on the server, the ShopifyAPI token and LoginWrapper's static semaphore.
 */
package jp.co.zalvelio.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Semaphore;

import jp.co.zalvelio.android.app.customerapi.ShopifyAPI;
import jp.co.zalvelio.android.app.fragment.LoginFragment;
import jp.co.zalvelio.android.app.task.LoginWrapper;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login: the choice screen, e-mail and password login and its refusals, pages, skip and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Static because the same server instance serves every test in the class; tests read its
     * members and tokens to check what the app sent.
     */
    private static ReplacementServer sServer;
    private MainActivity mMain;
    /**
     * Holds the request MainActivity started, so returnResult can hand the result back under the
     * same intent and request code.
     */
    private ShadowActivity.IntentForResult mRequest;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ReplacementServer.shared();
    }

    /**
     * As in a new process: no session on the site; no web shop token and no login left running by an
     * earlier test (ShopifyAPI and LoginWrapper's lock are static and outlive a test); none left for the next.
     */
    @Before
    @After
    public void noSession() throws Exception {
        // The server object is the lock for its shared maps, so reads and writes here take it as
        // other accesses in these tests do.
        synchronized (sServer) {
            sServer.members.get("taro@example.com").sessionData = null;
        }
        // clearAccessToken is reached through reflection with setAccessible and called on the
        // shared instance, so the next test starts without a web shop token.
        Method clear = ShopifyAPI.class.getDeclaredMethod("clearAccessToken");
        clear.setAccessible(true);
        clear.invoke(ShopifyAPI.shared);
        // Draining and then releasing leaves exactly one permit however many there were; for
        // example, a login left holding it (0 permits) becomes 0, then 1, so the next login is not
        // blocked.
        Field lock = LoginWrapper.class.getDeclaredField("sSemaphore");
        lock.setAccessible(true);
        ((Semaphore) lock.get(null)).drainPermits();
        ((Semaphore) lock.get(null)).release();
    }

    /** Starts the app and opens the login screen as the member card asks for it (request 1). */
    private LoginActivity openLogin(boolean firstLogin) {
        // With the favourite shop marked as registered, start() does not send the app to
        // RegistFavShopActivity first.
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        mMain = AppTestSupport.start();
        mMain.onChange("tab_member");
        LoginActivity.startLoginActivity(mMain, 1, firstLogin);
        // LoginActivity is not started by Robolectric itself; the recorded request is taken and
        // the activity is built from its intent.
        mRequest = shadowOf(mMain).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, mRequest.intent).setup().get();
        // The condition is already true, so this call waits for no particular state.
        AppTestSupport.await(() -> true);
        return login;
    }

    private static LoginFragment openLoginForm(LoginActivity login) {
        login.findViewById(R.id.btn_login).performClick();
        // The choice screen swaps in LoginFragment after the click, so the wait polls the
        // container until it holds one.
        AppTestSupport.await(() -> login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        return (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void enter(LoginActivity login, String address, String password) {
        ((EditText) login.findViewById(R.id.login_edt_address)).setText(address);
        ((EditText) login.findViewById(R.id.login_edt_pwd)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    /** Hands the login screen's result back to MainActivity. */
    private void returnResult(LoginActivity login) {
        assertTrue(login.isFinishing());
        // Passing back the request's own intent lets MainActivity see the result as the answer to
        // request 1.
        shadowOf(mMain).receiveResult(mRequest.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppTestSupport.await(() -> true);
    }

    private static void awaitErrorDialog() {
        // A ProgressDialog is also an AlertDialog, so it is ruled out; otherwise the wait would
        // stop on the login's progress dialog before the error appears.
        AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private String currentTab() {
        return ((TabHost) mMain.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAuthErrorDialog() {
        LoginActivity login = openLogin(true);
        openLoginForm(login);

        enter(login, "taro@example.com", "wrong");
        awaitErrorDialog();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.dialog_error_auth_title), shadowOf(dialog).getTitle().toString());
        assertEquals(login.getString(R.string.dialog_error_auth_message), shadowOf(dialog).getMessage().toString());
        // A refused password must leave the server without a session and leave no stored mail
        // address in the preferences.
        assertNull(sServer.members.get("taro@example.com").sessionData);
        assertTrue(PreferenceUtil.getMailAddress(login).isEmpty());
    }

    @Test
    public void emptyAddressIsCaughtBeforeAnythingIsSent() {
        LoginActivity login = openLogin(true);
        openLoginForm(login);

        // An address of only blanks is refused on the form, so the server is never called and no
        // session appears.
        enter(login, "  ", "pass1234");
        AppTestSupport.await(() -> true);

        String message = login.getString(R.string.login_input_error_address);
        // The input error is shown as a dialog fragment whose tag is the message text itself.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(message));
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(sServer.members.get("taro@example.com").sessionData);
    }

    @Test
    public void laterLoginIsCancelledByBackFromTheChoiceScreen() {
        LoginActivity login = openLogin(false);
        // Opened for a later login, the same button reads as back rather than skip.
        assertEquals(login.getString(R.string.login_btn_back), ((TextView) login.findViewById(R.id.btn_skip)).getText().toString());
        openLoginForm(login);

        // The first back pops the form; the wait for btn_skip makes sure the choice screen is back
        // before the second back leaves with RESULT_CANCELED.
        login.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.await(() -> login.findViewById(R.id.btn_skip) != null);
        login.getOnBackPressedDispatcher().onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        returnResult(login);
        assertEquals("tab_top", currentTab());
    }

    @Test
    public void signUpAndPasswordReminderOpenTheirSitePages() {
        LoginActivity login = openLogin(true);

        login.findViewById(R.id.btn_member_register).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(StoreWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("register", page.getStringExtra("page_id"));

        openLoginForm(login);
        login.findViewById(R.id.login_password_reminder).performClick();
        page = shadowOf(login).getNextStartedActivity();
        assertEquals("recover_password", page.getStringExtra("page_id"));
    }

    @Test
    public void authErrorOnTheMemberCardSendsTheUserToLoginAndBack() {
        // The stored password does not match the server's, so opening the member tab makes the
        // app's own login fail with the auth error.
        PreferenceUtil.setMailAddress(RuntimeEnvironment.getApplication(), "taro@example.com");
        PreferenceUtil.setPassword(RuntimeEnvironment.getApplication(), "changed-elsewhere");
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        mMain = AppTestSupport.start();
        mMain.onChange("tab_member");
        awaitErrorDialog();
        // The member tab sets full screen brightness even when its login fails.
        assertEquals(1f, mMain.getWindow().getAttributes().screenBrightness, 0f);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.dialog_error_auth_message), shadowOf(dialog).getMessage().toString());
        assertFalse(PreferenceUtil.isLogin(mMain));
        // The dialog's positive button starts LoginActivity for result with request 1, checked
        // against the recorded request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> true);
        mRequest = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), mRequest.intent.getComponent().getClassName());
        assertEquals(1, mRequest.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, mRequest.intent).setup().get();
        login.findViewById(R.id.btn_skip).performClick();
        returnResult(login);
        assertEquals("tab_top", currentTab());
    }

    @Test
    public void logoutClearsTheAccountAndTheWebShopSession() {
        PreferenceUtil.setMailAddress(RuntimeEnvironment.getApplication(), "taro@example.com");
        PreferenceUtil.setPassword(RuntimeEnvironment.getApplication(), "pass1234");
        PreferenceUtil.setSessionData(RuntimeEnvironment.getApplication(), "session");
        boolean[] loggedIn = new boolean[1];
        // The login is made through ShopifyAPI directly so the server holds a token for this
        // member before the app starts.
        ShopifyAPI.shared.login("taro@example.com", "pass1234", (id, status) -> loggedIn[0] = status == ShopifyAPI.Status.NO_ERROR);
        AppTestSupport.await(() -> loggedIn[0]);
        // The token count after that login is the baseline; logout should take it down by exactly
        // one.
        int before = webShopTokens();

        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        mMain = AppTestSupport.start();
        mMain.findViewById(R.id.setting).performClick();
        AppTestSupport.await(() -> mMain.findViewById(R.id.buttonLogout) != null);
        mMain.findViewById(R.id.buttonLogout).performClick();
        // Waits until the server has dropped one token, which shows that logout reached the web
        // shop and not only the local preferences.
        AppTestSupport.await(() -> webShopTokens() == before - 1);

        assertFalse(PreferenceUtil.isLogin(mMain));
        assertEquals("", PreferenceUtil.getSessionData(mMain));
        assertEquals(View.GONE, mMain.findViewById(R.id.buttonLogout).getVisibility());
    }

    @Test
    public void memberCardShowsTheStoredNumberWithItsBarcodeAndOpensItsPages() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setMemberCardId(app, "2900000010017");
        PreferenceUtil.setRegisteredFavoriteShop(app, true);
        mMain = AppTestSupport.start();
        mMain.onChange("tab_member");
        AppTestSupport.await(() -> mMain.findViewById(R.id.text_membership_number) != null);

        TextView number = mMain.findViewById(R.id.text_membership_number);
        assertEquals("2900000010017", number.getText().toString());
        // The barcode image is checked only for having a drawable, not for its content.
        assertNotNull(((ImageView) mMain.findViewById(R.id.memnbership_img_barcode)).getDrawable());
        assertEquals(1f, mMain.getWindow().getAttributes().screenBrightness, 0f);
        number.performClick();
        // Clicking the number copies it to the clipboard and shows a toast, both checked here.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2900000010017", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(mMain.getString(R.string.toast_copy_member_id), ShadowToast.getTextOfLatestToast());

        mMain.findViewById(R.id.btn_change_member_info).performClick();
        assertEquals("mypage", shadowOf(mMain).getNextStartedActivity().getStringExtra("page_id"));
        mMain.findViewById(R.id.point_history).performClick();
        assertEquals("point_history", shadowOf(mMain).getNextStartedActivity().getStringExtra("page_id"));

        // Leaving the member tab lowers the brightness below 1 again.
        mMain.onChange("tab_top");
        AppTestSupport.await(() -> true);
        assertTrue(mMain.getWindow().getAttributes().screenBrightness < 1f);
    }

    /** The web shop's customer access tokens the server holds. */
    private static int webShopTokens() {
        try {
            // The server's token map is read through reflection and setAccessible; its size is the
            // number of tokens held.
            Field tokens = ReplacementServer.class.getDeclaredField("mAccessTokens");
            tokens.setAccessible(true);
            synchronized (sServer) {
                // Read under the server's lock so the size is not taken while a request is
                // changing the map.
                return ((Map<?, ?>) tokens.get(sServer)).size();
            }
        } catch (ReflectiveOperationException e) {
            // The checked reflection exception is wrapped so this helper declares none.
            throw new IllegalStateException(e);
        }
    }
}
