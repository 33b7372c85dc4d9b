/*
 * Opens the FAQ page from Home and checks its loading, its JavaScript bridge and how Back behaves.
 * Back leaves at once unless the page has called jsBack. In that case one Back, hardware or the
 * toolbar's, runs clearResult() in the page instead, and the next Back leaves.
 */
package cc.lanrolix.client.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.FaqActivity;

import org.junit.Test;

/** J25: the FAQ page; Back asks the page first once the page has asked for it. */
public class FaqTest extends PageTestBase {
    private static void back(Activity activity) {
        // Only ACTION_DOWN is sent; the tests show that is enough for the activity to act on Back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void faqFromHomeLoadsThePageAndBackLeaves() {
        click(home(), R.id.iv_faq);
        FaqActivity faq = next(FaqActivity.class);
        assertEquals("http://127.0.0.1:8089/lanrolix/points/faq_android.html?versionName=1.6.53",
                shadowOf(faq.webView).getLastLoadedUrl());
        // The activity itself is the object the page reaches as fox.
        assertSame(faq, shadowOf(faq.webView).getJavascriptInterface("fox"));
        assertEquals(View.VISIBLE, faq.getLoadingView().getVisibility());
        pageFinished(faq.webView);
        assertEquals(View.GONE, faq.getLoadingView().getVisibility());

        back(faq);
        assertTrue(faq.isFinishing());
    }

    @Test
    public void backRunsClearResultInThePageAfterJsBackThenLeaves() {
        click(home(), R.id.iv_faq);
        FaqActivity faq = next(FaqActivity.class);
        pageFinished(faq.webView);

        faq.jsBack();
        back(faq);
        assertEquals("clearResult()", shadowOf(faq.webView).getLastEvaluatedJavascript());
        assertFalse(faq.isFinishing());

        // the toolbar's back does the same, and the page's request counts once
        faq.jsBack();
        // The toolbar's left button is taken up by the new jsBack request in the same way, so
        // nothing is left for the next Back.
        click(faq, R.id.tv_left_button);
        assertFalse(faq.isFinishing());

        back(faq);
        assertTrue(faq.isFinishing());
    }
}
