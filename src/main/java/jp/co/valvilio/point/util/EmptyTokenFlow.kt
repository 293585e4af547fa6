package jp.co.valvilio.point.util

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class EmptyTokenFlow() {
    /**
     * The error is ignored, and collectors receive a single null.
     */
    suspend operator fun invoke(
        it: FlowCollector<String?>,
        e: Throwable
    ) {
        it.emitAll(
            flowOf<String?>(null)
        )
    }
}
