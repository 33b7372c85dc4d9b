/*
 * Stand-in for com.facebook.CallbackManager (Facebook SDK, outside code: a sign-in service): routes
 * activity results to the SDK callbacks registered for their request codes.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /**
     * The SDK's interface also has a nested Factory with create(); this one has none.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
