/*
 * Gson mapping of the wall-URL response body whose toEntity enforces the fields each outcome
 * needs. statusCode and data are always required. A status of 200 also needs wallUrl, and any
 * other status needs both errorMessage and data.errorCode. For example, status 400 with errorCode
 * 3 but no errorMessage yields null, which the caller turns into a ParseError.
 */
package jp.co.zalvelio.android.app.middleserverapi.model;

import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

public class WallUrlResponseTransport {

	@SerializedName("statusCode")
	public Integer statusCode;

	@SerializedName("errorMessage")
	public String errorMessage;

	@SerializedName("data")
	public Data data;

	public WallUrlResponse toEntity() {
		if (statusCode == null || data == null) {
			return null;
		}
		if (statusCode == HttpURLConnection.HTTP_OK) {
			if (data.wallUrl == null) {
				return null;
			}
		} else if (errorMessage == null || data.errorCode == null) {
			return null;
		}
		return new WallUrlResponse(statusCode, errorMessage, new WallUrlResponse.Data(data.wallUrl, data.errorCode));
	}

	public static class Data {

		@SerializedName("wallUrl")
		public String wallUrl;

		@SerializedName("errorCode")
		public Integer errorCode;

	}

}
