/*
 * Pins a WebView to one URL. Every navigation request is replaced by loading the URL given at
 * construction, and page-finished events only null-check their arguments before the default
 * handling.
 */
package app.change;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

public final class LoadUrlWebViewClient extends WebViewClient {
    public final String url;

    public LoadUrlWebViewClient(String url) {
        this.url = url;
    }

    @Override
    public void onPageFinished(WebView webView, String loadedUrl) {
        if (webView == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        } else if (loadedUrl != null) {
            super.onPageFinished(webView, loadedUrl);
        } else {
            Intrinsics.checkNotNullParameter(null, "url");
            throw null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (webView == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        } else if (webResourceRequest == null) {
            Intrinsics.checkNotNullParameter(null, "request");
            throw null;
        } else {
            // The requested URL is ignored and returning true stops the WebView from loading it,
            // so each link on the page reloads the same address.
            webView.loadUrl(url);
            return true;
        }
    }
}
