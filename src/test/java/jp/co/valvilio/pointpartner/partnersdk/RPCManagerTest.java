/*
 * Tests RPCManager's one-time setup, its login state as it follows stored tokens, and logout.
 * Before each test, setUp installs a test keystore provider and puts a bare RPCManager into the
 * static INSTANCE, so every test starts uninitialized. The initialize helper then runs the builder
 * chain. The tests read state back through AppDatabase's token DAO and RPCPreferenceUtilsImpl, not
 * only through the manager itself.
 */
package jp.co.valvilio.pointpartner.partnersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.valvilio.point.data.repository.database.AppDatabase;
import jp.co.valvilio.point.security.AndroidKeyStoreTestProvider;
import jp.co.valvilio.point.util.AuthConfig;

@RunWith(RobolectricTestRunner.class)
public class RPCManagerTest {

    private Context context;

    @Before
    public void setUp() {
        // Installed before any token is written, because the stored-token check in
        // loggedInOnlyWithStoredTokens expects the database value not to contain the plain token.
        AndroidKeyStoreTestProvider.install();
        context = RuntimeEnvironment.getApplication();
        // A bare instance in INSTANCE rejects calls with IllegalStateException until initialize
        // runs, as the first assertion of initializeInstallsTheManagerOnce shows.
        RPCManager.INSTANCE = new RPCManager();
    }

    private RPCManager initialize() {
        return RPCManager.initialize(context).barcodeClient("barcode-id", "barcode-secret").appClient("partner_app.android").apply();
    }

    @Test
    public void initializeInstallsTheManagerOnce() {
        assertThrows(IllegalStateException.class, () -> RPCManager.INSTANCE.isLoggedIn());
        RPCManager manager = initialize();
        assertSame(manager, RPCManager.INSTANCE);
        assertFalse(manager.isStaging());
        assertEquals("com.example.partnersdk.partner.app://localhost/oauth-callback", AuthConfig.redirectUri());
        // A second initialize on an already set-up INSTANCE throws, so the manager is installed
        // only once.
        assertThrows(IllegalStateException.class, this::initialize);
    }

    @Test
    public void loggedInOnlyWithStoredTokens() throws Exception {
        RPCManager manager = initialize();
        assertFalse(manager.isLoggedIn());
        assertThrows(RPCNotLoggedInException.class, () -> manager.getPointInformation(null));

        manager.setAccessToken("access-1", "refresh-1");

        assertTrue(manager.isLoggedIn());
        assertEquals("access-1", manager.getAccessToken());
        // The database copy of the access token is checked to differ from the plain value the
        // manager hands back.
        String stored = AppDatabase.Companion.getInstance(context).tokenServiceDao().getToken().getAccessToken();
        assertFalse(stored.contains("access-1"));
    }

    @Test
    public void logoutClearsTokensAndLoginState() throws Exception {
        RPCManager manager = initialize();
        manager.setAccessToken("access-2", "refresh-2");
        AtomicBoolean loggedOut = new AtomicBoolean();

        manager.logout(new RPCLogoutListener() {
            @Override
            public void onLoggedOut() {
                loggedOut.set(true);
            }

            @Override
            public void onError() {
            }
        });
        // Logout reports through the listener after asynchronous work, so this polls: it idles the
        // main looper and sleeps 10 ms per round, for at most 500 rounds (about 5 s of sleep),
        // until onLoggedOut has run.
        for (int i = 0; i < 500 && !loggedOut.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(loggedOut.get());
        // Logout must clear three places: the partner login flag in preferences, the token row,
        // and the manager's own state.
        assertFalse(new RPCPreferenceUtilsImpl(context).isPartnerLoggedIn());
        assertNull(AppDatabase.Companion.getInstance(context).tokenServiceDao().getToken());
        assertFalse(manager.isLoggedIn());
    }
}
