/*
 * Holds a native pointer for device information; no method here reads it.
 */
package cc.evrofen.sdk;

public final class DeviceInfo {
    public final long nativePtr;

    public DeviceInfo(long ptr) {
        this.nativePtr = ptr;
    }
}
