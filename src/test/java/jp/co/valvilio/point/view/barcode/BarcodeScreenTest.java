package jp.co.valvilio.point.view.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.valvilio.point.security.AndroidKeyStoreTestProvider;
import jp.co.valvilio.pointpartner.partnersdk.RPCManager;
import jp.co.valvilio.pointpartner.partnersdk.init.RPCInitActivity;
import jp.co.valvilio.pointpartner.partnersdk.userguide.RPCUserGuideActivity;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScreenTest {

    @Test
    @SuppressWarnings("unchecked")
    public void barcodeIntentStartsSignInWhenSignedOut() throws Exception {
        System.setProperty("point.gateway.url", "http://127.0.0.1:9");
        AndroidKeyStoreTestProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        RPCManager.INSTANCE = new RPCManager();
        RPCManager.initialize(context).barcodeClient("barcode-id", "barcode-secret").appClient("partner_app").apply();

        Intent barcodeIntent = RPCManager.INSTANCE.newBarcodeIntent(context);
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(barcodeIntent.getComponent().getClassName());
        Activity barcode = Robolectric.buildActivity(screen, barcodeIntent).setup().get();

        Intent init = shadowOf(barcode).getNextStartedActivityForResult().intent;
        assertEquals(RPCInitActivity.class.getName(), init.getComponent().getClassName());

        RPCInitActivity signIn = Robolectric.buildActivity(RPCInitActivity.class, init).setup().get();
        Intent guide = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals(RPCUserGuideActivity.class.getName(), guide.getComponent().getClassName());
    }
}
