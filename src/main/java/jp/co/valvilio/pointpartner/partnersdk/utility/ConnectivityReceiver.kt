/*
 * On each broadcast it reads the active network from ConnectivityManager and reports one flag
 * through both listener callbacks, connectivity first and then visibility.
 */
package jp.co.valvilio.pointpartner.partnersdk.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and passes the current state to its listener.
 */
class ConnectivityReceiver(private val listener: VisibilityListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the safe call gives null, which is not equal to true, so that
        // case counts as disconnected.
        val connected = manager.activeNetworkInfo?.isConnected == true
        listener.onConnectivityChanged(connected)
        listener.onVisibilityChanged(connected)
    }
}
