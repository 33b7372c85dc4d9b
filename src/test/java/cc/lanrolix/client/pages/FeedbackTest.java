/*
 * Drives the feedback page that About opens against the stub resource server, calling the page's
 * app bridge by reflection as the page's script would. A gallery provider registered under the
 * media authority and a generated noisy JPEG stand behind the image picker. The permission request
 * and the gallery pick are answered by hand through the shadows. The tests check the params handed
 * to the page, uploads within the page's byte limit, the submit round trip through encodeParams,
 * the server's refusal message and a refused permission, with FeedbackQuestionnaireApi recording
 * what reached the server.
 */
package cc.lanrolix.client.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AboutActivity;
import cc.lanrolix.client.activity.FeedbackActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import stubs.server.FeedbackQuestionnaireApi;
import stubs.server.StubServer;

/** About's feedback entry: the feedback page of the resource server and its bridge "app". */
public class FeedbackTest extends OlderPageTestBase {
    /**
     * The upload endpoint, used only to show that a refused upload never reached the server.
     */
    private static final String UPLOAD = "/climb/v2/feedback/upload";

    /** The device's gallery: the one picture it holds, at content://media/external/images/media/1. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by photo() before the provider is registered; static because Robolectric creates the
         * provider instance itself.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // Only id 1 has a row; any other id gives an empty cursor, so a pick of another id
            // finds no file.
            if (ContentUris.parseId(uri) == 1) cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private FeedbackActivity feedback() {
        click(home(), R.id.about);
        click(next(AboutActivity.class), R.id.view_feedback);
        FeedbackActivity feedback = next(FeedbackActivity.class);
        // pageFinished lets the activity finish its load handling, hiding the progress and handing
        // the page its params, before a test calls the bridge.
        pageFinished(web(feedback));
        return feedback;
    }

    private static WebView web(FeedbackActivity feedback) {
        return feedback.findViewById(R.id.web);
    }

    /** Calls the page's bridge as its script does. */
    private static Object bridge(FeedbackActivity feedback, String name, Object... args) throws Exception {
        Object app = shadowOf(web(feedback)).getJavascriptInterface("app");
        // The first public method with that name is invoked, so for an overloaded name whichever
        // one getMethods lists first is used, and the arguments must fit its parameters.
        for (Method method : app.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(app, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** A photo of the gallery: a JPEG file of 400 x 300 noisy pixels. */
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the picture the same on every run; the random red channel keeps the JPEG
        // large, so a 60,000-byte limit can be met but a 1,000-byte one cannot.
        Random random = new Random(1);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 400; x++) bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), x % 256, y % 256));
        File file = new File(app.getFilesDir(), "DCIM/photo.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 gives the largest file, which leaves the app's compression to bring it
            // under the page's limit.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Gallery.path = file.getAbsolutePath();
        // Registered under MediaStore.AUTHORITY so that the picked content URI resolves to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return file;
    }

    /** The page's pickImage: the permission asked and given, then the photo picked in the gallery. */
    private String pick(FeedbackActivity feedback) throws Exception {
        String path = photo().getAbsolutePath();
        bridge(feedback, "pickImage", "picture");
        ShadowActivity.PermissionsRequest asked = shadowOf(feedback).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Takes the permission screen off the queue so that the next for-result start read is the
        // gallery's.
        shadowOf(feedback).getNextStartedActivityForResult(); // the system's permission screen
        // Granting in the shadow app before delivering the result keeps the permission check and
        // the callback in agreement.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        feedback.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(feedback).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        // The page gets back the key it passed to pickImage together with the quoted path.
        assertEquals("onImagePicked(\"picture\", " + JSONObject.quote(path) + ")", lastScript(web(feedback)));
        return path;
    }

    @Test
    public void feedbackFromAboutLoadsTheResourceServersPageAndHandsItTheParams() throws Exception {
        click(home(), R.id.about);
        click(next(AboutActivity.class), R.id.view_feedback);
        FeedbackActivity feedback = next(FeedbackActivity.class);
        String url = shadowOf(web(feedback)).getLastLoadedUrl();
        assertEquals(StubServer.url() + "/feedback/feedback.html?versionName=1.6.46", url);
        // The served page itself calls app.upload, which ties the bridge method to what the page
        // really uses.
        assertTrue(get(url).contains("app.upload(path"));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.progress).getVisibility());

        pageFinished(web(feedback));
        assertEquals(View.GONE, feedback.findViewById(R.id.progress).getVisibility());
        String script = lastScript(web(feedback));
        assertTrue(script, script.startsWith("callJsParamsInfo('{"));
        // Drops the callJsParamsInfo(' prefix and the closing two characters to leave the JSON.
        JSONObject params = new JSONObject(script.substring("callJsParamsInfo('".length(), script.length() - 2));
        assertEquals("en", params.getString("language"));
        assertEquals("1.6.53", params.getString("appVersion"));
        assertTrue(params.has("userName") && params.has("token"));
    }

    @Test
    public void aPickedPhotoUploadsToTheServerWithinThePagesLimit() throws Exception {
        FeedbackActivity feedback = feedback();
        String path = pick(feedback);

        // 60_000L is the byte limit the page passes for this upload.
        bridge(feedback, "upload", path, 60_000L);
        await(() -> lastScript(web(feedback)).startsWith("onUploadSuccess("));
        String script = lastScript(web(feedback));
        // Wrapping the callback's arguments in brackets makes them a JSON array; the second
        // element is the name the server stored the file under.
        String name = new JSONArray("[" + script.substring("onUploadSuccess(".length(), script.length() - 1) + "]").getString(1);
        byte[] uploaded = FeedbackQuestionnaireApi.upload(name);
        assertNotNull(name, uploaded);
        // Under the limit while still 400 x 300, so the size came down by compression and not by
        // scaling.
        assertTrue(uploaded.length <= 60_000);
        Bitmap kept = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(400, kept.getWidth());
        assertEquals(300, kept.getHeight());
    }

    @Test
    public void theSentFeedbackReachesTheServerAndTheScreenClosesDone() throws Exception {
        FeedbackActivity feedback = feedback();
        // Cyrillic, Chinese and a check mark show that encodeParams keeps non-ASCII text intact
        // through the submit.
        JSONObject page = new JSONObject().put("content", "Проверка: 连接很慢 ✓").put("pictures", new JSONArray().put("uploads/a.jpg"));
        JSONObject answer = post("/feedback/submit", (String) bridge(feedback, "encodeParams", page.toString()));
        assertEquals(0, answer.getInt("code"));
        assertEquals(1, FeedbackQuestionnaireApi.feedbacks().size());
        // The stored feedback equals the page's JSON exactly.
        assertEquals(page.toString(), FeedbackQuestionnaireApi.feedbacks().get(0).toString());

        // Handing the server's answer back finishes the screen with RESULT_OK.
        bridge(feedback, "setResultCompleted", answer.toString());
        assertTrue(feedback.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }

    @Test
    public void refusedFeedbackShowsTheServersMessageForAShortWhile() throws Exception {
        FeedbackActivity feedback = feedback();
        // The server refuses a blank content with a message instead of code 0.
        JSONObject answer = post("/feedback/submit", (String) bridge(feedback, "encodeParams", "{\"content\":\" \"}"));
        bridge(feedback, "message", answer.getString("msg"));
        ShadowLooper.idleMainLooper();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("content is empty", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // After two seconds on the main looper, the message dialog has closed by itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(message.isShowing());
        assertTrue(FeedbackQuestionnaireApi.feedbacks().isEmpty());
    }

    @Test
    public void onlyAPickedFileIsUploadedAndOnlyWhenItFitsTheLimit() throws Exception {
        FeedbackActivity feedback = feedback();
        // the gallery's photo, before it is picked
        String path = photo().getAbsolutePath();
        // Not picked yet, so the bridge refuses the path as not accessible even though the file
        // exists.
        bridge(feedback, "upload", path, 60_000L);
        await(() -> lastScript(web(feedback)).startsWith("onUploadFailure("));
        assertEquals("onUploadFailure(" + JSONObject.quote(path) + "," + JSONObject.quote("file not accessible") + ")",
                lastScript(web(feedback)));

        pick(feedback);
        // Picked now, but the noisy photo does not fit in 1,000 bytes.
        bridge(feedback, "upload", path, 1_000L);
        await(() -> lastScript(web(feedback)).startsWith("onUploadFailure("));
        assertEquals("onUploadFailure(" + JSONObject.quote(path) + "," + JSONObject.quote("compress fail") + ")",
                lastScript(web(feedback)));
        // Neither failure sent a request to the upload endpoint.
        assertTrue(StubServer.received(UPLOAD).isEmpty());
    }

    @Test
    public void aRefusedPermissionOpensNoGalleryAndIsNotAskedAgain() throws Exception {
        FeedbackActivity feedback = feedback();
        bridge(feedback, "pickImage", "picture");
        ShadowActivity.PermissionsRequest asked = shadowOf(feedback).getLastRequestedPermission();
        shadowOf(feedback).getNextStartedActivityForResult(); // the system's permission screen
        // Denied without granting in the shadow app.
        feedback.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // the screen itself is the last one started: no gallery, nor the permission asked again
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(feedback).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The same request object means no second permission request was made.
        assertSame(asked, shadowOf(feedback).getLastRequestedPermission());
    }
}
