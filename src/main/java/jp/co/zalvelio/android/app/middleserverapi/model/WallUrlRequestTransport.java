/*
 * Gson request body with a single field, serialized as encryptedMemberId.
 */
package jp.co.zalvelio.android.app.middleserverapi.model;

import com.google.gson.annotations.SerializedName;

public class WallUrlRequestTransport {

	@SerializedName("encryptedMemberId")
	public String encryptedMemberId;

}
