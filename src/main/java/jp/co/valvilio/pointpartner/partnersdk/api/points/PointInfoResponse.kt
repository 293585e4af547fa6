package jp.co.valvilio.pointpartner.partnersdk.api.points

data class PointInfoResponse(
    val _fixedPoint: Int?,           // Fixed points
    val _unfixedPoint: Int?,         // Unfixed points
    val _termPoint: Int?,            // Term points
    val _rCash: Int?,                // R-Cash
    var httpErrorCode: Int              // HTTP error code
) {

    /**
     * Helper to calculate total point from fixed, term and R-Cash points; unfixed points are not counted
     */
    val totalPoint: Int get() {
        // Each missing value counts as zero. For example, fixed 100, term null and R-Cash 3 give
        // 103.
        return (_fixedPoint ?: 0) + (_termPoint ?: 0) + (_rCash ?: 0)
    }
}
