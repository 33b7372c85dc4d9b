/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In,
 * play-services-auth, outside code: a sign-in service). GoogleSignInAccount, GoogleSignInOptions
 * and the Task API are the real, served ones.
 *
 * The sign-in screen and Google's side are played by the run: it supplies the account the user
 * picks (account; none: the user cancels) or a failure status (failStatus), answers the started
 * sign-in intent with answer(intent), and may hold sign-outs in flight (holdSignOuts /
 * completeSignOuts).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String EXTRA_STATUS = "googleSignInStatus";

    // The run's side.
    private static GoogleSignInAccount account;
    private static int failStatus;
    private static boolean holdSignOuts;
    private static final List<TaskCompletionSource<Void>> heldSignOuts = new ArrayList<>();
    /** The signed-in account, as the library keeps it for getLastSignedInAccount. */
    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * Only a static field is read, so a sign-in lasts as long as the process, whereas the library
     * keeps the signed-in account in the app's stored preferences, where it survives a restart.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /**
     * The outcome the sign-in screen put in its result: the account, or an ApiException with the
     * status (no result data at all: INTERNAL_ERROR).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount signedInAccount = data.getParcelableExtra(EXTRA_ACCOUNT);
        if (signedInAccount == null) {
            Status status = data.getParcelableExtra(EXTRA_STATUS);
            return Tasks.forException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
        }
        return Tasks.forResult(signedInAccount);
    }

    static synchronized Task<Void> startSignOut() {
        TaskCompletionSource<Void> signOut = new TaskCompletionSource<>();
        if (holdSignOuts) {
            heldSignOuts.add(signOut);
        } else {
            signedIn = null;
            signOut.setResult(null);
        }
        return signOut.getTask();
    }

    // The run's side: the sign-in screen and the account behind it.

    /** An account as Google returns it (the id token is what the server client id is given). */
    public static GoogleSignInAccount newAccount(String id, String idToken, String email, String givenName,
                                                 String familyName, Uri photoUrl) {
        return newAccount(id, idToken, email, givenName, familyName, photoUrl, null);
    }

    private static GoogleSignInAccount newAccount(String id, String idToken, String email, String givenName,
                                                  String familyName, Uri photoUrl, List<Scope> scopes) {
        String displayName = givenName == null ? familyName : familyName == null ? givenName : givenName + " " + familyName;
        return new GoogleSignInAccount(3, id, idToken, email, displayName, photoUrl, null,
                System.currentTimeMillis() / 1000 + 3600, id, scopes != null ? scopes : new ArrayList<Scope>(),
                givenName, familyName);
    }

    /** The account the user picks on the sign-in screen; null: the user cancels. */
    public static synchronized void setAccount(GoogleSignInAccount picked) {
        account = picked;
    }

    /** Non-zero: sign-in fails with this status code (0: it does not). */
    public static synchronized void setFailStatus(int statusCode) {
        failStatus = statusCode;
    }

    /** Makes an account the signed-in one, as if an earlier run had signed it in (null: none). */
    public static synchronized void setSignedInAccount(GoogleSignInAccount signedInAccount) {
        signedIn = signedInAccount;
    }

    /** true: sign-outs stay in flight until completeSignOuts(). */
    public static synchronized void setHoldSignOuts(boolean hold) {
        holdSignOuts = hold;
    }

    /** Completes every sign-out held in flight (the account is then signed out). */
    public static void completeSignOuts() {
        List<TaskCompletionSource<Void>> held;
        synchronized (GoogleSignIn.class) {
            held = new ArrayList<>(heldSignOuts);
            heldSignOuts.clear();
            if (!held.isEmpty()) {
                signedIn = null;
            }
        }
        for (TaskCompletionSource<Void> signOut : held) {
            signOut.setResult(null);
        }
    }

    /** Sign-outs held in flight. */
    public static synchronized int heldSignOutCount() {
        return heldSignOuts.size();
    }

    /**
     * The sign-in screen's answer to a started sign-in intent: with an account, RESULT_OK and the
     * account with what the intent's options asked for (the id token only when requested, the
     * email for the email scope, names and photo for the profile scope), which is then the
     * signed-in one; otherwise RESULT_CANCELED and the failure status, or SIGN_IN_CANCELLED.
     */
    public static synchronized Instrumentation.ActivityResult answer(Intent signInIntent) {
        Intent data = new Intent();
        if (failStatus != 0 || account == null) {
            int code = failStatus != 0 ? failStatus : GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
            data.putExtra(EXTRA_STATUS, new Status(code, GoogleSignInStatusCodes.getStatusCodeString(code)));
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        GoogleSignInOptions options = signInIntent == null ? null : signInIntent.getParcelableExtra(EXTRA_CONFIG);
        GoogleSignInAccount result = account;
        if (options != null) {
            List<Scope> scopes = options.getScopes();
            boolean email = scopes.contains(new Scope("email"));
            boolean profile = scopes.contains(new Scope("profile"));
            result = newAccount(account.getId(), options.isIdTokenRequested() ? account.getIdToken() : null,
                    email ? account.getEmail() : null, profile ? account.getGivenName() : null,
                    profile ? account.getFamilyName() : null, profile ? account.getPhotoUrl() : null, scopes);
        }
        signedIn = result;
        data.putExtra(EXTRA_ACCOUNT, result);
        data.putExtra(EXTRA_STATUS, Status.RESULT_SUCCESS);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /** Back to the start: no account, no failure, no held sign-outs, nobody signed in. */
    public static synchronized void reset() {
        account = null;
        failStatus = 0;
        holdSignOuts = false;
        heldSignOuts.clear();
        signedIn = null;
    }
}
