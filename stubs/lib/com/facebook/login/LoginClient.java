/*
 * Stand-in for com.facebook.login.LoginClient (Facebook SDK, outside code: a sign-in service): the
 * login request the login screen is started with, and the result it answers with. Request's
 * constructor is package-private in the library; FacebookLoginPlugin builds one, so it is public
 * here.
 */
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginClient {
    private LoginClient() {
    }

    public static int getLoginRequestCode() {
        return CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    public static class Request implements Parcelable {
        private final LoginBehavior loginBehavior;
        private final Set<String> permissions;
        private final DefaultAudience defaultAudience;
        private final String authType;
        private final String applicationId;
        private final String authId;
        private boolean isRerequest;

        public Request(LoginBehavior loginBehavior, Set<String> permissions, DefaultAudience defaultAudience,
                       String authType, String applicationId, String authId) {
            this.loginBehavior = loginBehavior;
            this.permissions = permissions != null ? permissions : new HashSet<String>();
            this.defaultAudience = defaultAudience;
            this.authType = authType;
            this.applicationId = applicationId;
            this.authId = authId;
        }

        public LoginBehavior getLoginBehavior() {
            return loginBehavior;
        }

        public Set<String> getPermissions() {
            return permissions;
        }

        public DefaultAudience getDefaultAudience() {
            return defaultAudience;
        }

        public String getAuthType() {
            return authType;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public String getAuthId() {
            return authId;
        }

        public boolean isRerequest() {
            return isRerequest;
        }

        public void setRerequest(boolean isRerequest) {
            this.isRerequest = isRerequest;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(loginBehavior != null ? loginBehavior.name() : null);
            dest.writeStringList(new ArrayList<>(permissions));
            dest.writeString(defaultAudience != null ? defaultAudience.name() : null);
            dest.writeString(authType);
            dest.writeString(applicationId);
            dest.writeString(authId);
            dest.writeInt(isRerequest ? 1 : 0);
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel source) {
                String behavior = source.readString();
                ArrayList<String> permissions = new ArrayList<>();
                source.readStringList(permissions);
                String audience = source.readString();
                Request request = new Request(behavior != null ? LoginBehavior.valueOf(behavior) : null,
                        new HashSet<>(permissions), audience != null ? DefaultAudience.valueOf(audience) : null,
                        source.readString(), source.readString(), source.readString());
                request.setRerequest(source.readInt() != 0);
                return request;
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };
    }

    /** The login screen's outcome, carried in its result intent. */
    public static class Result {
        static final String RESULT_KEY = "com.facebook.LoginFragment:Result";

        public enum Code {
            SUCCESS,
            CANCEL,
            ERROR
        }

        public final Request request;
        public final Code code;
        public final AccessToken token;
        public final String errorMessage;

        /**
         * The SDK's constructor is not public and also takes an error code; it builds results
         * through static factories such as createTokenResult.
         */
        public Result(Request request, Code code, AccessToken token, String errorMessage) {
            this.request = request;
            this.code = code;
            this.token = token;
            this.errorMessage = errorMessage;
        }

        /**
         * The SDK's Result is a Parcelable with no toIntent or fromIntent, and the result intent
         * carries it whole under RESULT_KEY rather than flattened into a Bundle as here.
         */
        public Intent toIntent() {
            Bundle b = new Bundle();
            b.putParcelable("request", request);
            b.putString("code", code.name());
            b.putString("error", errorMessage);
            if (token != null) {
                b.putString("token", token.getToken());
                b.putString("application_id", token.getApplicationId());
                b.putString("user_id", token.getUserId());
                b.putStringArrayList("permissions", new ArrayList<>(token.getPermissions()));
                b.putLong("expires", token.getExpires() != null ? token.getExpires().getTime() : -1);
            }
            return new Intent().putExtra(RESULT_KEY, b);
        }

        /** null when the intent carries no result. */
        public static Result fromIntent(Intent data) {
            Bundle b = data == null ? null : data.getBundleExtra(RESULT_KEY);
            if (b == null || b.getString("code") == null) {
                return null;
            }
            AccessToken token = null;
            if (b.getString("token") != null) {
                long expires = b.getLong("expires", -1);
                token = new AccessToken(b.getString("token"), b.getString("application_id"), b.getString("user_id"),
                        b.getStringArrayList("permissions"), expires < 0 ? null : new Date(expires));
            }
            return new Result(b.<Request>getParcelable("request"), Code.valueOf(b.getString("code")), token,
                    b.getString("error"));
        }
    }
}
