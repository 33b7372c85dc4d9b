package cc.lanrolix.client;

/**
 * The build's constants (Gradle would generate this class; the Maven build keeps it here).
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.6.53";
}
