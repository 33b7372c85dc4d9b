/*
 * Base for page tests. home logs a user in through the SDK, settles the pending work, then has the
 * launcher open Home, so every page test starts from a logged-in Home. pageFinished imitates a
 * WebView finishing its load by calling its client directly.
 */
package cc.lanrolix.client.pages;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cc.evrofen.sdk.Operation;
import cc.evrofen.sdk.User;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.activity.HomeActivity;

import kotlin.Unit;

/** The pages and info screens start from Home: a user logs in, then the launcher opens the app. */
abstract class PageTestBase extends AppTestBase {
    /** Home as the launcher opens it for a guest (logged in by device) or, with a mail, that account. */
    protected HomeActivity home(String mail, String password) {
        User user = user();
        // A null mail picks a device login as guest; otherwise mail and password log into that
        // account.
        long op = mail == null ? user.loginDevice(sdk().engineHandle, user.handle)
                : user.loginMail(sdk().engineHandle, user.handle, mail, password);
        // Runs the login operation with a callback that ignores its result, so a failed login
        // shows up only in later assertions.
        new Operation(sdk().engineHandle, op, true).run(o -> Unit.INSTANCE);
        // Settles before launch so the login's results are in place when Home is created.
        settle();
        return (HomeActivity) launch();
    }

    protected HomeActivity home() {
        return home(null, null);
    }

    /** The WebView tells its client that the page it was given has loaded. */
    protected static void pageFinished(WebView view) {
        // Passes the URL last loaded into this same view; settle then lets the client's follow-up
        // work run.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        settle();
    }
}
