package jp.co.valvilio.point.view.barcode

/**
 * Stateless ApiStatus singleton.
 */
object IdleStatus : ApiStatus()
