/*
 * Covers the forced-upgrade download from the home screen. announce rewrites the first env of the
 * engine data with a Force upgrade whose APK UpgradeApi serves. The prompt's Download button then
 * starts UpgradeService, and the tests pump the main looper while the service's download thread
 * runs. They check the ongoing progress notification, the installer intent on a FileProvider
 * content URI and the saved version message. For a version not yet published they check the failed
 * notification, whose tap retries the download and whose dismissal stops the service.
 */
package cc.lanrolix.client.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import cc.lanrolix.client.R;
import cc.lanrolix.client.app.MessageManager;
import cc.lanrolix.client.home.HomeTestBase;
import cc.lanrolix.client.service.UpgradeService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.engine.StandIn;
import stubs.server.UpgradeApi;

/** The upgrade prompt's Download button: UpgradeService downloads the APK with its notification, then the installer. */
public class UpgradeDownloadTest extends HomeTestBase {
    /**
     * The notification id the service posts under: the progress, complete and failed states are
     * all read from this one id, each replacing the last.
     */
    static final int PROGRESS_ID = 12123;

    /** The env announces a forced Download upgrade to this version, its APK on the stand-in server. */
    static void announce(String version) throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // project root; only the first env's upgrade is changed.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/engine/engine-data.json")), StandardCharsets.UTF_8));
        data.getJSONArray("envs").getJSONObject(0).put("upgrade", new JSONObject().put("version", version)
                .put("policy", "Force").put("way", "Download").put("url", UpgradeApi.apkUrl(version))
                .put("title", "Lanrolix " + version).put("content", "New servers."));
        // The edited data goes to a temporary file, deleted when the JVM exits, so the shared data
        // file is never written.
        File file = File.createTempFile("engine-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StandIn.updateEnvs(file.getPath());
        settle();
    }

    /** Taps the prompt's Download button and starts the service it asked for, as Android does. */
    UpgradeService download() {
        Dialog prompt = latestDialog();
        // The second button must read Download; for another announcement this fails before
        // anything is clicked.
        assertEquals("Download", ((android.widget.TextView) prompt.findViewById(R.id.button2)).getText().toString());
        prompt.findViewById(R.id.button2).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built from that same
        // intent and given one start command with flags 0 and start id 1.
        return Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1).get();
    }

    Notification notification() {
        return notifications().getNotification(PROGRESS_ID);
    }

    static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Runs the main looper (the service's handler) while the download thread works, until done (10 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is in wall time because the download runs on a real thread.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the main looper's tasks due within 100 ms of looper time, then sleeps
            // 20 ms of real time so the download thread can move on.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The installer the service opened: the downloaded APK through the FileProvider. */
    Intent installer() throws Exception {
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The installer needs this read grant to open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return view;
    }

    /** The file the installer gets: the FileProvider names it and its size, and it is in the app's cache. */
    static byte[] read(Context context, Uri uri) throws Exception {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The display name is resolved in the cache dir, so this also checks that the provider
            // serves from there; the SIZE column must equal the file's length.
            File file = new File(context.getCacheDir(), c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            return Files.readAllBytes(file.toPath());
        }
    }

    /** FileProvider keeps each authority's roots in a static, which outlives the app of one test here. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void downloadShowsItsProgressThenOpensTheInstallerOnTheFile() throws Exception {
        guestHome();
        announce("2.0.0");
        UpgradeService service = download();
        Notification progress = notification();
        assertEquals("Downloading the new version", title(progress));
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // the server sends the APK slowly: the notification shows the bytes so far and the speed
        await(() -> String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("/s "));
        // A positive maximum means the bar shows a share of a known total rather than an
        // indeterminate spinner.
        assertTrue(notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0);

        // Once the service has stopped itself, the installer intent and the final notification are
        // expected to be in place.
        await(() -> shadowOf(service).isStoppedBySelf());
        Intent view = installer();
        // The first download is named Upgrade-1.apk under the provider's upgrade path.
        assertEquals(Uri.parse("content://cc.lanrolix.client.fileprovider/upgrade/Upgrade-1.apk"), view.getData());
        assertArrayEquals(UpgradeApi.apk("2.0.0"), read(app, view.getData()));
        Notification done = notification();
        assertEquals("Download complete", title(done));
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(view.getData(), shadowOf(done.contentIntent).getSavedIntent().getData()); // tapping it installs

        // the version was saved with its update message, a row of the notices provider
        try (Cursor c = app.getContentResolver().query(MessageManager.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("version_1", c.getString(c.getColumnIndexOrThrow("ident")));
            assertEquals("Lanrolix 2.0.0", c.getString(c.getColumnIndexOrThrow("title")));
            // Exactly one row, so the download path saves the version once.
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void aFailedDownloadOffersARetryThatDownloadsAgain() throws Exception {
        guestHome();
        announce("2.1.0"); // not on the server yet
        UpgradeService service = download();
        await(() -> "Download failed, tap to retry".equals(title(notification())));
        Notification failed = notification();
        // A failed download leaves a dismissible notification, keeps the service alive for a retry
        // and starts no installer.
        assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Publishing makes the APK available, so the retry sent through the notification's content
        // intent succeeds.
        UpgradeApi.publish("2.1.0");
        failed.contentIntent.send(); // tap: retry
        await(() -> shadowOf(service).isStoppedBySelf());
        // The retry hands the installer the bytes of 2.1.0, read from the app's cache.
        assertArrayEquals(UpgradeApi.apk("2.1.0"), read(app, installer().getData()));
    }

    @Test
    public void swipingAFailedDownloadAwayEndsTheService() throws Exception {
        guestHome();
        announce("2.1.0"); // not on the server
        UpgradeService service = download();
        await(() -> "Download failed, tap to retry".equals(title(notification())));
        // Sending the delete intent directly does what the system does when the user dismisses the
        // notification.
        notification().deleteIntent.send();
        // The service must then stop itself without opening an installer.
        await(() -> shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
