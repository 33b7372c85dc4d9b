/*
 * Stand-in for com.facebook.GraphResponse (Facebook SDK, outside code: a sign-in service): the
 * Graph API's answer to one request; no JSON when the request failed.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject graphObject;

    GraphResponse(GraphRequest request, JSONObject graphObject) {
        this.request = request;
        this.graphObject = graphObject;
    }

    public final GraphRequest getRequest() {
        return request;
    }

    public final JSONObject getJSONObject() {
        // The SDK also reports failure through getError(); here only a null object shows it.
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (graphObject != null ? graphObject : "error") + "}";
    }
}
