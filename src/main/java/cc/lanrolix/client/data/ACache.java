/*
 * Stores strings as UTF-8 files, one per key, in a folder that get creates. Each key maps to a
 * file named by its hashCode, so put, getAsString and remove all reach the same file for the same
 * key.
 */
package cc.lanrolix.client.data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small disk cache: one file per key in an "ACache" folder under the directory given.
 */
public final class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(File parent) {
        File dir = new File(parent, "ACache");
        // Returns null when the folder is missing and cannot be made, so callers of get must
        // handle null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new ACache(dir);
    }

    private File file(String key) {
        // The name is the decimal hashCode: key "a" gives file "97", and a negative code gives a
        // name such as "-5".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            // Files.write with no options creates or truncates, so a new value fully replaces the
            // old one; a write error is only printed.
            Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Null when the key was never stored or cannot be read. */
    public String getAsString(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when no file existed for the key.
        return file(key).delete();
    }

    public void clear() {
        // Deletes the files inside but keeps the folder itself; listFiles returns null if the
        // folder cannot be listed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
