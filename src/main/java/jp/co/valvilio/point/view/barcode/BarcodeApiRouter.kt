/*
 * Picks which of two callbacks to fire from a pair of API results. A callback left null makes that
 * outcome do nothing, and routing never reads the two deferreds.
 */
package jp.co.valvilio.point.view.barcode

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CompletableDeferred

class BarcodeApiRouter : ViewModel() {
    var primaryDeferred: CompletableDeferred<ApiResult>? = null
    var secondaryDeferred: CompletableDeferred<ApiResult>? = null
    var onAllApisCompleted: (() -> Unit)? = null
    var onBothApisFailed: (() -> Unit)? = null

    companion object {
        internal fun routeApiResults(
            router: BarcodeApiRouter,
            firstResult: ApiResult?,
            secondResult: ApiResult?
        ) {
            // A missing result counts as FailedResult, so null and failure route the same way.
            val effectiveFirst = firstResult ?: FailedResult
            val effectiveSecond = secondResult ?: FailedResult

            val firstSuccess =
                effectiveFirst == SuccessResult || effectiveFirst == CacheHitAndSkippedResult
            val secondSuccess =
                effectiveSecond == SuccessResult || effectiveSecond == CacheHitAndSkippedResult

            // The order of the rules matters: OtherFailedResult on either side completes before
            // success is checked. For example, first FailedResult with second
            // CacheHitAndSkippedResult matches the fourth rule and calls onBothApisFailed. First
            // SuccessResult with second FailedResult falls to else and completes.
            val shouldCallReplaceToken = when {
                effectiveSecond == OtherFailedResult -> true
                effectiveFirst == OtherFailedResult -> true
                !firstSuccess && !secondSuccess -> false
                !firstSuccess &&
                        effectiveSecond == CacheHitAndSkippedResult -> false

                else -> true
            }
            if (shouldCallReplaceToken) {
                router.onAllApisCompleted?.invoke()
            } else {
                router.onBothApisFailed?.invoke()
            }
        }
    }
}
