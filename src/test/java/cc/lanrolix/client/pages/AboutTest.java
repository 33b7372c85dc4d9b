/*
 * Checks the About screen opened from Home's drawer: its version and link texts, and the update
 * badge and version check, which follow the upgrade announcement of the StandIn engine. It also
 * checks the privacy-policy WebView in the fragment container, with its progress bar, and that
 * Back returns to About without leaving the activity. The first test reads the announcement in the
 * default data; the second replaces it with StandIn.announceUpgrade after Home is up.
 */
package cc.lanrolix.client.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.evrofen.sdk.UpgradeInfo;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AboutActivity;
import cc.lanrolix.client.activity.HomeActivity;

import org.junit.Test;

import stubs.engine.StandIn;

/** J26: About from the drawer: version, links, check for update (badge), privacy policy page. */
public class AboutTest extends PageTestBase {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int badge(AboutActivity about) {
        // The badge is iv_news inside the version row; the tests compare its visibility with
        // VISIBLE or GONE.
        return about.findViewById(R.id.view_version).findViewById(R.id.iv_news).getVisibility();
    }

    @Test
    public void aboutFromTheDrawerShowsVersionLinksAndThePrivacyPolicy() throws Exception {
        click(home(), R.id.about);
        AboutActivity about = next(AboutActivity.class);
        shot(about, "about");
        assertEquals("Version 1.6.53", text(about.getWindow().getDecorView(), R.id.tv_version));
        assertEquals("Website: https://example.com", text(about.getWindow().getDecorView(), R.id.tv_policy));
        assertEquals("Telegram: https://t.me/example", text(about.getWindow().getDecorView(), R.id.tv_tg));
        assertEquals("Telegram bot: https://t.me/example_bot", text(about.getWindow().getDecorView(), R.id.tv_tgb));
        assertEquals("Contact: support@example.com", text(about.getWindow().getDecorView(), R.id.tv_biyong));
        // the data file's env announces 1.7.0 (Suggest): the badge shows, the check prompts nothing
        assertEquals(View.VISIBLE, badge(about));
        // Compared by identity: the same latest dialog after the click means the check opened
        // none.
        Dialog before = latestDialog();
        click(about, R.id.view_version);
        assertSame(before, latestDialog());

        click(about, R.id.rl_privacy);
        assertEquals("Privacy policy", text(about.getWindow().getDecorView(), R.id.tv_title_toolbar));
        ViewGroup content = about.findViewById(R.id.container_fragment).findViewById(android.R.id.content);
        // The policy page is taken as the last child added to the content view inside the fragment
        // container.
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://127.0.0.1:8089/lanrolix/Privacy_Policy.html", shadowOf(page).getLastLoadedUrl());
        ProgressBar progress = about.findViewById(android.R.id.progress);
        // Progress is fed through the page's chrome client: at 40 the bar shows that value, and at
        // 100 it hides.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // Back pops the policy page: the toolbar title and version row come back, and the activity
        // keeps running.
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals("About", text(about.getWindow().getDecorView(), R.id.tv_title_toolbar));
        assertEquals("Version 1.6.53", text(about.getWindow().getDecorView(), R.id.tv_version));
        assertFalse(about.isFinishing());
    }

    @Test
    public void badgeAndCheckForUpdateFollowTheEnvsUpgradeInfo() {
        HomeActivity home = home();
        // With no upgrade announced before About opens, the badge stays hidden and the check opens
        // no dialog.
        StandIn.announceUpgrade(null);
        click(home, R.id.about);
        AboutActivity about = next(AboutActivity.class);
        assertEquals(View.GONE, badge(about));
        Dialog before = latestDialog();
        click(about, R.id.view_version);
        assertSame(before, latestDialog());

        // The announcement changes after About is open, so the check reads it at click time; a
        // version equal to the shown 1.6.53 gets the newest-version message.
        StandIn.announceUpgrade(new UpgradeInfo("1.6.53", UpgradeInfo.Policy.Suggest, UpgradeInfo.Way.Download,
                null, null, null));
        click(about, R.id.view_version);
        Dialog newest = latestDialog();
        assertNotSame(before, newest);
        assertEquals("You already have the newest version.", text(newest.getWindow().getDecorView(), android.R.id.message));
        newest.dismiss();

        // A newer version with the Force policy opens an upgrade dialog whose title is the
        // announcement's title.
        StandIn.announceUpgrade(new UpgradeInfo("1.7.0", UpgradeInfo.Policy.Force, UpgradeInfo.Way.Download,
                null, "Lanrolix 1.7.0", "Required update."));
        click(about, R.id.view_version);
        Dialog upgrade = latestDialog();
        assertNotSame(newest, upgrade);
        assertTrue(upgrade.isShowing());
        assertEquals("Lanrolix 1.7.0", text(upgrade.getWindow().getDecorView(), R.id.title));
    }
}
