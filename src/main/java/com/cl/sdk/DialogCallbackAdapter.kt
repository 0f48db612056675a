package com.cl.sdk

import callback.InitCallback
import app.request.NetworkManager

internal class DialogCallbackAdapter(private val callback: InitCallback?) : NetworkManager.NetworkListener {
    /**
     * A logout event is reported to the init callback as onLogoff.
     */
    override fun onLogout() {
        callback?.onLogoff()
    }
}
