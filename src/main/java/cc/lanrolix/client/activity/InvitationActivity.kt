/*
 * Shows the invitation page in a WebView that is built in code, with JavaScript on and the
 * activity exposed to the page as "fox". The page URL is the environment's resource URL plus a
 * fixed path and the app version. A loading view is shown before the load, and
 * InvitationWebViewClient, which gets the same URL, drives the load. The page can raise toasts
 * through showToast, and it can be given the language through applyLanguage. onDestroy detaches
 * the WebView, clears it and destroys it.
 */
package cc.lanrolix.client.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import app.change.InvitationWebViewClient
import app.change.ScriptResultNullCheck
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle

class InvitationActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: BaseActivity, autoShare: Boolean) {
            val intent = Intent(context, InvitationActivity::class.java)
            // Read back in onCreate, where a missing extra gives false.
            intent.putExtra("autoShare", autoShare)
            context.startActivity(intent)
        }

        /**
         * Hands the page the engine's effective language ("en_US") once it has loaded.
         */
        @JvmStatic
        fun applyLanguage(activity: InvitationActivity, view: WebView, language: String) {
            activity.callJsParamsInfo(view, language)
        }
    }

    var webView: WebView? = null

    fun callJsParamsInfo(view: WebView, params: String) {
        // Runs callJsParamsInfo('<params>') in the page, with params placed inside the single
        // quotes; the script result goes to ScriptResultNullCheck.
        view.evaluateJavascript("callJsParamsInfo('$params')", ScriptResultNullCheck.INSTANCE)
    }

    fun setShadowLayout(alpha: Float, color: Int, visibility: Int) {
        val layout = findViewById<FrameLayout>(R.id.shadow_layout)
        // Does nothing when the current layout has no shadow_layout view.
        if (layout != null) {
            layout.visibility = visibility
            layout.alpha = alpha
            layout.setBackgroundColor(color)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        autoShare = intent.getBooleanExtra("autoShare", false)

        // The left icon closes the screen, and the right action starts the intent that
        // createShareIntent builds.
        setToolbar(ToolbarStyle.RETURN_TITLE_ICON,
            getString(R.string.text_invitation_title),
            R.drawable.ic_back,
            left = { finish() },
            right = { startActivity(createShareIntent()) }
        )
        setContentView(R.layout.activity_invitation)
        createLoadingView()

        val webViewContainer = findViewById<FrameLayout>(R.id.ll_web_container)!!
        // The WebView is built on the application context and gets no scroll-edge glow.
        webView = WebView(getApp()).apply { overScrollMode = WebView.OVER_SCROLL_NEVER }
        webView!!.layoutParams = ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        webViewContainer.addView(webView)
        webView!!.settings.setAllowContentAccess(true)
        webView!!.settings.domStorageEnabled = false
        webView!!.settings.javaScriptEnabled = true
        // Exposes this activity's @JavascriptInterface methods, such as showToast, to the page
        // under the name "fox".
        webView!!.addJavascriptInterface(this, "fox")
        webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // With no active environment the prefix is empty, so only the relative path and the
        // version query remain.
        val url = (sdk.activeEnv?.fetchResourceUrl() ?: "") + "/lanrolix/invitation/invite_v2.html?versionName=" + sdk.appInfo.versionName
        showLoading()
        webView!!.webViewClient = InvitationWebViewClient(this, url)
        webView?.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    var autoShare: Boolean? = null

    @JavascriptInterface
    fun showToast(content: String?) {
        if (content != null) {
            val toast = Toast.makeText(this, content, Toast.LENGTH_LONG)
            // The toast sits at the bottom, offset 300 px upward; a null message shows nothing.
            toast.setGravity(Gravity.BOTTOM, 0, 300)
            toast.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            (webView!!.parent as ViewGroup).removeView(webView)
            webView!!.removeAllViews()
            webView!!.clearHistory()
            webView!!.clearCache(true)
            webView!!.destroy()
            webView = null
        }
    }

    override fun getTag(): String {
        return "InvitationActivity"
    }
}
