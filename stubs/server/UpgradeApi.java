/*
 * Outside code: part of the stand-in for the older versions' servers (StubServer): the upgrade's
 * APK, which UpgradeService downloads from the URL the env's upgrade info names. GET
 * /upgrade/lanrolix-<version>.apk answers the package of each version the server has (its
 * "upgrade"."versions" in server-data.json, and those a test publishes), in slices so that the
 * download takes a moment; any other version gets 404.
 */
package stubs.server;

import okhttp3.mockwebserver.MockResponse;

import okio.Buffer;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpgradeApi {
    private static final Pattern PATH = Pattern.compile("/upgrade/lanrolix-(.+)\\.apk");
    private static final Set<String> versions = ConcurrentHashMap.newKeySet();

    private UpgradeApi() {
    }

    static void register() {
        versions.clear();
        JSONArray list = StubServer.data("upgrade").optJSONArray("versions");
        for (int i = 0; list != null && i < list.length(); i++) {
            versions.add(list.optString(i));
        }
        StubServer.route("GET", "/upgrade/*", call -> serve(call.path));
    }

    /** Where the server serves this version's package. */
    public static String apkUrl(String version) {
        return StubServer.url() + "/upgrade/lanrolix-" + version + ".apk";
    }

    /** The server has this version's package from now on. */
    public static void publish(String version) {
        versions.add(version);
    }

    /** The package of a version: a zip that names the version, with 64 KiB of code that does not compress. */
    public static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry name = new ZipEntry("assets/version.txt");
            name.setTime(0);
            zip.putNextEntry(name);
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            ZipEntry code = new ZipEntry("classes.dex");
            code.setTime(0);
            zip.putNextEntry(code);
            byte[] payload = new byte[64 * 1024];
            new Random(version.hashCode()).nextBytes(payload);
            zip.write(payload);
        }
        return bytes.toByteArray();
    }

    private static MockResponse serve(String path) throws IOException {
        Matcher m = PATH.matcher(path);
        if (!m.matches() || !versions.contains(m.group(1))) {
            return StubServer.error(404, "no such package: " + path);
        }
        return new MockResponse()
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(apk(m.group(1))))
                .throttleBody(16 * 1024, 200, TimeUnit.MILLISECONDS);
    }
}
