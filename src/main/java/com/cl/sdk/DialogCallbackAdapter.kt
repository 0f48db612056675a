package com.cl.sdk

import listener.InitCallback
import app.request.NetworkManager

internal class DialogCallbackAdapter(private val callback: InitCallback?) : NetworkManager.NetworkListener {
    /**
     * A logout event is reported to the init callback as success.
     */
    override fun onLogout() {
        callback?.onSuccess()
    }
}
