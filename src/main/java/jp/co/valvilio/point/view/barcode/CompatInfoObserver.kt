/*
 * Watches compatibility info stored in the local database and publishes a status to the view model
 * for each emission. With no info stored, it publishes an error. A compatibility of 1 gives a
 * success without a barcode. Any other value leads either to a fresh fetch through
 * ObserveBarcodeFlow or to reuse of the cached barcode. The cache is reused only when it is
 * present, not expired, not in MAINTENANCE status and callApi is false. collectLatest cancels the
 * handling of an older emission when a newer one arrives, but fetches launched in viewModelScope
 * keep running.
 */
package jp.co.valvilio.point.view.barcode

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import jp.co.valvilio.point.model.barcode.BarcodeNumberInfoResponse
import jp.co.valvilio.point.model.compatibility.CompatibilityInfo
import jp.co.valvilio.point.util.TokenManager
import jp.co.valvilio.pointpartner.partnersdk.RPCPreferenceUtilsImpl
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class CompatInfoObserver(
    private val viewModel: BarcodeViewModel,
    private val callApi: Boolean,
    private val prefUtils: RPCPreferenceUtilsImpl,
    private val resultCallback: TokenManager,
) {
    suspend fun observe() {
        // The status stays IdleStatus until the first emission is handled.
        viewModel.mutableResult.value = IdleStatus
        var compatibilityInfo: CompatibilityInfo? = null

        viewModel.compatibilityRepository.getCompatInfoFromDb().collectLatest { info ->
            compatibilityInfo = info

            if (info == null) {
                viewModel.refresh()
                viewModel.mutableResult.value = CompatError("DEVICE UNKNOWN", null)
                return@collectLatest
            }

            if (info.compatibility == 1) {
                viewModel.refresh()
                viewModel.mutableResult.value = CompatSuccess(
                    compatibilityInfo = compatibilityInfo,
                    barcodeInfo = null,
                    callApi = false
                )
                return@collectLatest
            }

            val now = System.currentTimeMillis()

            // From here on, info is the cached barcode and shadows the flow's compatibility info,
            // which the block reads through compatibilityInfo instead.
            val info = viewModel.barcodeRepository
                .getBarcodeInfo(viewModel.keystoreManager)

            // cached barcode is valid for 30 days after issue
            val isExpired = info?.issueAt?.let {
                val issued = BarcodeViewModel.parseTimestamp(it)
                issued + 2592000000L < now
            } ?: false

            if (isExpired || info == null || info.resultStatus == "MAINTENANCE" || callApi) {
                // A SUCCESS or INPUT_ERROR compatibility status clears the pending
                // compatibility-check flag before the fetch starts.
                if (compatibilityInfo?.apiStatus == "SUCCESS" || compatibilityInfo?.apiStatus == "INPUT_ERROR") {
                    if (prefUtils.isCompatibilityCheckPending()) prefUtils.clearCompatibilityCheckPending()
                }
                // Copied into a val because a later emission may reassign the captured var while
                // the launched coroutine is still running.
                val latestCompatibilityInfo = compatibilityInfo
                viewModel.run {
                    viewModelScope.launch {
                        ObserveBarcodeFlow(
                            latestCompatibilityInfo,
                            resultCallback,
                            viewModel
                        )()
                    }
                }
            } else {
                // With auto-renew on, a renewAfter still in the future signals mutableBarcodeInfo;
                // a renewAfter already past leaves it untouched.
                if (prefUtils.isAutoRenewEnabled() && info.renewAfter != null) {
                    val renewAt = BarcodeViewModel.parseTimestamp(info.renewAfter!!)
                    if (renewAt > now) {
                        viewModel.mutableBarcodeInfo.value = Unit
                    }
                }

                // Round-trips the cached object through JSON to get a separate
                // BarcodeNumberInfoResponse, whose status can be forced to SUCCESS without
                // changing the cached object.
                val gson = Gson()
                val json = gson.toJson(info)
                val response = gson.fromJson(json, BarcodeNumberInfoResponse::class.java)
                response.resultStatus = "SUCCESS"

                // The cached object itself, not the copy, is published and marked as coming from
                // cache.
                viewModel.mutableInfo.value = info
                viewModel.mutableInfo.value?.fromCacheData = true
                viewModel.mutableResult.value =
                    CompatSuccess(compatibilityInfo, response, false)
            }
        }
    }
}
