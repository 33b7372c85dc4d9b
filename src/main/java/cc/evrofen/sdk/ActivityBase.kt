/*
 * Ties SDK resources to the activity lifecycle. Operations, monitors and ads created through this
 * activity are kept in lists and released in onDestroy, together with result handlers and pending
 * results bound to it. The UI is localized with the SDK locale, through the base context on
 * Android 7+ and through sdk.applyLocale in onCreate on older versions. Activity results go to the
 * SDK first.
 */
package cc.evrofen.sdk

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.LocaleList

import androidx.appcompat.app.AppCompatActivity

import app.network.ContextMatcher

abstract class ActivityBase : AppCompatActivity() {
    internal val monitors = ArrayList<Monitor>()
    internal val operations = ArrayList<Operation>()
    internal val ads = ArrayList<Ad>()

    /**
     * Sdk.instance must be set before any member that reads sdk runs; otherwise the !! throws.
     */
    val sdk get() = Sdk.instance!!
    val user get() = sdk.user

    internal fun releaseMonitors() {
        monitors.forEach {
            val monitorHandle = it.monitorHandle
            // A handle of 0 marks a monitor as already destroyed, and zeroing it after destory
            // stops a second release from reaching it.
            if (monitorHandle != 0L) {
                it.destory(it.engineHandle, monitorHandle)
                it.monitorHandle = 0
            }
        }
        monitors.clear()
    }

    /**
     * 此方法针对 Android 7+, 使用 SDK 提供的语言列表对界面进行本地化.
     */
    override fun attachBaseContext(newBase: Context) {
        val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val resource = newBase.resources
            val configuration = resource.configuration
            configuration.setLocales(LocaleList(sdk.locale))
            newBase.createConfigurationContext(configuration)
        } else {
            newBase
        }
        super.attachBaseContext(context)
    }

    fun runOperation(operation: Operation?, callback: ((Error?) -> Unit)?) {
        if (operation == null) {
            // A null operation still gets an answer: an Internal error posted through the SDK main
            // handler.
            sdk.mainHandler.post { callback!!(Error(Error.LocalError.Internal, null)) }
        } else {
            operations.add(operation)
            // The operation stays in the list until its block runs, so onDestroy can release it if
            // it is still pending.
            operation.run {
                val error = operation.fetchError()
                operations.remove(operation)
                callback?.invoke(error)
            }
        }
    }

    override fun onDestroy() {
        operations.run {
            forEach { it.release() }
            clear()
        }

        releaseMonitors()

        ads.run {
            forEach { it.destory() }
            clear()
        }

        // Result handlers and pending results whose context is this activity are dropped before
        // super.onDestroy.
        sdk.resultHandlers.removeIf(ContextMatcher(this))

        sdk.pendingResults.run {
            for (key in keys) {
                get(key)?.let {
                    if (it.context == this@ActivityBase) remove(key)
                }
            }
        }
        super.onDestroy()
    }

    fun createMonitor(callback: (Event) -> Unit): Monitor {
        val monitor = sdk.createMonitor(callback)
        monitors.add(monitor)
        return monitor
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super is called only when the SDK reports that it did not handle the result.
        if (!sdk.dispatchActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sdk.applyLocale(this)
        }
    }
}
