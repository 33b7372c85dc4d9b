/*
 * Stand-in for com.facebook.login.DefaultAudience (Facebook SDK, outside code: a sign-in service).
 */
package com.facebook.login;

public enum DefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
