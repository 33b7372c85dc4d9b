package app.change;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.lanrolix.client.activity.FaqActivity;

import i.q.b.o;

/**
 * Keeps FAQ navigation inside the activity's WebView and hides the loading indicator once a page
 * finishes.
 */
public final class FaqWebViewClient extends WebViewClient {

    public final FaqActivity activity;

    public FaqWebViewClient(FaqActivity faqActivity) {
        this.activity = faqActivity;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        if (webView == null) {
            o.j("view");
            throw null;
        } else if (str != null) {
            super.onPageFinished(webView, str);
            this.activity.hideLoading();
        } else {
            o.j("url");
            throw null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (webView == null) {
            o.j("view");
            throw null;
        } else if (str != null) {
            // Loads into the activity's own webView rather than the view passed in. A null webView
            // ends in a throw.
            WebView faqWebView = this.activity.webView;
            if (faqWebView != null) {
                faqWebView.loadUrl(str);
                return true;
            }
            o.i();
            throw null;
        } else {
            o.j("url");
            throw null;
        }
    }
}
