/*
 * Declares the barcode operations a repository must provide, in three call styles: Kotlin suspend
 * functions (the methods taking a Continuation and returning Object), Volley callbacks, and plain
 * synchronous calls. Most lookups take a TokenCipher, and the callback request can be stopped
 * through cancelBarcodeRequest.
 */
package jp.co.valvilio.point.data.repository;

import com.android.volley.Response;

import jp.co.valvilio.point.model.barcode.BarcodeNumberInfo;
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfoResponse;
import jp.co.valvilio.point.security.TokenCipher;
import jp.co.valvilio.point.util.TokenManager;
import jp.co.valvilio.pointpartner.barcode.api.model.OTBNumberInfo;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface BarcodeRepository {

    /**
     * Seen from Java, a suspend function returns either the BarcodeNumberInfo or the coroutine
     * suspension marker, so the Object cannot be cast blindly.
     */
    Object getBarcodeInfo(TokenCipher tokenCipher, Continuation<? super BarcodeNumberInfo> continuation);

    void getBarcodeNumberFromDB(TokenCipher tokenCipher);

    BarcodeNumberInfo getBarcodeNumberFromRepository();

    Object getBarcodeNumberInfo(TokenCipher tokenCipher, String value, boolean flag, Continuation<? super BarcodeNumberInfoResponse> continuation);

    /**
     * The result arrives through the Volley listener or the error listener, not as a return value.
     */
    void getBarcodeNumberWithOutCache(TokenManager tokenManager, TokenCipher tokenCipher, Response.Listener<OTBNumberInfo> listener, Response.ErrorListener errorListener);

    void cancelBarcodeRequest();

    Object deleteBarcodeInfo(Continuation<? super Unit> continuation);
}
