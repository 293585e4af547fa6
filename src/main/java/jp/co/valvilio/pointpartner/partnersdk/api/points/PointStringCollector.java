/*
 * For each access token the flow emits, collects the repository's point info flow for that token
 * and routes every result through a PointInfoCollector into the view model.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

public final class PointStringCollector implements FlowCollector {
    public final PointsViewModel viewModel;

    public PointStringCollector(PointsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        String accessToken;

        // A null token skips the request and ends this emission at once.
        if ((accessToken = (String) value) == null) {
            return Unit.INSTANCE;
        } else {
            Object result;
            // If collect suspends, the COROUTINE_SUSPENDED marker is returned so that this emit
            // suspends too; otherwise Unit signals that it finished.
            return ((result = this.viewModel.repository.getPointInfo(accessToken).collect(new PointInfoCollector(this.viewModel), continuation)) == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE);

        }
    }
}
