package jp.co.valvilio.pointpartner.partnersdk.data.remote;

import jp.co.valvilio.pointpartner.barcode.api.model.OTBNumberInfo;

/**
 * Receives a freshly issued barcode answer, or onError when none could be fetched.
 */
public interface BarcodeNumberListener {

    void onSuccess(OTBNumberInfo barcodeInfo);

    void onError();
}
