/*
 * Shows an about page and a privacy policy page as two fragments that take turns in one container.
 * onCreate creates both fragments once and shows the about page. showFragment sets the toolbar
 * title and swaps the container's content. The activity's onPrivacyPage flag is shared state:
 * AboutFragment's click handler sets it before switching, and the back key and the toolbar return
 * button read it to decide whether to go back to the about page or finish. PrivacyPolicyFragment
 * builds its page URL from the SDK's active environment and loads it into a WebView that it
 * creates in code and destroys itself.
 */
package cc.lanrolix.client.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import app.change.LoadUrlWebViewClient
import app.change.ProgressChromeClient
import app.network.BaseSdkFragment
import cc.lanrolix.client.BuildConfig
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle
import cc.lanrolix.client.view.SetItemView

class AboutActivity : BaseActivity() {

    companion object {
        /**
         * Returned by getTag as this activity's tag.
         */
        const val pageName = "AboutActivity"
    }

    /**
     * True only while the privacy fragment is showing; AboutFragment's privacy click sets it, and
     * both the back key and the toolbar return callback clear it.
     */
    private var onPrivacyPage = false
    /**
     * Both fragments are created once in onCreate and reused on every switch, so replace keeps
     * swapping the same two instances.
     */
    private var fragment: AboutFragment? = null
    private var privacyFragment: PrivacyPolicyFragment? = null

    override fun getTag() = pageName

    /**
     * The title is chosen by type: an AboutFragment gets the about title, and any other fragment
     * gets the privacy policy title. commitAllowingStateLoss does not throw when the activity
     * state is already saved, but then the swap can be lost on restore.
     */
    private fun showFragment(fragment: Fragment) {
        findViewById<TextView>(R.id.tv_title_toolbar).setText(
            getString(
                when (fragment) {
                    is AboutFragment -> R.string.text_about_title
                    else -> R.string.privacy_policy
                }
            )
        )
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_fragment, fragment)
            .commitAllowingStateLoss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // On the privacy page, back returns to the about fragment and consumes the event.
        // Otherwise the activity finishes and the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onPrivacyPage) {
                showFragment(fragment!!)
                onPrivacyPage = false
                return true
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The return callback mirrors the back key: it leaves the privacy page first and finishes
        // only from the about page.
        setSimpleToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.text_about_title)) {
            if (onPrivacyPage) {
                showFragment(fragment!!)
                onPrivacyPage = false
            } else {
                finish()
            }
        }
        // The layout must be inflated before showFragment, which commits into container_fragment.
        setContentView(R.layout.activity_about)
        fragment = AboutFragment().also {
            // The privacy fragment is created here along with the about fragment, so
            // getPrivacyFragment's non-null assertion holds for any click after onCreate.
            privacyFragment = PrivacyPolicyFragment()
            showFragment(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if(fragment != null)
            fragment = null
        if(privacyFragment != null)
            privacyFragment = null
    }

    /**
     * Loads the privacy policy page into a WebView that it builds itself and adds to the layout's
     * android.R.id.content group.
     */
    class PrivacyPolicyFragment : BaseSdkFragment() {
        private var webView: WebView? = null
        private var contentView: ViewGroup? = null
        private lateinit var url: String
        @JvmField
        var progressBar: ProgressBar? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The URL is the active environment's resource base plus a fixed path. With no active
            // environment, or a null resource URL, the base is empty and only the path remains.
            url = StringBuilder().apply {
                append((activity as BaseActivity).sdk.activeEnv?.fetchResourceUrl() ?: "")
                append("/lanrolix/Privacy_Policy.html")
            }.toString()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            contentView = view.findViewById<ViewGroup>(android.R.id.content)
            progressBar = view.findViewById<ProgressBar>(android.R.id.progress)
            // context!! requires the fragment to be attached. The view is sized to fill its parent
            // and added to contentView before it loads.
            webView = WebView(context!!).apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                contentView!!.addView(this)
                // JavaScript is on, DOM storage is off, and mixed content runs in compatibility
                // mode.
                settings.apply {
                    allowContentAccess = true
                    domStorageEnabled = false
                    javaScriptEnabled = true
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                // Plain `url` here would be this WebView's own url (getUrl(), null before a load).
                loadUrl(this@PrivacyPolicyFragment.url)
            }
            // The client is given the same URL that was just loaded.
            webView!!.webViewClient = LoadUrlWebViewClient(url)
            webView!!.webChromeClient = ProgressChromeClient(this)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onDestroy() {
            super.onDestroy()
            // The WebView is detached from its parent and emptied, then its history and cache are
            // cleared (including disk files, because of true) before destroy. The fields are then
            // nulled so a re-added instance starts with none.
            webView?.run {
                (parent as ViewGroup).removeView(this)
                removeAllViews()
                clearHistory()
                clearCache(true)
                destroy()
            }
            webView = null
            progressBar = null
        }
    }

    /**
     * Shows version and contact text, and sends clicks on the privacy, version, feedback and link
     * views to one handler.
     */
    class AboutFragment : BaseSdkFragment() {
        var linkView : TextView?= null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_about, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The displayed version is this literal, separate from BuildConfig.VERSION_NAME used
            // in the upgrade check below.
            val version = "1.6.53"
            view.findViewById<TextView>(R.id.tv_version).text =
                getString(R.string.app_version, version)
            view.findViewById<View>(R.id.rl_privacy).setOnClickListener(click)
            view.findViewById<SetItemView>(R.id.view_version)
                .setOnClickListener(click)
            view.findViewById<SetItemView>(R.id.view_feedback)
                .setOnClickListener(click)
            // Each text is an HTML-formatted string resource with a URL string resource inserted,
            // rendered by HtmlCompat with flags 0 (legacy mode).
            view.findViewById<TextView>(R.id.tv_policy).text =
                HtmlCompat.fromHtml(getString(R.string.mission_policy, getString(R.string.url_website)), 0)
            view.findViewById<TextView>(R.id.tv_tg).text =
                HtmlCompat.fromHtml(getString(R.string.tg, getString(R.string.url_tg)), 0)
            view.findViewById<TextView>(R.id.tv_tgb).text =
                HtmlCompat.fromHtml(getString(R.string.tgb, getString(R.string.url_tgb)), 0)
            view.findViewById<TextView>(R.id.tv_biyong).text =
                HtmlCompat.fromHtml(getString(R.string.me, getString(R.string.address)), 0)

            linkView = view.findViewById(android.R.id.text1)
            linkView?.paint?.apply {
                // flags is assigned, not or-ed, so the paint keeps only the underline flag.
                flags = Paint.UNDERLINE_TEXT_FLAG
            }
            linkView?.setOnClickListener(click)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        private var clickCount = 0
        /**
         * Runs on every resume, so the version item's news marker tracks whether the active
         * environment currently has upgrade info.
         */
        override fun onResume() {
            super.onResume()
            val env = sdk.activeEnv
            requireView().findViewById<SetItemView>(R.id.view_version)
                .setNewsVisible(env?.upgradeInfo != null)
        }

        // Shared click handler for the views of this page, dispatched by view id
        private val click = View.OnClickListener {
            when (it.id) {
                R.id.view_version -> {
                    (activity as? BaseActivity)?.checkForcedUpgrade { info ->
                        if (info != null && info.versionName == BuildConfig.VERSION_NAME) {
                            AlertDialog.Builder(it.context)
                                .setTitle(android.R.string.dialog_alert_title)
                                .setMessage(R.string.version_newest)
                                .setPositiveButton(android.R.string.ok, null)
                                .create()
                                .show()
                        }
                    }
                }
                R.id.view_feedback -> {
                    (activity as? BaseActivity)?.let {
                        it.startActivity(Intent(it, FeedbackActivity::class.java))
                    }
                }
                R.id.rl_privacy -> {
                    (activity as? AboutActivity)?.apply {
                        // The flag is set before the switch so that back or return goes to the
                        // about page instead of finishing.
                        onPrivacyPage = true
                        showFragment(getPrivacyFragment())
                    }
                }
            }
        }
    }

    /**
     * Non-null after onCreate, which creates the privacy fragment together with the about
     * fragment.
     */
    private fun getPrivacyFragment() = privacyFragment!!
}
