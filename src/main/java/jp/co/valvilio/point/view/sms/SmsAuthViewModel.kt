/*
 * Holds the SMS-authentication screen's state as LiveData signals and turns SmsAuthDto responses
 * into them. startAuthentication launches CheckSmsAuthTask in viewModelScope. collectSmsAuth
 * passes each token emission from a TokenManager to CheckSmsAuthCollector, along with the caller's
 * flow factory and result handler. handleStatusResponse maps resultStatus, authStatus and lockType
 * to signals, tagging Int signals with the caller's distance. handleVerifyResponse and
 * handleTokenResponse instead build a SUCCESS DTO whose authStatus reflects a null, maintenance or
 * HTTP-error response, tagged with the fixed codes 2 and 3. The handlers write through value, so
 * they must be called on the main thread.
 */
package jp.co.valvilio.point.view.sms

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.point.data.repository.SmsAuthRepositoryImpl
import jp.co.valvilio.point.data.repository.TokenDataRepositoryImpl
import jp.co.valvilio.point.model.smsauth.SmsAuthData
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.pointpartner.partnersdk.RPCManager
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SmsAuthViewModel (
    val repository: SmsAuthRepositoryImpl
) : ViewModel() {
    private val _loading = MutableLiveData<SmsAuthDto?>()
    internal val loading: MutableLiveData<SmsAuthDto?> get() = _loading

    private val _sending = MutableLiveData<SmsAuthDto?>()
    internal val sending: MutableLiveData<SmsAuthDto?> get() = _sending

    private val _retrying = MutableLiveData<Int>()
    val retrying: MutableLiveData<Int> get() = _retrying

    private val _pending = MutableLiveData<SmsAuthDto?>()
    internal val pending: MutableLiveData<SmsAuthDto?> get() = _pending

    private val _smsSent = MutableLiveData<SmsAuthDto?>()
    internal val smsSent: MutableLiveData<SmsAuthDto?> get() = _smsSent

    private val _tokenState = MutableLiveData<Int>()
    val tokenState: MutableLiveData<Int> get() = _tokenState

    private val _dialog = MutableLiveData<SmsAuthDto?>()
    internal val dialog: MutableLiveData<SmsAuthDto?> get() = _dialog

    private val _success = MutableLiveData<SmsAuthDto?>()
    internal val success: MutableLiveData<SmsAuthDto?> get() = _success

    private val _complete = MutableLiveData<Int>()
    val complete: MutableLiveData<Int> get() = _complete

    /**
     * Each Boolean signal this class sets is set to true and never back to false here; LiveData
     * still notifies observers on every set, even of an equal value, so a repeated response fires
     * again.
     */
    private val _authenticated = MutableLiveData<Boolean>()
    val authenticated: LiveData<Boolean> get() = _authenticated

    private val _authNotNeeded = MutableLiveData<Boolean>()
    val authNotNeeded: LiveData<Boolean> get() = _authNotNeeded

    private val _locked = MutableLiveData<Boolean>()
    val locked: LiveData<Boolean> get() = _locked

    private val _needAuthentication = MutableLiveData<Boolean>()
    val needAuthentication: LiveData<Boolean> get() = _needAuthentication

    private val _needVerification = MutableLiveData<Boolean>()
    val needVerification: LiveData<Boolean> get() = _needVerification

    private val _auditLocked = MutableLiveData<Boolean>()
    val auditLocked: LiveData<Boolean> get() = _auditLocked

    private val _smsLocked = MutableLiveData<Boolean>()
    val smsLocked: LiveData<Boolean> get() = _smsLocked

    /**
     * Holds the response DTO itself after handleStatusResponse, or the built SUCCESS DTO after the
     * other two handlers; an early return on a null DTO or blank resultStatus leaves the previous
     * value in place.
     */
    private val _resetStatus = MutableLiveData<SmsAuthDto?>()
    internal val resetStatus: LiveData<SmsAuthDto?> get() = _resetStatus

    /**
     * Set alongside resetStatus: the distance from handleStatusResponse, or the fixed 2 and 3 from
     * handleVerifyResponse and handleTokenResponse.
     */
    private val _resultCode = MutableLiveData<Int>()
    val code: LiveData<Int> get() = _resultCode

    /** The phone number entered (empty when invalid); each value is submitted. */
    val phoneNumberInput = MutableLiveData<String>()
    /**
     * Returns the phoneNumberInput object itself under this name, so it emits the same values;
     * session does the same for pinCodeInput.
     */
    val expired: LiveData<String> get() = phoneNumberInput

    /** The PIN entered (empty when invalid); each value is submitted. */
    val pinCodeInput = MutableLiveData<String>()
    val session: LiveData<String> get() = pinCodeInput

    private val _networkError = MutableLiveData<Boolean>()
    val networkError: MutableLiveData<Boolean> get() = _networkError

    private val _authenticatedByPin = MutableLiveData<Boolean>()
    val authenticatedAfterPhone: LiveData<Boolean> get() = _authenticatedByPin

    private val _needAuthenticationLimited = MutableLiveData<Boolean>()
    val needAuthenticationLimited: LiveData<Boolean> get() = _needAuthenticationLimited

    private val _authOff = MutableLiveData<Int>()
    val authOff: LiveData<Int> get() = _authOff

    private val _invalidPhoneNumber = MutableLiveData<Boolean>()
    val invalidPhoneNumber: LiveData<Boolean> get() = _invalidPhoneNumber

    private val _wrongCode = MutableLiveData<Boolean>()
    val wrongCode: LiveData<Boolean> get() = _wrongCode

    private val _requestOngoing = MutableLiveData<Int>()
    val requestOngoing: LiveData<Int> get() = _requestOngoing

    private val _maintenance = MutableLiveData<Int>()
    val maintenance: LiveData<Int> get() = _maintenance

    private val _unknownError = MutableLiveData<Int>()
    val unknownError: LiveData<Int> get() = _unknownError

    private val _businessError = MutableLiveData<Int>()
    val businessError: LiveData<Int> get() = _businessError

    private val _errorStatus = MutableLiveData<Int>()
    val errorStatus: LiveData<Int> get() = _errorStatus

    var stepState: Int = 1

    /**
     * Suspends until the token flow from observeTokens completes; each emission gets a new
     * CheckSmsAuthCollector built from this view model and the given arguments, with flowFactory
     * and resultHandler passed on unchanged.
     */
    internal suspend fun collectSmsAuth(
        context: Context,
        appId: String,
        distance: Int,
        appKey: String,
        ppDeviceId: String,
        flowFactory: (String, String, Int, String, String) -> Flow<SmsAuthData?>,
        resultHandler: (SmsAuthDto?) -> Unit) {

        // A fresh repository and TokenManager are made on every call; none are kept in the view
        // model.
        val tokenDataRepository = TokenDataRepositoryImpl()
        val tokenManager = TokenManager(context, TokenCipher(context), tokenDataRepository)

        // collectLatest cancels the previous collector run when a newer token arrives, so a slow
        // check for an older token does not finish.
        tokenManager.observeTokens()
            .collectLatest { CheckSmsAuthCollector(this, appId, distance, appKey, ppDeviceId, flowFactory, resultHandler)(it) }
    }

    fun startAuthentication(
        context: Context,
        appId: String,
        distance: Int,
        appKey: String,
        ppDeviceId: String,
        ) {
        // viewModelScope cancels this run when the view model is cleared; repeated calls run side
        // by side, as nothing here cancels an earlier job.
        viewModelScope.launch {
            CheckSmsAuthTask(
                this@SmsAuthViewModel,
                context,
                appId, distance, appKey, ppDeviceId
            )()
        }
    }
    /**
     * Never reads authStatus from the input: the built DTO always has resultStatus SUCCESS and an
     * authStatus of SYSTEM_ERROR, RPSDKAUTHERROR_INVALID_TOKEN or null, and code 2 then goes to
     * maintenance or errorStatus and to resultCode.
     */
    internal fun handleVerifyResponse(
        smsAuthDto: SmsAuthDto?
    ) {
        val verifyData = SmsAuthDto().apply {
            resultStatus = "SUCCESS"
            authStatus = when {
                // Example: resultStatus BUSINESS_ERROR with httpErrorCode 503 gives SYSTEM_ERROR;
                // the same with 401 gives RPSDKAUTHERROR_INVALID_TOKEN; with 400 it gives null.
                smsAuthDto == null || smsAuthDto.resultStatus == "MAINTENANCE" || smsAuthDto.httpErrorCode == 503 -> {
                    "SYSTEM_ERROR"
                }

                smsAuthDto?.httpErrorCode == 401 -> {
                    "RPSDKAUTHERROR_INVALID_TOKEN"
                }
                else -> null
            }
        }
        // Only resultStatus decides this, not the HTTP code: a 503 response with another
        // resultStatus, or a null DTO, sets errorStatus to 2.
        if (smsAuthDto?.resultStatus == "MAINTENANCE") {
            _maintenance.value = 2
        } else {
            _errorStatus.value = 2
        }
        // These follow the error signal, and setValue notifies active observers at once, so
        // maintenance or errorStatus observers run before resetStatus and code hold the new
        // values.
        _resetStatus.value = verifyData
        _resultCode.value = 2
    }
    /**
     * Maps a status response to signals for the caller's distance; a SUCCESS response can set two
     * signals, such as authenticated plus one chosen by authStatus and distance.
     */
    internal fun handleStatusResponse(
        smsAuthDto: SmsAuthDto?,
        distance: Int
    ) {
        val resultStatus = smsAuthDto?.resultStatus
        val authStatus = smsAuthDto?.authStatus

        // Returns before resetStatus and code are touched, so only unknownError changes; for
        // example, a DTO with a blank resultStatus at distance 2 sets unknownError to 2.
        if (smsAuthDto == null || resultStatus.isNullOrBlank()) {
            _unknownError.value = distance
            return
        }

        _resetStatus.value = smsAuthDto
        _resultCode.value = distance

        when (resultStatus) {
            "SUCCESS" -> {
                // Unlike the blank-resultStatus case above, resetStatus and code are already
                // updated when this returns.
                if (authStatus.isNullOrBlank()) {
                    _unknownError.value = distance
                    return
                }

                when (authStatus) {
                    "VERIFIED", "AUTHENTICATED" -> {
                        _authenticated.value = true

                        // Example: AUTHENTICATED at distance 2 sets authenticated and
                        // authenticatedAfterPhone; at distance 5 it sets authenticated and
                        // unknownError to 5.
                        if (authStatus == "AUTHENTICATED") {
                            when (distance) {
                                1 -> _authNotNeeded.value = true
                                2 -> _authenticatedByPin.value = true
                                3 -> _locked.value = true
                                else -> _unknownError.value = distance
                            }
                        }

                        // VERIFIED sets locked at every distance, on top of authenticated.
                        if (authStatus == "VERIFIED") {
                            _locked.value = true
                        }
                    }

                    "AUTHENTICATION_OFF" -> {
                        // Distance 1 gets the same signal as NO_NEED_AUTHENTICATION; any other
                        // distance carries its value in authOff.
                        if (distance == 1) {
                            _authNotNeeded.value = true
                        } else {
                            _authOff.value = distance
                        }
                    }

                    "NO_NEED_AUTHENTICATION" -> {
                        _authNotNeeded.value = true
                    }

                    "NEED_AUTHENTICATION" -> {
                        // Only distance 3 uses the limited signal; 1, 2 or any other value sets
                        // needAuthentication.
                        if (distance == 3) {
                            _needAuthenticationLimited.value = true
                        } else {
                            _needAuthentication.value = true
                        }
                    }

                    "LOCKED" -> {
                        val lockType = smsAuthDto.lockType

                        // AUDIT_LOCK counts only when RPCManager.INSTANCE.isLinkageOnly(); otherwise it
                        // falls through to the distance check, like an unrecognised or null lock
                        // type.
                        if (lockType == "AUDIT_LOCK" && RPCManager.INSTANCE.isLinkageOnly()) {
                            _auditLocked.value = true
                        } else if (lockType == "SMS_LOCK") {
                            // SMS_LOCK is honoured without the linkage condition that AUDIT_LOCK
                            // needs.
                            _smsLocked.value = true
                        } else if (distance == 3) {
                            // Example: a null lockType, or AUDIT_LOCK without linkage, sets locked
                            // at distance 3 but authNotNeeded at distance 2.
                            _locked.value = true
                        } else {
                            _authNotNeeded.value = true
                        }
                    }

                    "INVALID_PHONE_NUMBER" -> {
                        _invalidPhoneNumber.value = true
                    }

                    "NEED_VERIFICATION" -> {
                        _needVerification.value = true
                    }

                    "PREVIOUS_REQUEST_ONGOING" -> {
                        _requestOngoing.value = distance
                    }

                    "WRONG_CODE" -> {
                        _wrongCode.value = true
                    }

                    else -> {
                        _unknownError.value = distance
                    }
                }
            }

            "MAINTENANCE" -> {
                when {
                    // resultDetails may be null; == true sends that case to the else branch, so a
                    // MAINTENANCE result without API_MAINTENANCE is reported as unknownError.
                    smsAuthDto.resultDetails?.contains("API_MAINTENANCE") == true -> {
                        _maintenance.value = distance
                    }
                    else -> {
                        _unknownError.value = distance
                    }
                }
            }

            "BUSINESS_ERROR" -> {
                _businessError.value = distance
            }

            else -> {
                _unknownError.value = distance
            }
        }
    }
    internal fun handleTokenResponse(
        tokenDto: SmsAuthDto?
    ) {
        // Same shape as handleVerifyResponse with code 3 but without the 503 check. For a
        // non-null, non-maintenance, non-401 DTO, authStatus keeps whatever SmsAuthDto() set.
        val verifyData = SmsAuthDto().apply {
            resultStatus = "SUCCESS"
            when {
                tokenDto == null || tokenDto.resultStatus == "MAINTENANCE" -> {
                    authStatus = "SYSTEM_ERROR"
                }

                tokenDto?.httpErrorCode == 401 -> {
                    authStatus = "RPSDKAUTHERROR_INVALID_TOKEN"
                }
            }
        }
        // Example: resultStatus BUSINESS_ERROR with httpErrorCode 503 sets errorStatus to 3 here,
        // where handleVerifyResponse would make authStatus SYSTEM_ERROR and set errorStatus to 2.
        if( tokenDto?.resultStatus == "MAINTENANCE")
        {
            _maintenance.value = 3
        }
        else
            _errorStatus.value = 3
        _resetStatus.value = verifyData
        _resultCode.value = 3
    }
}
