/*
 * Stand-in for com.facebook.AccessTokenTracker (Facebook SDK, outside code: a sign-in service):
 * told of every change of the current access token while tracking (from construction on).
 */
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    public AccessTokenTracker() {
        // The SDK calls trackers through a local broadcast; here AccessToken calls them directly,
        // on the thread that set the token.
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (AccessToken.trackers) {
            if (!tracking) {
                AccessToken.trackers.add(this);
                tracking = true;
            }
        }
    }

    public void stopTracking() {
        synchronized (AccessToken.trackers) {
            AccessToken.trackers.remove(this);
            tracking = false;
        }
    }

    public boolean isTracking() {
        synchronized (AccessToken.trackers) {
            return tracking;
        }
    }
}
