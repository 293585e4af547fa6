/*
 * Deletes stored barcode info in the caller's coroutine context. It then switches to the main
 * dispatcher to run LogoutAction, so listener callbacks run on the main thread. The Boolean flag
 * is passed through unchanged.
 */
package jp.co.valvilio.point.util

import jp.co.valvilio.point.data.repository.BarcodeRepositoryImpl
import jp.co.valvilio.pointpartner.partnersdk.RPCLogoutListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteBarcodeLogoutAction(
    private val barcodeRepository: BarcodeRepositoryImpl,
    private val session: TokenManager,
    private val logoutListener: RPCLogoutListener?,
) {
    suspend operator fun invoke(loggedIn: Boolean) {
        barcodeRepository.deleteBarcodeInfo()
        withContext(Dispatchers.Main) {
            LogoutAction(
                loggedIn, logoutListener, session
            ).invoke()
        }
    }
}
