/*
 * Relays system connectivity changes to registered listeners. init registers one network callback
 * whose onAvailable and onLost notify every listener in the list, and isAvailable answers a
 * one-off query without that callback. Listeners can be added before or after init, but they hear
 * events only after init has run.
 */
package app.dialog

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 网络状态监听：系统网络回调转发给各监听器（连上 → onConnected，断开 → onDisconnected）。
 */
object NetworkMonitor {

    interface NetworkStateListener {
        fun onConnected()
        fun onDisconnected()
    }

    /**
     * The copy-on-write list iterates over a snapshot, so adding or removing a listener during a
     * callback does not throw. addIfAbsent keeps a listener from being notified twice.
     */
    private val listeners = CopyOnWriteArrayList<NetworkStateListener>()
    private var callback: ConnectivityManager.NetworkCallback? = null

    // 只注册一次系统回调
    fun init(context: Context) {
        if (callback != null) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = listeners.forEach { it.onConnected() }
            override fun onLost(network: Network) = listeners.forEach { it.onDisconnected() }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cm.registerDefaultNetworkCallback(cb)
        else cm.registerNetworkCallback(NetworkRequest.Builder().build(), cb)
        callback = cb
    }

    fun addListener(listener: NetworkStateListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: NetworkStateListener) {
        listeners.remove(listener)
    }

    // 当前是否有已连接的网络
    @Suppress("DEPRECATION")
    fun isAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
