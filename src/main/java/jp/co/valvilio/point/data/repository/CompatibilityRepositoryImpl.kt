/*
 * Fetches a compatibility verdict for this app and device from a remote service, keeps it as one
 * cached database row, and reports it to a listener on the main thread. getCompatibilityInfo reads
 * the cached row through getCompatInfoFromDb. It builds a request from build, carrier, display and
 * app data, and calls the service when no row exists or the preferences ask for a refresh. A
 * response, or an HTTP error body that parses as one, is saved under id 1 and passed on. Other
 * failures clear the row or report null.
 */
package jp.co.valvilio.point.data.repository

import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.Date
import jp.co.valvilio.point.data.repository.database.CompatibilityDao
import jp.co.valvilio.point.data.repository.remote.CompatibilityService
import jp.co.valvilio.point.data.repository.remote.RetrofitRequestFactory
import jp.co.valvilio.point.model.compatibility.AppDetails
import jp.co.valvilio.point.model.compatibility.CompatibilityInfo
import jp.co.valvilio.point.model.compatibility.CompatibilityRequest
import jp.co.valvilio.point.model.compatibility.CompatibilityResponse
import jp.co.valvilio.point.model.compatibility.DeviceCarrierInfo
import jp.co.valvilio.point.model.compatibility.DeviceDisplayInfo
import jp.co.valvilio.point.model.compatibility.DeviceModelInfo
import jp.co.valvilio.point.model.compatibility.DeviceOsInfo
import jp.co.valvilio.point.view.compatibility.CompatibilityListener
import jp.co.valvilio.pointpartner.barcode.utility.BarcodeDateFormats
import jp.co.valvilio.pointpartner.partnersdk.PartnerPreferences
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

class CompatibilityRepositoryImpl(private val dao: CompatibilityDao) : CompatibilityRepository {

    /**
     * The flow emits once, with whatever the DAO returns, so the collectLatest block in
     * getCompatibilityInfo runs a single time per call.
     */
    override fun getCompatInfoFromDb(): Flow<CompatibilityInfo?> {
        return flow {
            emit(dao.getCompatibilityInfo())
        }
    }

    override fun getCompatibilityInfo(
        telephonyManager: TelephonyManager,
        windowManager: WindowManager,
        appDetails: AppDetails,
        compatibilityListener: CompatibilityListener,
        preference: PartnerPreferences
    ) {
        // Each call creates its own scope on the IO dispatcher and returns at once. The caller
        // learns the outcome only through compatibilityListener.
        CoroutineScope(ioDispatcher).launch {
            try {
                getCompatInfoFromDb().collectLatest { compatibilityInfo ->
                    // Form request to get compatibility
                    val compatibilityRequest = createCompatibilityRequest(
                        telephonyManager,
                        windowManager,
                        appDetails
                    )

                    // With no cached row, the service is always asked. If apiRequest is null,
                    // nothing is saved and the listener is not called.
                    if (compatibilityInfo == null) {
                        // Call and save compatibility
                        val response = apiRequest?.getCompatibility(
                            request = compatibilityRequest
                        )

                        if (response != null) {
                            saveCompatibilityInfo(response, compatibilityListener)
                        }
                    } else {
                        // get current compatibility (if needed)
                        if (!(preference as RPCPreferenceUtilsImpl).shouldRefreshCompatibility()) {
                            // When the preferences say no refresh is due, the cached row is kept
                            // and the listener receives no callback on this path.
                            return@collectLatest
                        }

                        val response = apiRequest?.getCompatibility(
                            request = compatibilityRequest
                        )

                        // As in the uncached branch, a null apiRequest leaves the row unchanged
                        // and skips the listener.
                        if (response != null) {
                            saveCompatibilityInfo(response, compatibilityListener)
                        }
                    }
                }
            } catch (e: HttpException) {
                // Reads the HTTP error body as a CompatibilityResponse JSON object. A missing,
                // empty or non-object body throws inside this block, and the inner catch reports
                // null without changing the cache. The DAO writes reached from here run in the
                // main dispatcher context.
                withContext(mainDispatcher) {
                    try {
                        val errorBody = e.response()?.errorBody()?.string()
                        val convertedObject = Gson().fromJson(
                            JsonParser.parseString(errorBody).asJsonObject, CompatibilityResponse::class.java
                        )
                        // If Gson yields null, a default row marked DEVICE_STATUS_UNKNOWN is
                        // stored before null is reported.
                        if (convertedObject != null) {
                            saveCompatibilityInfo(convertedObject, compatibilityListener)
                        } else {
                            saveCompatibilityDefaultInfo()
                            compatibilityListener.onCompatibilityLoaded(null)
                        }
                    } catch (exception: Exception) {
                        withContext(mainDispatcher) {
                            compatibilityListener.onCompatibilityLoaded(null)
                        }
                    }
                }
            } catch (e: Exception) {
                // HttpException is caught first. Any other failure, including one from the DAO or
                // from building the request, removes the cached row so the next call goes to the
                // service, and then reports null.
                deleteCompatibilityInfo()
                withContext(mainDispatcher) {
                    compatibilityListener.onCompatibilityLoaded(null)
                }
            }
        }
    }

    internal val mainDispatcher: CoroutineDispatcher
        get() = Dispatchers.Main

    private val ioDispatcher: CoroutineDispatcher
        get() = Dispatchers.IO

    /**
     * Created once, on first access, from the shared Retrofit instance.
     */
    internal val apiRequest: CompatibilityService? by lazy {
        RetrofitRequestFactory.retrofitApiInstance.create(CompatibilityService::class.java)
    }

    /**
     * Gathers the values sent to the service. isTest is always false, and the clock string is
     * reshaped so its trailing offset has a colon.
     */
    internal fun createCompatibilityRequest(
        telephonyManager: TelephonyManager,
        windowManager: WindowManager,
        appDetails: AppDetails
    ) = CompatibilityRequest(
        appId = appDetails.id,
        appVer = appDetails.ver,
        appKey = appDetails.key,
        isTest = false,
        deviceModelInfo = DeviceModelInfo(
            brand = Build.BRAND,
            manufacturer = Build.MANUFACTURER,
            device = Build.DEVICE,
            display = Build.DISPLAY,
            model = Build.MODEL,
            product = Build.PRODUCT
        ),
        deviceOsInfo = DeviceOsInfo(
            release = Build.VERSION.RELEASE,
            sdk = Build.VERSION.SDK_INT.toString(),
        ),
        deviceCarrierInfo = DeviceCarrierInfo(
            name = telephonyManager.networkOperatorName,
            mccmnc = telephonyManager.simOperator
        ),
        deviceDisplayInfo = getDisplayInfo(windowManager),
        clientClock = StringBuilder(BarcodeDateFormats.DATE_TIME_FORMAT.format(Date())).also {
            // Insert a colon before the last two characters unless it already ends with ":00" or ":30"
            if (!(it.toString().endsWith(":00") || it.toString().endsWith(":30"))) {
                // For example, a formatted clock ending in "+0900" becomes "...+09:00", and one
                // ending in "+0530" becomes "...+05:30". One already ending in ":00" or ":30" is
                // left unchanged.
                it.insert(it.length - 2, ':')
            }
        }.toString(),
        barcodeSdkVersion = appDetails.sdkVer,
        clientAppInstallationId = appDetails.installId
    )

    /**
     * Every save uses id 1, so the stored data is a single row keyed by that id. How an existing
     * row is replaced depends on the DAO insert.
     */
    private suspend fun saveCompatibilityInfo(response: CompatibilityResponse) {
        val compatibilityInfo = CompatibilityInfo(
            id = 1,
            apiStatus = response.resultStatus,
            compatibility = response.getCompatibilityStatus(),
            message = response.getCompatibilityMessage()
        )

        dao.insertCompatibilityInfo(compatibilityInfo)
    }

    private suspend fun deleteCompatibilityInfo() {
        dao.clearCompatibilityInfo()
    }

    /**
     * On R and later, the pixel size comes from the current window bounds, which can be smaller
     * than the display, for example in multi-window mode. On earlier versions it is the full real
     * display size.
     */
    private fun getDisplayInfo(windowManager: WindowManager): DeviceDisplayInfo {
        // Assigned in both branches before its single read below.
        lateinit var size: Pair<Int, Int>
        val realMetrics = DisplayMetrics()
        // realMetrics is filled on every version, so densityDpi, xDpi and yDpi report the real
        // display values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(realMetrics)
            val currentBounds = windowManager.currentWindowMetrics.bounds
            size =
                currentBounds.width() to currentBounds.height()
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(realMetrics)
            size = realMetrics.widthPixels to realMetrics.heightPixels
        }

        return DeviceDisplayInfo(
            widthPx = size.first.toString(),
            heightPx = size.second.toString(),
            densityDpi = realMetrics.densityDpi.toString(),
            xdpi = realMetrics.xdpi.toString(),
            ydpi = realMetrics.ydpi.toString()
        )
    }

    /**
     * Writes the placeholder row with empty status and message and an unknown compatibility. It is
     * used when an HTTP error body parses to null.
     */
    internal suspend fun saveCompatibilityDefaultInfo() {
        val compatibilityInfo = CompatibilityInfo(
            id = 1,
            apiStatus = "",
            compatibility = DEVICE_STATUS_UNKNOWN,
            message = ""
        )
        dao.insertCompatibilityInfo(compatibilityInfo)
    }

    /**
     * Stores the row through the private overload, rebuilds an identical CompatibilityInfo, and
     * switches to the main dispatcher so the listener is called on the main thread.
     */
    internal suspend fun saveCompatibilityInfo(response: CompatibilityResponse, compatibilityListener: CompatibilityListener) {
        saveCompatibilityInfo(response)

        val compatibilityInfo = CompatibilityInfo(
            id = 1,
            apiStatus = response.resultStatus,
            compatibility = response.getCompatibilityStatus(),
            message = response.getCompatibilityMessage()
        )

        withContext(mainDispatcher) {
            compatibilityListener.onCompatibilityLoaded(compatibilityInfo)
        }
    }

    /**
     * DEVICE_STATUS_UNKNOWN (-1) is the value written by saveCompatibilityDefaultInfo. The other
     * device statuses run 0 to 2.
     */
    companion object {
        const val RESULT_STATUS_SUCCESS = "SUCCESS"
        const val RESULT_STATUS_MAINTENANCE = "MAINTENANCE"
        const val RESULT_STATUS_BUSINESS_ERROR = "BUSINESS_ERROR"
        const val RESULT_STATUS_SYSTEM_ERROR = "SYSTEM_ERROR"
        const val RESULT_STATUS_INPUT_ERROR = "INPUT_ERROR"

        const val DEVICE_STATUS_UNKNOWN = -1
        const val DEVICE_STATUS_WHITE = 0
        const val DEVICE_STATUS_BLACK = 1
        const val DEVICE_STATUS_GRAY = 2
    }
}
