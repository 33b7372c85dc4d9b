/*
 * Base for Robolectric tests that run the real App. Before each test, RxJava's computation timers
 * are moved onto the main looper, and StubServer is reset with the app's server URLs pointed at
 * it; after each test, RxJava, StandIn and the app database singleton are cleared. Helpers launch
 * SplashScreenActivity and follow the activities it starts through controllers kept in screens,
 * drive clicks and Back with settle after each, and draw windows to PNG files.
 */
package cc.lanrolix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.User;
import cc.lanrolix.client.activity.SplashScreenActivity;
import cc.lanrolix.client.data.AppDatabase;
import cc.lanrolix.client.data.AppPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubs.engine.StandIn;
import stubs.server.StubServer;

/**
 * Every test runs the app as the manifest starts it: App.onCreate has built the Sdk on the engine
 * stand-in before the test begins. The stand-in and the SDK's singletons are reset after it, so
 * the next test starts afresh (Robolectric keeps static state in its one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity that launch and nextScreen built, kept so destroyFinished can
     * drive their lifecycle.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** RxJava's timers (the dialog queue's 250 ms pause) run on the main looper's clock, as the looper does. */
    @Before
    public void rxOnTheLooper() {
        // Computation-scheduler work then waits for the looper to be advanced, so a test that
        // never settles never sees those timers fire.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> AndroidSchedulers.mainThread());
    }

    /**
     * RxJava's timers (the dialog queue shows the next dialog 250 ms after one closes) run on the
     * main looper, so settle() and ShadowLooper move them instead of the wall clock.
     */
    @Before
    public void timersOnTheMainLooper() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> AndroidSchedulers.mainThread());
    }

    /**
     * The older versions' servers (stubs/server) start afresh on this machine, and the app's
     * server settings, which it reads through AppPreferences, point at them.
     */
    @Before
    public void startServer() {
        // Reset before the URLs are read, since the preferences store whatever url() and wsUrl()
        // return at this moment.
        StubServer.reset();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setApiServer(StubServer.url());
        prefs.setSfoxApiServer(StubServer.url());
        prefs.setResourceServer(StubServer.url());
        prefs.setAppWebSocketServer(StubServer.wsUrl());
    }

    @After
    public void resetStandIn() {
        // Restores RxJava's default schedulers, so the looper hook set before each test does not
        // carry into the next one.
        RxJavaPlugins.reset();
        StandIn.reset();
    }

    /** app.db's helper is a static too: closed and forgotten, so the next test's App opens its own file. */
    @After
    public void forgetAppDatabase() {
        // The null check covers a test in which nothing created the helper.
        if (AppDatabase.getInstance() != null) AppDatabase.getInstance().close();
        // The static field is cleared by reflection under the name sInstance, so renaming that
        // field breaks this step.
        ReflectionHelpers.setStaticField(AppDatabase.class, "sInstance", null);
    }

    protected static Sdk sdk() {
        return Sdk.instance;
    }

    protected static User user() {
        return Sdk.instance.getUserInstance();
    }

    /** Lets the engine run (main looper, 200 ms ticks) until it has nothing left to do. */
    protected static void settle() {
        StandIn.settle();
    }

    /**
     * Starts the app once more as Android starts it, for what App reads at its start (installed
     * packages, remote config): the stand-ins are reset, prepare sets the device up, then
     * App.onCreate builds a new Sdk on a fresh engine. The Sdk of the test's first start is left
     * on an engine that no longer exists.
     */
    protected void restartApp(Runnable prepare) {
        // Order matters: the old engine state goes first, prepare then changes the device, and
        // only then does onCreate read it.
        StandIn.reset();
        prepare.run();
        app.onCreate();
    }

    /** Starts SplashScreenActivity as the launcher does and follows the screens it opens. */
    protected Activity launch() {
        // setup drives create, start and resume; the launcher category makes the intent look like
        // a home-screen start.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        screens.add(splash);
        Activity screen = splash.get();
        // Settles before following, so screens started by engine callbacks are in the queue.
        settle();
        // Follows the chain until no started activity is pending; the last one built is where the
        // app landed.
        Activity next;
        while ((next = nextScreen()) != null) screen = next;
        return screen;
    }

    /** Builds and resumes the activity the app started last, or null when it started none. */
    protected Activity nextScreen() {
        // Takes the next started intent off Robolectric's queue, so each intent is consumed once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent with no component cannot be built here and ends the chain.
        if (intent == null || intent.getComponent() == null) return null;
        try {
            // A class that is not an Activity fails the cast, and an unknown class fails the test
            // through AssertionError.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the screens launch() and nextScreen() built that have finished, as Android does. */
    protected void destroyFinished() {
        // Removes through the iterator, which lets entries go while the loop runs.
        for (Iterator<ActivityController<? extends Activity>> i = screens.iterator(); i.hasNext(); ) {
            ActivityController<? extends Activity> screen = i.next();
            if (screen.get().isFinishing()) {
                // Finishing screens are walked through pause, stop and destroy; the others stay
                // alive.
                screen.pause().stop().destroy();
                i.remove();
            }
        }
        settle();
    }

    /** The next screen the app started, which must be of this type. */
    protected <T extends Activity> T next(Class<T> type) {
        Activity activity = nextScreen();
        assertNotNull("no screen was started", activity);
        assertEquals(type, activity.getClass());
        return type.cast(activity);
    }

    /** Taps the view with this id, then lets the engine run. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The failure message names the id's resource entry, so a wrong id is readable in the
        // report.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        settle();
    }

    /** Presses the Back key (down and up), then lets the engine run. */
    protected static void pressBack(Activity activity) {
        // Both events are sent, so a screen that reacts to either one sees the press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Draws the activity's window into target/shots/<name>.png (480 x 800). */
    protected static File shot(Activity activity, String name) throws IOException {
        return draw(activity.getWindow().getDecorView(), name);
    }

    protected static File draw(View root, String name) throws IOException {
        // EXACTLY specs force 480 x 800 whatever the layout asks for, and the layout pass gives
        // views their bounds before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/shots/" + name + ".png");
        // Creates target/shots on first use; an existing folder is left as it is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
