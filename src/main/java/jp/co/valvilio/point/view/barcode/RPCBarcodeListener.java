package jp.co.valvilio.point.view.barcode;

/**
 * Receives the current barcode number, or onError when none could be fetched.
 */
public interface RPCBarcodeListener {

    void onSuccess(String barcodeNumber);

    void onError();
}
