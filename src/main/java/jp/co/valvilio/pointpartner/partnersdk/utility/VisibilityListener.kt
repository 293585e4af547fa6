package jp.co.valvilio.pointpartner.partnersdk.utility

/**
 * Told by ConnectivityReceiver whether the network is up. Each screen overrides the call it needs.
 */
interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean) {}

    fun onConnectivityChanged(isConnected: Boolean) {}
}
