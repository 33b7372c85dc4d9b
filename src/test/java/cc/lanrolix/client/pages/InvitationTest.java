/*
 * Checks the invite screen's web page without running any script: the URL the WebView loaded, the
 * object registered as its JavaScript interface, and the calls the activity evaluates once the
 * page reports it finished. The first test finishes the page through the shared pageFinished
 * helper, so it sees only the last evaluated script. The second swaps in a WebView subclass that
 * records every evaluateJavascript call, so the whole ordered sequence can be compared.
 * assertShareChooser is the common check on the share intent that both flows start.
 */
package cc.lanrolix.client.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.InvitationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J24: Invite friends, the web page from the env and what the app hands it. */
public class InvitationTest extends PageTestBase {
    /**
     * Unwraps the chooser: its EXTRA_INTENT must be an ACTION_SEND carrying the store link text.
     */
    private static void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try Lanrolix VPN: https://play.google.com/store/apps/details?id=cc.lanrolix.client",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteFromHomeLoadsThePageFillsItAndShares() {
        HomeActivity home = home();
        click(home, R.id.iv_invite);
        InvitationActivity invitation = next(InvitationActivity.class);
        WebView page = invitation.getWebView();
        assertEquals("http://127.0.0.1:8089/lanrolix/invitation/invite_v2.html?versionName=1.6.53",
                shadowOf(page).getLastLoadedUrl());
        // The activity itself is registered as the interface "fox", so the page's script calls its
        // methods such as showToast directly.
        assertSame(invitation, shadowOf(page).getJavascriptInterface("fox"));
        assertEquals(View.VISIBLE, invitation.getLoadingView().getVisibility());

        pageFinished(page);
        assertEquals(View.GONE, invitation.getLoadingView().getVisibility());
        assertEquals("javaNumJavascript(5)", shadowOf(page).getLastEvaluatedJavascript());
        // Opening from Home does not auto-share, so nothing is started until the right button is
        // tapped.
        assertNull(shadowOf(invitation).getNextStartedActivity());

        click(invitation, R.id.tv_right_button);
        assertShareChooser(shadowOf(invitation).getNextStartedActivity());

        invitation.showToast("Code copied");
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());

        click(invitation, R.id.tv_left_button);
        assertTrue(invitation.isFinishing());
    }

    @Test
    public void pageGetsLanguageCodeAndRemainingCountThenAutoShareOpensTheChooser() {
        // bob's code BOB999 has been used 5 times of the 5 the server allows
        HomeActivity home = home("bob@example.com", "secret2");
        // The true argument asks for auto-share, which the last assertion sees as a chooser
        // started without any tap.
        InvitationActivity.start(home, true);
        InvitationActivity invitation = next(InvitationActivity.class);
        List<String> scripts = new ArrayList<>();
        // Robolectric's WebView runs no script and its shadow keeps only the last evaluated call,
        // so this subclass captures every script in order instead.
        WebView page = new WebView(invitation) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
        // The activity's real client is handed the recording view, together with the URL last
        // loaded into the activity's own WebView.
        shadowOf(invitation.getWebView()).getWebViewClient().onPageFinished(page,
                shadowOf(invitation.getWebView()).getLastLoadedUrl());
        // Used 5 of 5 gives a remaining count of 0; the language code is sent with an underscore,
        // as en_US.
        assertEquals(List.of("callJsParamsInfo('en_US')", "javaCallJavascript('BOB999')", "javaNumJavascript(0)"),
                scripts);
        assertShareChooser(shadowOf(invitation).getNextStartedActivity());
    }
}
