/*
 * Runs once primaryDeferred has won the select and stores its result. It then waits at most 12 *
 * 1000 ms = 12 seconds for the secondary result, using FailedResult when that wait ends null, and
 * routes both. The refs are shared with ResultSelector.
 */
package jp.co.valvilio.point.view.barcode

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.withTimeoutOrNull

class PrimaryResultTimeout(private val firstResult: Ref.ObjectRef<ApiResult>,
                           private val viewModel: BarcodeApiRouter,
                           private val secondResult: Ref.ObjectRef<ApiResult>) {

    suspend operator fun invoke(apiResult: ApiResult) {
        firstResult.element = when (apiResult) {
            // these are expected behaviour
            SuccessResult, CacheHitAndSkippedResult, FailedResult, OtherFailedResult -> apiResult
        }
        val secondAwaiter = SecondaryResultAwaiter(viewModel)
        secondResult.element = withTimeoutOrNull(12 * 1000L) {
            secondAwaiter()
        } ?: FailedResult
        BarcodeApiRouter.routeApiResults(viewModel, firstResult.element, secondResult.element)
    }
}
