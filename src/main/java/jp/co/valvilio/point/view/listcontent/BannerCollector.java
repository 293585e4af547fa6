/*
 * Passes each banner response from a Kotlin flow into the view model's banner LiveData, so
 * observers always see the latest value, including null.
 */
package jp.co.valvilio.point.view.listcontent;

import jp.co.valvilio.point.model.listcontent.BannerResponse;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowCollector;

public final class BannerCollector implements FlowCollector {
    public final ListContentViewModel viewModel;

    public BannerCollector(CoroutineScope scope, ListContentViewModel listContentViewModel) {
        this.viewModel = listContentViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // The cast throws ClassCastException if the flow emits anything other than a
        // BannerResponse or null.
        BannerResponse bannerResponse = (BannerResponse) obj;

        // A null emission is still posted, so observers get null instead of keeping the previous
        // banner.
        if (bannerResponse != null) {
            this.viewModel.bannerLiveData.postValue(bannerResponse);
        } else {
            this.viewModel.bannerLiveData.postValue(null);
        }

        // Returning Unit.INSTANCE tells the caller this emit finished without suspending.
        return Unit.INSTANCE;
    }
}
