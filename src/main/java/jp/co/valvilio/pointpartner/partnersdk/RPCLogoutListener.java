package jp.co.valvilio.pointpartner.partnersdk;

/**
 * Informed on the main thread once the stored tokens are deleted, or when deleting them failed.
 */
public interface RPCLogoutListener {

    void onLoggedOut();

    void onError();
}
