/*
 * Stand-in for com.facebook.FacebookSdk (Facebook SDK, outside code: a sign-in service). It is
 * initialized at app start by com.facebook.internal.FacebookInitProvider when the manifest declares
 * it, as the library's own manifest does, or by sdkInitialize; the app id comes from the manifest
 * meta-data com.facebook.sdk.ApplicationId.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.internal.Validate;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 0xface;

    private static volatile Context applicationContext;
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Validate.notNull(context, "applicationContext");
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A process has one application; a new one (a test's) takes over.
        if (applicationContext == appContext) {
            return;
        }
        // The SDK ignores any call after the first; here a different application context replaces
        // the stored one.
        applicationContext = appContext;
        if (applicationId == null) {
            try {
                ApplicationInfo ai = applicationContext.getPackageManager()
                        .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                Object id = ai.metaData == null ? null : ai.metaData.get(APPLICATION_ID_PROPERTY);
                if (id != null) {
                    // The SDK also strips an "fb" prefix from a string id and rejects a numeric
                    // one; String.valueOf here takes any value.
                    applicationId = String.valueOf(id);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        Validate.sdkInitialized();
        return applicationContext;
    }

    public static String getApplicationId() {
        Validate.sdkInitialized();
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static int getCallbackRequestCodeOffset() {
        return DEFAULT_CALLBACK_REQUEST_CODE_OFFSET;
    }

    /** Not initialized, no app id: as before the app started. */
    public static synchronized void reset() {
        applicationContext = null;
        applicationId = null;
    }
}
