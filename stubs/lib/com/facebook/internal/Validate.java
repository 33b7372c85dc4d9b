/*
 * Stand-in for com.facebook.internal.Validate (Facebook SDK, outside code: a sign-in service).
 */
package com.facebook.internal;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public final class Validate {
    private Validate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void sdkInitialized() {
        if (!FacebookSdk.isInitialized()) {
            // The SDK throws FacebookSdkNotInitializedException here, a subclass of
            // FacebookException.
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }
}
