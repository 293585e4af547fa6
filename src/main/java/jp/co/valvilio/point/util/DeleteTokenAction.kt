/*
 * Deletes the stored token through the repository. For each Boolean the returned flow emits, it
 * clears barcode info and reports the logout outcome. collectLatest cancels a handler that is
 * still running if a newer value arrives, so only the latest emission is sure to finish.
 */
package jp.co.valvilio.point.util

import jp.co.valvilio.point.data.repository.BarcodeRepositoryImpl
import jp.co.valvilio.point.data.repository.database.AppDatabase
import jp.co.valvilio.pointpartner.partnersdk.RPCLogoutListener
import kotlinx.coroutines.flow.collectLatest

internal class DeleteTokenAction(
    private val session: TokenManager,
    private val database: AppDatabase,
    private val barcodeRepository: BarcodeRepositoryImpl,
    private val logoutListener: RPCLogoutListener?,
) {
    suspend operator fun invoke() {
        session.tokenDataRepository.deleteToken(
            database
        ).collectLatest {
            DeleteBarcodeLogoutAction(
                barcodeRepository,
                session,
                logoutListener,
            ).invoke(it)
        }
    }
}
