/*
 * Declares mail-magazine requests in two forms: a Flow of MailMagazineErrorResponse built from a
 * string, and a Context-based call whose outcome goes to Volley success or error listeners.
 */
package jp.co.valvilio.point.data.repository;

import android.content.Context;

import com.android.volley.Response;

import jp.co.valvilio.point.model.mailmagazine.MailMagazineErrorResponse;
import jp.co.valvilio.pointpartner.barcode.api.model.MailMagazineResponse;

import kotlinx.coroutines.flow.Flow;

public interface MailMagazineRepository {

    Flow<MailMagazineErrorResponse> mailMagazineRequest(String value);

    void mailMagazineRequestWithOutCache(Context context, Response.Listener<MailMagazineResponse> listener, Response.ErrorListener errorListener);
}
