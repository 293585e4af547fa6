package jp.co.valvilio.point.view.barcode

/**
 * Base type of the result singletons. It declares no members itself; sealed, so a `when` over
 * the four results is exhaustive.
 */
sealed class ApiResult
