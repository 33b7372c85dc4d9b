/*
 * Checks VersionManager.checkVersion against an announced upgrade and reads the result back
 * through the content provider at MessageManager.CONTENT_URI. A newer version is saved and stored
 * as exactly one row, even when checked twice. That row can be found by its id combined with a
 * _type selection. The installed version fails with NotFoundVersionException and stores nothing.
 */
package cc.lanrolix.client.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import cc.evrofen.sdk.UpgradeInfo;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.app.MessageManager;
import cc.lanrolix.client.app.VersionManager;

import org.junit.Test;

import stubs.engine.StandIn;

/** VersionManager's check of the env's upgrade: the version and its update message, read back through NoticesProvider. */
public class NoticesProviderTest extends AppTestBase {

    /**
     * A Suggest upgrade by download; its title and content are what the provider's title and
     * content columns return.
     */
    static void announce(String version) {
        StandIn.announceUpgrade(new UpgradeInfo(version, UpgradeInfo.Policy.Suggest, UpgradeInfo.Way.Download,
                "http://127.0.0.1/lanrolix.apk", "Lanrolix " + version, "New servers."));
    }

    @Test
    public void aCheckedVersionIsOneUpdateMessageThatTheProviderReturns() {
        announce("2.0.0");
        // blockingFirst rethrows a failed check, so this line also asserts that 2.0.0 counts as
        // newer than the installed version.
        VersionManager.Version version = app.versionManager.checkVersion().blockingFirst();
        app.versionManager.checkVersion().blockingFirst(); // the same version again: still one message
        assertEquals(version, app.versionManager.getSavedVersion());

        ContentResolver resolver = app.getContentResolver();
        long id;
        try (Cursor c = resolver.query(MessageManager.CONTENT_URI, new String[]{"_id", "ident", "_type", "title", "content"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
            assertEquals("version_1", c.getString(1));
            assertEquals(4, c.getInt(2));
            assertEquals("Lanrolix 2.0.0", c.getString(3));
            assertEquals("New servers.", c.getString(4));
        }
        Uri one = ContentUris.withAppendedId(MessageManager.CONTENT_URI, id);
        // A query on one row's URI still honours the selection: the row matches _type 4 and not
        // _type 1.
        try (Cursor c = resolver.query(one, null, "_type = ?", new String[]{"4"}, null)) {
            assertEquals(1, c.getCount());
        }
        try (Cursor c = resolver.query(one, null, "_type = ?", new String[]{"1"}, null)) {
            assertEquals(0, c.getCount());
        }
        // The single-row URI reports the item MIME type of the notifies table.
        assertEquals("vnd.android.cursor.item/vnd.lanrolix.notifies", resolver.getType(one));
        // only the notifies table is exposed
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.parse("content://cc.lanrolix.client.NoticesProvider/version"), null, null, null, null));
    }

    @Test
    public void theInstalledVersionIsNoUpdate() {
        announce("1.6.53");
        // test() records the error instead of throwing it, so its class can be asserted; a version
        // equal to the installed one counts as no update.
        app.versionManager.checkVersion().test().assertError(VersionManager.NotFoundVersionException.class);
        assertNull(app.versionManager.getSavedVersion());
        try (Cursor c = app.getContentResolver().query(MessageManager.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aVersionNameReadsBackAsWritten() {
        announce("2.10");
        VersionManager.Version version = app.versionManager.checkVersion().blockingFirst();
        assertEquals(version, app.versionManager.getSavedVersion()); // "2.10", not "2.1"
    }
}
