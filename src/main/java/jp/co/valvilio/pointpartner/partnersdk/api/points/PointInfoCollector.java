/*
 * Posts each point info response from the repository's flow into the view model's result LiveData.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class PointInfoCollector implements FlowCollector {

    public final PointsViewModel viewModel;

    public PointInfoCollector(PointsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // A null response passes the cast and is posted as null to observers.
        PointInfoResponse response = (PointInfoResponse) value;
        // postValue allows the flow to be collected off the main thread.
        this.viewModel.mutableResult.postValue(response);
        return Unit.INSTANCE;
    }
}
