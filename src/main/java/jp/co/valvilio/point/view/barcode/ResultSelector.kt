/*
 * Waits for whichever router deferred finishes first and hands off to the matching timeout class,
 * which awaits the other and routes both. Both deferreds must be set beforehand because of the !!
 * reads.
 */
package jp.co.valvilio.point.view.barcode

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

/**
 * Uses two [onAwait][Deferred.onAwait] clauses in one select to handle whichever
 * [Deferred] completes first.
 */
class ResultSelector(private val viewModel: BarcodeApiRouter) {

    suspend operator fun invoke() {
        val firstResult = Ref.ObjectRef<ApiResult>()
        val secondResult = Ref.ObjectRef<ApiResult>()
        select<Unit> {
            viewModel.primaryDeferred!!.onAwait {
                PrimaryResultTimeout(firstResult, viewModel, secondResult).invoke(it)
            }
            viewModel.secondaryDeferred!!.onAwait {
                SecondaryResultTimeout(secondResult, viewModel, firstResult).invoke(it)
            }
        }
    }
}
