/*
 * Deletes the cached point info through the view model's repository.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points

class PointInfoDeleter(
    private val viewModel: PointsViewModel
) {
    suspend operator fun invoke() {
        viewModel.repository.deletePointInfo()
    }
}
