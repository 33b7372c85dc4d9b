/*
 * Keeps FAQ navigation inside the FAQ activity's own WebView and hides the activity's loading
 * indicator when a page finishes. Both callbacks throw NullPointerException for a null view or url
 * through the Kotlin null checks.
 */
package app.change;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.lanrolix.client.activity.FaqActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FaqWebViewClient extends WebViewClient {

    public final FaqActivity activity;

    public FaqWebViewClient(FaqActivity faqActivity) {
        this.activity = faqActivity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (webView == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        } else if (url != null) {
            super.onPageFinished(webView, url);
            // The loading indicator is hidden only after the default page-finished handling has
            // run.
            this.activity.hideLoading();
        } else {
            Intrinsics.checkNotNullParameter(null, "url");
            throw null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (webView == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        } else if (url != null) {
            // Loads into the activity's webView field rather than the view passed in; if that
            // field is null, the call throws instead of falling back.
            WebView faqWebView = this.activity.webView;
            if (faqWebView != null) {
                faqWebView.loadUrl(url);
                // Returning true tells the WebView the app has handled the URL, so it does not
                // load it a second time.
                return true;
            }
            Intrinsics.throwNpe();
            throw null;
        } else {
            Intrinsics.checkNotNullParameter(null, "url");
            throw null;
        }
    }
}
