/*
 * Validated wall-URL result decoded from a response body, holding the body's status code, error
 * message and a Data part with either the wall URL or an error code. fromNetworkResponse decodes
 * the bytes as UTF-8, maps them with Gson onto WallUrlResponseTransport and lets toEntity check
 * the required fields. A body that fails the checks or is malformed JSON surfaces as a ParseError.
 */
package jp.co.zalvelio.android.app.middleserverapi.model;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

import jp.co.zalvelio.android.app.utils.LogUtil;

public class WallUrlResponse {
	private static final String TAG = WallUrlResponse.class.getSimpleName();

	public static WallUrlResponse fromNetworkResponse(final NetworkResponse response) throws VolleyError {
		try {
			String json = new String(response.data, StandardCharsets.UTF_8);
			LogUtil.d(TAG, "[WallUrlResponse] res:" + json);
			Gson gson = new Gson();
			WallUrlResponseTransport parsed = gson.fromJson(json, WallUrlResponseTransport.class);
			WallUrlResponse wallUrlResponse = parsed.toEntity();
			// toEntity returns null when required fields are missing; the resulting ParseError
			// carries the network response, unlike the JsonSyntaxException case below.
			if (wallUrlResponse == null) {
				throw new ParseError(response);
			}
			return wallUrlResponse;
		} catch (final JsonSyntaxException e) {
			throw new ParseError(e);
		}
	}

	public static class Data {

		public final String wallUrl;

		public final Integer errorCode;

		public Data(final String wallUrl, final Integer errorCode) {
			this.wallUrl = wallUrl;
			this.errorCode = errorCode;
		}

		@Override
		public String toString() {
			return "Data{" +
				"wallUrl='" + wallUrl + '\'' +
				", errorCode=" + errorCode +
				'}';
		}

	}

	/**
	 * The status code from the JSON body, which can differ from the HTTP status.
	 */
	public final int statusCode;

	public final String errorMessage;

	public final Data data;

	public WallUrlResponse(final int statusCode, final String errorMessage, final Data data) {
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
		this.data = data;
	}

	@Override
	public String toString() {
		return "WallUrlResponse{" +
				"statusCode=" + statusCode +
				", errorMessage='" + errorMessage + '\'' +
				", data=" + data +
				'}';
	}

}
