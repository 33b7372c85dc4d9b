/*
 * Stand-in for com.facebook.login.LoginBehavior (Facebook SDK, outside code: a sign-in service).
 */
package com.facebook.login;

public enum LoginBehavior {
    /**
     * The SDK's enum has more values, such as NATIVE_ONLY and WEB_VIEW_ONLY.
     */
    NATIVE_WITH_FALLBACK,
    WEB_ONLY
}
