/*
 * Pairs a native pointer with a subscription id; the native destory method takes both as its
 * arguments.
 */
package cc.evrofen.sdk;

public final class EngineSub {
    public final long nativePtr;
    public long subId;

    public final native void destory(long handle, long subId);

    public EngineSub(long nativePtr, long subId) {
        this.nativePtr = nativePtr;
        this.subId = subId;
    }
}
