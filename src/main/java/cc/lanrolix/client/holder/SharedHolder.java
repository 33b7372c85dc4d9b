/*
 * Keeps a single app-change listener in a static field; setting a new one replaces the old one,
 * and passing null clears it.
 */
package cc.lanrolix.client.holder;

/** Holds the listener told when an app is installed or removed (the per-app routing list). */
public final class SharedHolder {
    public interface AppChangeListener {
        void onAppChanged(boolean appChanged, String pkgName);
    }

    public static AppChangeListener callback;

    private SharedHolder() {
    }

    public static void setAppChangeListener(AppChangeListener listener) {
        callback = listener;
    }
}
