/*
 * Passes each list content response from a Kotlin flow into the view model's list content
 * LiveData, where observers pick it up on the main thread.
 */
package jp.co.valvilio.point.view.listcontent;

import jp.co.valvilio.point.model.listcontent.ListContentResponse;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowCollector;

public final class ListContentCollector implements FlowCollector {
    public final ListContentViewModel viewModel;

    public ListContentCollector(CoroutineScope scope, ListContentViewModel listContentViewModel) {
        this.viewModel = listContentViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // The cast fails with ClassCastException for any other emitted type; a null emission
        // passes the cast.
        ListContentResponse listContentResponse = (ListContentResponse) obj;

        // A null response is posted as well, so the list observers are told that there is no
        // content rather than keeping stale data.
        if (listContentResponse != null) {
            this.viewModel.listContentLiveData.postValue(listContentResponse);
        } else {
            this.viewModel.listContentLiveData.postValue(null);
        }

        // Unit.INSTANCE marks the emission as finished without suspending.
        return Unit.INSTANCE;
    }
}
