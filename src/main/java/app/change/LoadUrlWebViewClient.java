package app.change;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import i.q.b.o;

/**
 * Every navigation inside the page is sent back to the fixed url given at construction, not the
 * requested one.
 */
public final class LoadUrlWebViewClient extends WebViewClient {
    public final String url;

    public LoadUrlWebViewClient(String str) {
        this.url = str;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        if (webView == null) {
            o.j("view");
            throw null;
        } else if (str != null) {
            super.onPageFinished(webView, str);
        } else {
            o.j("url");
            throw null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (webView == null) {
            o.j("view");
            throw null;
        } else if (webResourceRequest == null) {
            o.j("request");
            throw null;
        } else {
            // Returning true tells the WebView this client handled the navigation.
            webView.loadUrl(url);
            return true;
        }
    }
}
