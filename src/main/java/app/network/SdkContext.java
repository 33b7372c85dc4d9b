/*
 * Context wrapper whose class initialiser loads the native library and whose constructor builds an
 * Sdk bound to itself, a new Handler and the configuration. new Handler() uses the calling
 * thread's Looper, so construct it on such a thread.
 */
package app.network;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import cc.evrofen.sdk.Sdk;

public final class SdkContext extends ContextWrapper {
    public static SdkContext instance;
    public static final SdkContext EMPTY = null;

    static {
        System.loadLibrary("sfox_sdk_android");
    }

    public SdkContext(Context context, Sdk.SdkConfiguration configuration) {
        super(context);
        new Sdk(this, new Handler(), configuration);
    }
}
