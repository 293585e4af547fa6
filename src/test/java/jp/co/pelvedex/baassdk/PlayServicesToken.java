package jp.co.pelvedex.baassdk;

/**
 * For app-level runs under Robolectric: the FCM token that Play services (absent here) would hand the SDK,
 * stored as the SDK stores a delivered token; the next init sends it and the device registers.
 */
public final class PlayServicesToken {

    private PlayServicesToken() {
    }

    public static void deliver(NswBaaSManager manager) {
        BaaSTestSupport.storeFcmToken(manager, "token-" + System.nanoTime());
    }
}
