/*
 * Classifies the device's active connection as none, metered (reported as mobile) or other. It
 * reads network capabilities on API 23 and later and the deprecated network info before that.
 */
package app.ui.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * NetworkUtil for checking network status
 */
object NetworkUtil {
    /** An enum with available [NetworkState] options */
    enum class NetworkState {
        NO_NETWORK, MOBILE_CONNECTION, OTHER
    }

    /**
     * Checks if the network is currently online
     * @param context The context
     * @return Boolean with the network state
     */
    fun isNetworkConnected(context: Context): Boolean {
        return networkState(context) != NetworkState.NO_NETWORK
    }

    /** More specific state of the network. */
    fun networkState(context: Context): NetworkState {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23 and later, no active network means NO_NETWORK, while an active network whose
        // capabilities cannot be read counts as OTHER.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return connectivityManager.activeNetwork?.let { network ->
                connectivityManager.getNetworkCapabilities(network)?.let {
                    when {
                        !it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetworkState.NO_NETWORK
                        // Any metered network, metered Wi-Fi included, is reported as
                        // MOBILE_CONNECTION; unmetered internet networks fall through to OTHER.
                        !it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) -> NetworkState.MOBILE_CONNECTION
                        else -> NetworkState.OTHER
                    }
                } ?: NetworkState.OTHER
            } ?: NetworkState.NO_NETWORK
        } else {
            @Suppress("DEPRECATION")
            val net = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            @Suppress("DEPRECATION") return if (net != null && net.isConnected) {
                // Before API 23 the network type decides instead: a connected mobile network is
                // MOBILE_CONNECTION, and any other connected type is OTHER.
                if (net.type == ConnectivityManager.TYPE_MOBILE) {
                    NetworkState.MOBILE_CONNECTION
                } else NetworkState.OTHER
            } else NetworkState.NO_NETWORK
        }
    }
}
