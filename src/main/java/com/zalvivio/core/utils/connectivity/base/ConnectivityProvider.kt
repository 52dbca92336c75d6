/*
 * Wraps the system ConnectivityManager behind a listener set. createProvider builds the instance.
 * The first addListener registers one default-network callback, and the removeListener that
 * empties the set unregisters it. A new listener gets a snapshot from currentState on the caller's
 * thread, while callback events are reposted to the main looper by dispatch.
 */
package com.zalvivio.core.utils.connectivity.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper

/**
 * Tells its listeners the device's network state, on the main thread: at once when a listener is
 * added, then on each change, while at least one listener is registered.
 */
class ConnectivityProvider private constructor(private val manager: ConnectivityManager) {

    interface ConnectivityStateListener {
        fun onStateChange(state: NetworkState)
    }

    sealed class NetworkState {
        object NotConnectedState : NetworkState()
        data class ConnectedState(val hasInternet: Boolean) : NetworkState()
    }

    private val listeners = mutableSetOf<ConnectivityStateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            dispatch(NetworkState.ConnectedState(capabilities.hasInternet()))
        }

        override fun onLost(network: Network) {
            dispatch(NetworkState.NotConnectedState)
        }
    }

    fun addListener(listener: ConnectivityStateListener) {
        // The emptiness check runs before add, so only the first listener registers the callback;
        // adding a listener that is already present just sends it the current state again.
        if (listeners.isEmpty()) manager.registerDefaultNetworkCallback(callback)
        listeners.add(listener)
        listener.onStateChange(currentState())
    }

    fun removeListener(listener: ConnectivityStateListener) {
        // remove returns false for an unknown listener, so a stray call never unregisters the
        // callback while other listeners remain.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            manager.unregisterNetworkCallback(callback)
        }
    }

    private fun currentState(): NetworkState {
        // When the manager reports no capabilities for the active network, the elvis returns
        // NotConnectedState.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            ?: return NetworkState.NotConnectedState
        return NetworkState.ConnectedState(capabilities.hasInternet())
    }

    private fun dispatch(state: NetworkState) {
        // toList copies the set, so a listener that removes itself inside onStateChange does not
        // disturb the loop.
        mainHandler.post { listeners.toList().forEach { it.onStateChange(state) } }
    }

    private fun NetworkCapabilities.hasInternet() =
        hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

    companion object {
        fun createProvider(context: Context): ConnectivityProvider =
            ConnectivityProvider(
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            )
    }
}
