/*
 * Forwards every exit request to App.instance, which must already exist. exit and exitApp do only
 * what finishAll does: they close the tracked activities and do not end the process.
 */
package cc.lanrolix.client.app;

import android.app.Activity;

import cc.lanrolix.client.App;

/**
 * Closes the app's screens: the open activities App keeps by their tags.
 */
public final class AppExit {
    private AppExit() {
    }

    public static void finishAll() {
        App.instance.finishActivities();
    }

    /** The open activity of that tag (its simple class name), or null. */
    public static Activity findActivity(String tag) {
        return App.instance.findActivity(tag);
    }

    public static void exit() {
        finishAll();
    }

    public static void exitApp() {
        finishAll();
    }
}
