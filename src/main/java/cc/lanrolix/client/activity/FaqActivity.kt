/*
 * Shows an FAQ web page in a WebView and lets the page take over the back action. The page is
 * loaded from the active environment's resource URL with the app version appended. A JavaScript
 * object named "fox" lets the page call jsBack, which sets jsBackPending. While that flag is set,
 * the toolbar back button and the back key both clear it and run clearResult() in the page;
 * otherwise they finish the activity. onDestroy detaches the WebView and tears it down.
 */
package cc.lanrolix.client.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import app.change.FaqWebViewClient

import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle

class FaqActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FaqActivity::class.java))
        }
    }

    @JvmField
    var webView: WebView? = null
    /**
     * Set from the page through jsBack and cleared by either back path, so one set flag absorbs
     * exactly one back press.
     */
    private var jsBackPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setSimpleToolbar(ToolbarStyle.RETURN_TITLE, this.getString(R.string.faq_title)) {
            if (!this@FaqActivity.jsBackPending) {
                this@FaqActivity.finish()
            } else {
                val webView = this@FaqActivity.webView
                this@FaqActivity.jsBackPending = false
                webView!!.evaluateJavascript("clearResult()", null)
            }
        }

        this.setContentView(R.layout.layout_content_container)
        createLoadingView()

        // add webview
        val webView = WebView(this.getApp())
        this.webView = webView
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.findViewById<FrameLayout>(R.id.content).addView(webView)
        webView.settings.allowContentAccess = true
        webView.settings.domStorageEnabled = false
        webView.settings.javaScriptEnabled = true
        // Only methods marked @JavascriptInterface, here jsBack, can be called from the page
        // through this object.
        webView.addJavascriptInterface(this, "fox")
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.webViewClient = FaqWebViewClient(this)

        // starting load url
        this.showLoading()
        // With no active environment the base is empty, so the path starts at
        // "/lanrolix/points/faq_android.html". The full form is "<resource
        // url>/lanrolix/points/faq_android.html?versionName=<versionName>".
        val url = "${sdk.getActiveEnv()?.fetchResourceUrl() ?: ""}/lanrolix/points/faq_android.html"
        val urlPrefix = "${url}?versionName="
        val urlSuffix = sdk.appInfo.versionName

        webView.loadUrl("$urlPrefix$urlSuffix")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.jsBackPending) {
                this.finish()
            } else {
                val webView = this.webView
                this.jsBackPending = false
                webView!!.evaluateJavascript("clearResult()", null)
            }
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun getTag(): String {
        return "FaqActivity"
    }

    @JavascriptInterface
    fun jsBack() {
        this.jsBackPending = true
    }

    override fun onDestroy() {
        // The WebView is removed from its container before it is cleared and destroyed, and the
        // field is then set to null.
        val webView = this.webView
        if (webView != null) {
            val parent = webView.parent
            (parent as ViewGroup).removeView(webView)
            webView.removeAllViews()
            webView.clearHistory()
            webView.clearCache(true)
            webView.destroy()
        }
        this.webView = null
        super.onDestroy()
    }

}
