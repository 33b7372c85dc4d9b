/*
 * Mirrors a WebView's load progress onto the privacy policy fragment's progress bar. The bar is
 * shown and updated while a page loads and hidden once progress reaches 100. The fragment's
 * progressBar field is read again at each step and must be non-null, or the callback throws.
 */
package app.change;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cc.lanrolix.client.activity.AboutActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressChromeClient extends WebChromeClient {
    public final AboutActivity.PrivacyPolicyFragment fragment;

    public ProgressChromeClient(AboutActivity.PrivacyPolicyFragment privacyPolicyFragment) {
        this.fragment = privacyPolicyFragment;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (webView == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        }
        super.onProgressChanged(webView, newProgress);
        // At 100 or more the bar is hidden without setting its progress. A later load below 100
        // brings it back at the new value, as when 100 hides it and then 10 shows it at 10.
        if (newProgress >= 100) {
            ProgressBar progressBar = this.fragment.progressBar;
            if (progressBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            progressBar.setVisibility(View.GONE);
        } else {
            ProgressBar progressBar = this.fragment.progressBar;
            if (progressBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Re-shows a bar hidden by an earlier finished load, before its progress is set.
            if (progressBar.getVisibility() != View.VISIBLE) {
                ProgressBar hiddenBar = this.fragment.progressBar;
                if (hiddenBar == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                hiddenBar.setVisibility(View.VISIBLE);
            }
            ProgressBar currentBar = this.fragment.progressBar;
            if (currentBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            currentBar.setProgress(newProgress);
        }
    }
}
