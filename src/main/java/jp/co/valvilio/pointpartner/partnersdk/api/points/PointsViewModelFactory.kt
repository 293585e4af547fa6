/*
 * ViewModel factory set up with one target class and a set of optional repositories. create checks
 * the requested class against that target, then builds the matching view model from the
 * dependencies that view model needs. It throws IllegalArgumentException when any of those
 * dependencies is null. It can build only PointsViewModel, BarcodeViewModel and SmsAuthViewModel,
 * so callers pass just the repositories their target uses and may leave the rest null.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.valvilio.point.data.repository.BarcodeRepositoryImpl
import jp.co.valvilio.point.data.repository.BeginnerLimitRepositoryImpl
import jp.co.valvilio.point.data.repository.CompatibilityRepositoryImpl
import jp.co.valvilio.point.data.repository.PointRepositoryImpl
import jp.co.valvilio.point.data.repository.SmsAuthRepositoryImpl
import jp.co.valvilio.point.security.TokenCipher
import jp.co.valvilio.point.view.barcode.BarcodeViewModel
import jp.co.valvilio.point.view.sms.SmsAuthViewModel

class PointsViewModelFactory(
    private val viewModelClass: Class<*>,
    private val pointRepository: PointRepositoryImpl?,
    private val barcodeRepository: BarcodeRepositoryImpl?,
    private val compatibilityRepository: CompatibilityRepositoryImpl?,
    private val beginnerLimitRepository: BeginnerLimitRepositoryImpl?,
    private val smsAuthRepository: SmsAuthRepositoryImpl?,
    private val keystoreManager: TokenCipher?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // Ensure cast to T is safe
            !modelClass.isAssignableFrom(viewModelClass) -> {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
            viewModelClass == PointsViewModel::class.java -> {
                PointsViewModel(
                    repository = pointRepository
                        ?: throw IllegalArgumentException("PointsViewModel requires PointRepository")
                ) as T
            }
            viewModelClass == BarcodeViewModel::class.java -> {
                // All four dependencies are checked up front, so smart casts make them non-null in
                // the constructor call below.
                if (barcodeRepository == null || compatibilityRepository == null || beginnerLimitRepository == null || keystoreManager == null) {
                    throw IllegalArgumentException("BarcodeViewModel requires BarcodeRepository, CompatibilityRepository, BeginnerLimitRepository, and KeystoreManager")
                }
                BarcodeViewModel(
                    barcodeRepository = barcodeRepository,
                    compatibilityRepository = compatibilityRepository,
                    beginnerLimitRepository = beginnerLimitRepository,
                    keystoreManager = keystoreManager
                ) as T
            }
            viewModelClass == SmsAuthViewModel::class.java -> {
                SmsAuthViewModel(
                    repository = smsAuthRepository
                        ?: throw IllegalArgumentException("SmsAuthViewModel requires SmsAuthRepository")
                ) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
