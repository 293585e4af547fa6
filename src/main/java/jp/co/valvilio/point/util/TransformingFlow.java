/*
 * A Flow that, when collected, collects its upstream through a SavePreferenceCollector. That
 * collector wraps the downstream collector together with the TokenManager held here. Nothing runs
 * until collect is called, and each call makes a new wrapper.
 */
package jp.co.valvilio.point.util;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TransformingFlow implements Flow {

    public final Flow upstream;

    public final TokenManager tokenManager;

    public TransformingFlow(Flow flow, TokenManager tokenManager) {
        this.upstream = flow;
        this.tokenManager = tokenManager;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.upstream.collect(new SavePreferenceCollector(flowCollector, this.tokenManager), continuation);
        // Under the coroutine calling convention, the suspension marker must be passed back
        // unchanged. Any other value means collection has finished, so Unit is returned.
        if (collect == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return collect;
        }
        return Unit.INSTANCE;
    }
}
