package cc.lanrolix.client.utils;

/**
 * A key made safe as a file name: characters other than letters, digits, '.', '-' and '_' become '_'.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String toFileName(String key) {
        return key.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
