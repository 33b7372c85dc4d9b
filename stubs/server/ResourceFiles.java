/*
 * Outside code: part of the stand-in for the older versions' servers (StubServer): the resource
 * server's files (pages, flags), which the app reaches under its resource-server setting
 * (AppPreferences.getResourceServer(), e.g. CountryInfo's /round_flag_code/<code>.png). Serves
 * the files of the folder named in server-data.json ("resources"."root"); other paths get 404.
 */
package stubs.server;

import okhttp3.mockwebserver.MockResponse;

import okio.Buffer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class ResourceFiles {

    private ResourceFiles() {
    }

    static void register() {
        File root = new File(StubServer.data("resources").optString("root", "stubs/server/www")).getAbsoluteFile();
        StubServer.route("GET", "/*", call -> serve(root, call.path));
    }

    private static MockResponse serve(File root, String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.toPath().startsWith(root.getCanonicalFile().toPath()) || !file.isFile()) {
            return StubServer.error(404, "no such file: " + path);
        }
        return new MockResponse()
                .setHeader("Content-Type", type(file.getName()))
                .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
    }

    private static String type(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".css")) return "text/css; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }
}
