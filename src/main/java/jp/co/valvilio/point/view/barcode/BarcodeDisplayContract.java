package jp.co.valvilio.point.view.barcode;

/**
 * Host of the barcode screen's fragments: it can send the user back to sign-in.
 */
public interface BarcodeDisplayContract {
    void showInitScreen();
}
