/*
 * Holds the barcode screen's state and turns repository results and beginner-limit JSON into
 * values the UI can observe. Barcode info is exposed as a StateFlow, while banners, API status,
 * error code and tap step are LiveData backed by internal mutable holders that helper classes in
 * this package also write to. handleErrorResponse routes a failed BarcodeNumberInfoResponse by
 * HTTP code: 401 hands off to LoadBarcodeData, and any other code reloads info from
 * barcodeRepository and publishes a CompatError. postLevelInfo fills banner fields with defaults,
 * serializes them with Gson and parses them back into Level1 or Level2 before posting.
 */
package jp.co.valvilio.point.view.barcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import jp.co.valvilio.point.data.repository.BarcodeRepositoryImpl
import jp.co.valvilio.point.data.repository.BeginnerLimitRepositoryImpl
import jp.co.valvilio.point.data.repository.CompatibilityRepositoryImpl
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfo
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfoResponse
import jp.co.valvilio.point.model.beginnerlimit.Level1
import jp.co.valvilio.point.model.beginnerlimit.Level2
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import org.json.JSONObject

class BarcodeViewModel(
    internal val barcodeRepository: BarcodeRepositoryImpl,
    internal val compatibilityRepository: CompatibilityRepositoryImpl,
    internal val beginnerLimitRepository: BeginnerLimitRepositoryImpl,
    internal val keystoreManager: TokenCipher,
) : ViewModel() {

    companion object {
        /**
         * The Z pattern reads an offset written without a colon, such as +0900, which is why
         * parseTimestamp rewrites the offset first; this single instance is shared by every
         * caller.
         */
        private val UTC_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        // コロン削除
        private fun removeColons(match: MatchResult): String {
            return match.value.replace(":", "")
        }

        private fun isBlankText(text: String?): Boolean {
            // Null counts as blank, and zero-width spaces (U+200B) are removed before the check,
            // so text made only of those and whitespace is blank too.
            return text?.replace("\u200B", "")?.isBlank() ?: true
        }
        /**
         * Returns epoch milliseconds, or 0 for blank input, a null parse result or any exception,
         * so callers cannot tell a failure from a real zero.
         */
        fun parseTimestamp(dateString: String): Long {
            if (dateString.isBlank()) return 0
            return try {
                // "+09:00" みたいな "コロンあり" を "コロンなし" に整形
                val formatted = dateString.replace(Regex("(\\+|\\-)\\d{2}:(\\d{2})$"), ::removeColons)
                UTC_DATE_FORMAT.parse(formatted)?.time ?: 0
            } catch (e: Exception) {
                0
            }
        }

        /**
         * Returns Gson JSON for a Level1 banner when level is Level1's class; any other class
         * yields a Level2 banner without primary fields.
         */
        private fun buildBeginnerLimitJson(
            jsonObject: JSONObject?,
            level: Class<*>,
        ): String {
            // default
            val defaultMsg = "使えるポイントに一部制限があります"
            val defaultPrimaryTitle = "ポイント利用について"
            val defaultSecondaryTitle = "ポイント利用について"
            val defaultPrimaryBody =
                "登録から一定期間、お支払い時にご利用いただけるポイント数に制限があります"
            val defaultSecondaryBody =
                "登録から一定期間、お支払い時にご利用いただけるポイント数に制限があります"
            val defaultHelpLinkPc =
                "https://faq.service.example/detail/000032148"

            var msg: String? = defaultMsg
            var primaryTitle: String? = defaultPrimaryTitle
            var secondaryTitle: String? = defaultSecondaryTitle
            var primaryBody: String? = defaultPrimaryBody
            var secondaryBody: String? = defaultSecondaryBody

            when (jsonObject) {
                // With no JSON every field keeps its default, and the Level1 branch reassigns the
                // same default texts, so both levels get the same default content.
                null -> {
                    msg = defaultMsg
                    if (level == Level1::class.java) {
                        primaryTitle = defaultPrimaryTitle
                        secondaryTitle = defaultPrimaryTitle
                        primaryBody = defaultPrimaryBody
                        secondaryBody = defaultPrimaryBody
                    }
                }
                else -> {
                    // A missing key, a JSON null or blank text all fall back to the default
                    // message.
                    msg = if (jsonObject.has("msg") &&
                        !jsonObject.isNull("msg")
                    ) {
                        jsonObject.getString("msg")
                    } else {
                        null
                    }
                    if (msg.isNullOrBlank()) {
                        msg = defaultMsg
                    }
                    primaryTitle = if (jsonObject.has("primary_title") &&
                        !jsonObject.isNull("primary_title")
                    ) {
                        jsonObject.getString("primary_title")
                    } else {
                        null
                    }
                    primaryBody = if (jsonObject.has("primary_body") &&
                        !jsonObject.isNull("primary_body")
                    ) {
                        jsonObject.getString("primary_body")
                    } else {
                        null
                    }
                    // タイトルか本文が空ならどちらもnullにする
                    if (isBlankText(primaryTitle) || isBlankText(primaryTitle?.trim()) ||
                        isBlankText(primaryBody) || isBlankText(primaryBody?.trim())
                    ) {
                        // The primary pair is cleared together, so a Level1 banner has both or
                        // neither, and unlike the secondary pair no default is put in their place.
                        primaryTitle = null
                        primaryBody = null
                    }
                    secondaryTitle = if (jsonObject.has("secondary_title") &&
                        !jsonObject.isNull("secondary_title")
                    ) {
                        jsonObject.getString("secondary_title")
                    } else {
                        null
                    }
                    secondaryBody = if (jsonObject.has("secondary_body") &&
                        !jsonObject.isNull("secondary_body")
                    ) {
                        jsonObject.getString("secondary_body")
                    } else {
                        null
                    }
                    // Either secondary field being missing or blank replaces both with defaults;
                    // isNullOrBlank here does not strip zero-width spaces, unlike the primary
                    // check.
                    if (secondaryTitle.isNullOrBlank() || secondaryBody.isNullOrBlank()) {
                        secondaryTitle = defaultSecondaryTitle
                        secondaryBody = defaultSecondaryBody
                    }
                }
            }

            // detailsUrl is the same constant for both levels, and beginnerLimitLevel tags the
            // serialized object with its level string.
            return if (level == Level1::class.java) {
                Gson().toJson(
                    Level1(
                        msg = msg,
                        primaryTitle = primaryTitle,
                        primaryBody = primaryBody,
                        secondaryTitle = secondaryTitle,
                        secondaryBody = secondaryBody,
                        detailsUrl = defaultHelpLinkPc,
                        beginnerLimitLevel = "level_1",
                    ),
                )
            } else {
                Gson().toJson(
                    Level2(
                        msg = msg,
                        secondaryTitle = secondaryTitle,
                        secondaryBody = secondaryBody,
                        detailsUrl = defaultHelpLinkPc,
                        beginnerLimitLevel = "level_2",
                    ),
                )
            }
        }
    }

    /**
     * Stays null until barcode info is assigned, either here in the error path or by helper
     * classes.
     */
    internal val mutableInfo = MutableStateFlow<BarcodeNumberInfo?>(null)
    val info: StateFlow<BarcodeNumberInfo?> = mutableInfo

    /**
     * Fires when a valid cached barcode is used without a fetch, while auto-renew is on and its
     * renewAfter is still in the future.
     */
    internal val mutableBarcodeInfo = MutableLiveData<Unit>()
    /**
     * Carries no data; observers react only to each new emission.
     */
    val completionEvent: LiveData<Unit> = mutableBarcodeInfo

    // レベル1バナー格納
    internal val mutableLevel1 = MutableLiveData<Level1?>()
    val level1: LiveData<Level1?> = mutableLevel1

    // レベル2バナー格納
    private val _level2Info = MutableLiveData<Level2>()
    val level2: LiveData<Level2> = _level2Info

    // Error
    internal val mutableResult = MutableLiveData<ApiStatus>()
    val apiState: LiveData<ApiStatus> = mutableResult

    /**
     * Starts at 1. Every change must also be pushed to mutableTapCount so observers see the same
     * count.
     */
    internal var tapCount = 1
    internal val stepTwo = 2
    internal val stepThree = 3
    internal val mutableTapCount = MutableLiveData(1)
    val status: LiveData<Int> = mutableTapCount

    /**
     * Starts at 1 rather than null, and is replaced by the HTTP code in the non-401 branches of
     * handleErrorResponse.
     */
    private val _errorCode = MutableLiveData<Int?>(1)
    val errorCode: LiveData<Int?> = _errorCode

    internal suspend fun handleErrorResponse(
        response: BarcodeNumberInfoResponse,
        tokenManager: TokenManager,
    ) {
        // LiveData.value assignments below must run on the main thread.
        when (response.httpErrorCode) {
            401 -> {
                // The 401 branch only launches LoadBarcodeData in viewModelScope without waiting,
                // and leaves info, errorCode and apiState unchanged.
                viewModelScope.launch { LoadBarcodeData(this@BarcodeViewModel, tokenManager)() }
            }
            400 -> {
                mutableInfo.value = barcodeRepository.getBarcodeInfo(keystoreManager)
                _errorCode.value = response.httpErrorCode
                // Only a 400 passes the response into CompatError; other codes pass null.
                mutableResult.value = CompatError("Error", response)
            }
            else -> {
                mutableInfo.value = barcodeRepository.getBarcodeInfo(keystoreManager)
                _errorCode.value = response.httpErrorCode
                mutableResult.value = CompatError("Error", null)
            }
        }
    }

    /**
     * Any level string other than "level_1" is treated as level 2; the JSON round trip through
     * buildBeginnerLimitJson produces a new Level1 or Level2 instance.
     */
    internal fun postLevelInfo(level: String, jsonObject: JSONObject?) {
        if (level == "level_1") {
            val level1 =
                buildBeginnerLimitJson(jsonObject, Level1::class.java).let {
                    Gson().fromJson(it, Level1::class.java)
                }
            mutableLevel1.value = level1
        } else {
            val level2 =
                buildBeginnerLimitJson(jsonObject, Level2::class.java).let {
                    Gson().fromJson(it, Level2::class.java)
                }
            _level2Info.value = level2
        }
    }

    fun refresh() {
        // Returns at once; the delete runs in viewModelScope and is cancelled if the ViewModel is
        // cleared.
        viewModelScope.launch { BarcodeInfoDeleter(this@BarcodeViewModel).delete() }
    }
}
