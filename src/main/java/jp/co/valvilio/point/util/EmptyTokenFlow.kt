/*
 * Handles a token-flow error by discarding the throwable and emitting a single null value.
 * Collectors then see no token rather than an exception.
 */
package jp.co.valvilio.point.util

import jp.co.valvilio.point.model.auth.TokenData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class EmptyTokenFlow() {
    suspend operator fun invoke(
        collector: FlowCollector<TokenData?>,
        e: Throwable
    ) {
        collector.emitAll(
            flowOf<TokenData?>(null)
        )
    }
}
