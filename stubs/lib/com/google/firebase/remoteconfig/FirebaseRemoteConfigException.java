/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigException (Firebase Remote
 * Config, outside code): what a failed fetch fails with.
 */
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

public class FirebaseRemoteConfigException extends FirebaseException {
    public FirebaseRemoteConfigException(String detailMessage) {
        super(detailMessage);
    }
}
