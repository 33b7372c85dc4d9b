/*
 * Exposes SDK requests and user details to page JavaScript through the WebView bridge. Each bridge
 * method wraps its work in a lambda and runs it directly on the main thread; otherwise it blocks
 * the calling thread until the main dispatcher has run it. This way sdk is only touched on the
 * main thread. sdk must be assigned before any bridge call, and webView must be set for request
 * results to reach the page.
 */
package cc.evrofen.sdk

import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject

class JsSdk {
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var sdk: Sdk

    /**
     * When null, ExecuteResultHandler builds the result script but never evaluates it.
     */
    var webView: WebView? = null

    @JavascriptInterface
    fun executeRequest(
        id: String,
        method: String,
        url: String,
        body: String?,
        cb: String?
    ) {
        val fn =
            { id: String, method: String, url: String, body: String?, cb: String? ->
                dispatchRequest(id, method, url, body, cb)
            }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            fn(id, method, url, body, cb)
            return
        }

        // Called from the JavaScript bridge thread: run on the main thread and wait for it
        runBlocking {
            withContext(Dispatchers.Main) {
                fn(id, method, url, body, cb)
            }
        }
    }

    private fun dispatchRequest(
        id: String,
        method: String,
        url: String,
        data: String?,
        cb: String?
    ) {
        // Only a case-insensitive "post" selects Post; anything else, e.g. "PUT", falls back to
        // Get.
        val method1 =
            when (method.lowercase()) {
                "post" -> Sdk.Method.Post
                else -> Sdk.Method.Get
            }

        // Without a callback name no handler is passed, so the page never learns the outcome.
        sdk.request(
            method1, url, data, cb?.let { ExecuteResultHandler(this, it, id) }
        )
    }

    @JavascriptInterface
    fun logError(tag: String, msg: String) {
    }

    @JavascriptInterface
    fun logInfo(tag: String, msg: String) {
    }

    @JavascriptInterface
    @Throws(RpcError::class)
    fun getRequestCommon(): String {
        val fn = {
            val user = sdk.getUserInstance()

            JSONObject().apply {
                put("sfox_token", user.getToken(user.sdk.engineHandle, user.handle))
                put("sfox_device", user.sdk.getDeviceId())
                // The device type, channel and version are constants sent with every call.
                put("sfox_deviceType", 1)
                put("sfox_channel", 0)
                put("sfox_version", "0.4.3")
            }.toString()
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            return fn()
        }

        // Exceptions from fn, such as RpcError, propagate out of runBlocking to the bridge caller.
        return runBlocking {
            withContext(Dispatchers.Main) {
                fn()
            }
        }
    }

    @Throws(RpcError::class)
    @JavascriptInterface
    fun getToken(): String {
        val fn = {
            val user = sdk.getUserInstance()
            user.getToken(user.sdk.engineHandle, user.handle)
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            return fn()
        }

        return runBlocking {
            withContext(Dispatchers.Main) {
                fn()
            }
        }
    }

    @Throws(RpcError::class)
    @JavascriptInterface
    fun getUserName(): String {
        val fn = {
            val user = sdk.getUserInstance()
            user.getLoginIdText()
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            return fn()
        }

        return runBlocking {
            withContext(Dispatchers.Main) {
                fn()
            }
        }
    }
}
