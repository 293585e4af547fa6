package jp.co.valvilio.pointpartner.partnersdk;

/**
 * Thrown when a call needs a signed-in user and none is signed in.
 */
public class RPCNotLoggedInException extends Exception {

    public RPCNotLoggedInException() {
        super("User is not logged in");
    }
}
