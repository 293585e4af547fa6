package jp.co.valvilio.point.view.barcode

import jp.co.valvilio.point.util.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

internal class LoadBarcodeState(
    private val viewModel: BarcodeViewModel,
    private val source: TokenManager
) {

    suspend operator fun invoke() {
        // At stepTwo only the tap count advances, and no token is fetched.
        if (viewModel.tapCount == viewModel.stepTwo) {
            withContext(Dispatchers.Main) { TapCountIncrementer(viewModel)() }
        } else {
            val token = source.loadRefreshToken()
            flow<Boolean> {
                // A stored refresh token is used to refresh the access token; with none stored,
                // false is emitted. The Boolean picks increment or reset.
                emit(
                    token?.let {
                        source.refreshAccessToken(token).first()
                    } ?: false
                )
            }.collectLatest { BarcodeToggleAction(viewModel)(it) }
        }
    }
}
