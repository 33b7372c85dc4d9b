/*
 * Sends a named API request through ServiceContext and turns the engine's response into Callback
 * calls. An error becomes onError with a ServerException that carries the error and its info. On
 * success, info is first attached to any link waiting under that API name in LinkRegistry's
 * pending set, and then onSuccess is called.
 */
package com.github.ss.utils

import com.github.ss.EngineConnection
import com.github.ss.I
import com.github.ss.LinkRegistry
import com.github.ss.ServiceContext

object ServerClient {
    interface Callback {
        fun onError(key: String, exception: ServerException)
        fun onSuccess(key: String, data: String)
    }

    /**
     * The exception message comes from the engine error; info is kept alongside it for the caller.
     */
    class ServerException(val err: EngineConnection.ResponseError, val info: String?) : Exception(err.message)

    @JvmStatic
    fun requestApi(api: String, body: String, callback: Callback?) {
        ServiceContext.instance().runRequest(api, body, object : EngineConnection.ResponseCallback {
            override fun onResponse(error: EngineConnection.ResponseError?, data: String?, info: String?) {
                val response = "responseApi: $api ${error?.let { "${it.code}@${it.kind}#${it.message}" } ?: ""} data: $data"
                I { response }
                // With no callback the response goes no further, and any pending link for this API
                // stays registered.
                if (callback == null) return
                if (error != null) {
                    callback.onError(api, ServerException(error, info))
                    return
                } else {
                    // Removing the link means only the first successful response for an API name
                    // sets its target.
                    val link = LinkRegistry.pending().remove(api)
                    if (link != null) {
                        link.target = info
                        I { "$api link to $info" }
                    }
                }
                // A null data is passed to onSuccess as an empty string.
                callback.onSuccess(api, data?.let { it } ?: "")
            }
        })
    }
}
