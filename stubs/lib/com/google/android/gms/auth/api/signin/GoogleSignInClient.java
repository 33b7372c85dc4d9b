/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In,
 * play-services-auth, outside code: a sign-in service). Its sign-in intent is answered by
 * GoogleSignIn.answer; sign-out is a real Task that a run may hold in flight.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** An intent for the sign-in screen, carrying the options it is to honour. */
    public Intent getSignInIntent() {
        // Names no activity class, so whatever in this app's package handles the action answers
        // it, not the library's own sign-in activity.
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GoogleSignIn.EXTRA_CONFIG, options);
        return intent;
    }

    /** Completes when the account is signed out (at once, unless the run holds sign-outs). */
    public Task<Void> signOut() {
        return GoogleSignIn.startSignOut();
    }
}
