/*
 * Stand-in for com.facebook.Profile (Facebook SDK, outside code: a sign-in service): the current
 * user's public profile.
 */
package com.facebook;

public final class Profile {
    private static volatile Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        // The SDK also caches the profile and tells ProfileTrackers; this only sets the field.
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
