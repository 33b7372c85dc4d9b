/*
 * Wraps a native handle and reads an app's package name, version name and label through native
 * getters. Each getter is passed the stored nativePtr.
 */
package cc.evrofen.sdk;

public final class AppInfo {
    public final long nativePtr;

    public final native String getPackage(long handle);

    public final native String getVersion(long handle);

    public final native String getLabel(long handle);

    public final String getPackageName() {
        return this.getPackage(this.nativePtr);
    }

    public final String getVersionName() {
        return this.getVersion(this.nativePtr);
    }

    public final String getAppLabel() {
        return this.getLabel(this.nativePtr);
    }

    public AppInfo(long nativePtr) {
        this.nativePtr = nativePtr;
    }
}
