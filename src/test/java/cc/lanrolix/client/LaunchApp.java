/*
 * Runs launch() and reports the result: the landing activity's name, every visible non-empty text
 * in tree order, and the path of the saved picture.
 */
package cc.lanrolix.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as the launcher does (App, then SplashScreenActivity), follows the screens it
 * opens, prints the texts of the one it lands on and writes target/shots/screen.png. README: "Start".
 */
public class LaunchApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        System.out.println("Picture: " + shot(screen, "screen"));
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are printed too, being TextView subclasses; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
