/*
 * Drives the invitation page. When the page has loaded, it pushes the effective language, the
 * user's invitation code and the remaining invitation count into the page's JavaScript, then may
 * open the share sheet. Any link the page tries to follow reloads the fixed invitation URL
 * instead. A null view, url or request throws through the Kotlin null checks.
 */
package app.change;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.User;
import cc.lanrolix.client.activity.InvitationActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InvitationWebViewClient extends WebViewClient {

    public final InvitationActivity activity;

    public final String url;

    public InvitationWebViewClient(InvitationActivity invitationActivity, String url) {
        this.activity = invitationActivity;
        this.url = url;
    }

    @Override
    public void onPageFinished(WebView webView, String loadedUrl) {
        if (webView == null) {
            Intrinsics.checkNotNullParameter(null, "view");
            throw null;
        } else if (loadedUrl != null) {
            super.onPageFinished(webView, loadedUrl);
            this.activity.hideLoading();
            InvitationActivity invitationActivity = this.activity;
            Sdk sdk = invitationActivity.getSdk();
            // Language is applied before either script runs, using the SDK's effective language
            // for its engine handle.
            InvitationActivity.applyLanguage(invitationActivity, webView, sdk.getEffectLanguage(sdk.engineHandle));
            User user = this.activity.getUser();
            String invitationCode = user.getInvitationCode(user.sdk.engineHandle, user.handle);
            if (invitationCode == null) {
                // A missing invitation code is sent as an empty string, so the script still runs,
                // as javaCallJavascript('').
                invitationCode = "";
            }
            webView.evaluateJavascript("javaCallJavascript('" + invitationCode + "')", ScriptResultIgnorer.INSTANCE);
            User user2 = this.activity.getUser();
            int invitationTotalCount = user2.getInvitationTotalCount(user2.sdk.engineHandle, user2.handle);
            user2 = this.activity.getUser();
            // Remaining is total minus used: 10 total and 3 used sends javaNumJavascript(7), and
            // the value goes negative if used exceeds total.
            int remainingCount = invitationTotalCount - user2.getInvitationUsedCount(user2.sdk.engineHandle, user2.handle);
            webView.evaluateJavascript("javaNumJavascript(" + remainingCount + ")", ScriptResultDiscarder.INSTANCE);
            Boolean autoShare = this.activity.getAutoShare();
            // A null autoShare counts as false, so the share intent starts only when the flag is
            // true.
            if (autoShare != null ? autoShare.booleanValue() : false) {
                invitationActivity.startActivity(invitationActivity.createShareIntent());
                return;
            }
            return;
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
        } else if (webResourceRequest != null) {
            // Every request, whatever its URL, reloads the stored url and is reported as handled.
            webView.loadUrl(this.url);
            return true;
        } else {
            Intrinsics.checkNotNullParameter(null, "request");
            throw null;
        }
    }
}
