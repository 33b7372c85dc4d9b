/*
 * Stand-in for com.facebook.GraphRequest (Facebook SDK, outside code: a sign-in service). The
 * Graph API is played here: GET /me answers, for the user the access token was issued to by the
 * login screen (FacebookActivity), the fields asked ("fields", default "id,name"; "email" only with
 * the email permission). Anything else, an unknown token, or a run that set setFails(true), gets a
 * response without JSON.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static volatile boolean fails;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public final GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    public final Callback getCallback() {
        return callback;
    }

    public final AccessToken getAccessToken() {
        return accessToken;
    }

    public final String getGraphPath() {
        return graphPath;
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /** true: the Graph API answers every request with an error (no JSON). */
    public static void setFails(boolean fail) {
        fails = fail;
    }

    /** The Graph API's answer. */
    GraphResponse serve() {
        // The SDK sends the request over the network to the Graph API; here the answer is built
        // locally, and only for tokens FacebookActivity issued.
        FacebookActivity.Account user = fails || accessToken == null || accessToken.isExpired()
                ? null : FacebookActivity.accountFor(accessToken.getToken());
        String path = graphPath == null ? "" : graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (user == null || httpMethod != HttpMethod.GET || !path.equals("me")) {
            return new GraphResponse(this, null);
        }
        String fields = parameters.getString("fields");
        JSONObject json = new JSONObject();
        try {
            for (String field : (fields != null ? fields : "id,name").split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    json.put("id", user.id);
                } else if (field.equals("name")) {
                    json.putOpt("name", user.name);
                } else if (field.equals("email") && accessToken.getPermissions().contains("email")) {
                    json.putOpt("email", user.email);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(this, null);
        }
        return new GraphResponse(this, json);
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + ", parameters: " + parameters + "}";
    }
}
