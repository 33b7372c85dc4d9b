/*
 * Stand-in for com.facebook.AccessToken (Facebook SDK, outside code: a sign-in service): a token
 * the login screen issued for a user, and the current one.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken current;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Date expirationTime) {
        // The SDK's constructor rejects a null or empty token, application id or user id; this one
        // accepts any of them.
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(
                permissions != null ? new HashSet<>(permissions) : new HashSet<String>());
        this.expires = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Tells the trackers when the current token changes. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // The SDK also saves the token to its cache and tells trackers through a local broadcast;
        // here nothing is stored and trackers are called directly, on the setter's thread.
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) {
            List<AccessTokenTracker> tracking;
            synchronized (trackers) {
                tracking = new ArrayList<>(trackers);
            }
            for (AccessTokenTracker tracker : tracking) {
                tracker.onCurrentAccessTokenChanged(old, accessToken);
            }
        }
    }

    public static boolean isCurrentAccessTokenActive() {
        AccessToken accessToken = current;
        return accessToken != null && !accessToken.isExpired();
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
