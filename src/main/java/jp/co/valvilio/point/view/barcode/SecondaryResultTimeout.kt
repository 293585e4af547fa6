/*
 * Runs when secondaryDeferred wins. ResultSelector passes its refs swapped, so here firstResult
 * holds the secondary value and secondResult holds the primary one, awaited for at most 12 seconds
 * with FailedResult on null. The final call swaps them back, so routeApiResults gets the primary
 * result first.
 */
package jp.co.valvilio.point.view.barcode

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.withTimeoutOrNull

class SecondaryResultTimeout(private val firstResult: Ref.ObjectRef<ApiResult>,
                             private val viewModel: BarcodeApiRouter,
                             private val secondResult: Ref.ObjectRef<ApiResult>) {

    suspend operator fun invoke(apiResult: ApiResult) {
        firstResult.element = when (apiResult) {
            // these are expected behaviour
            SuccessResult, CacheHitAndSkippedResult, FailedResult, OtherFailedResult -> apiResult
        }
        val primaryAwaiter = PrimaryResultAwaiter(viewModel)
        secondResult.element = withTimeoutOrNull(12 * 1000L) {
            primaryAwaiter()
        } ?: FailedResult
        BarcodeApiRouter.routeApiResults(viewModel, secondResult.element, firstResult.element)
    }
}
