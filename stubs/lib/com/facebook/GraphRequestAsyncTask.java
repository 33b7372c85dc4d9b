/*
 * Stand-in for com.facebook.GraphRequestAsyncTask (Facebook SDK, outside code: a sign-in service):
 * runs a request in the background and calls its callback on the main thread, unless cancelled.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, List<GraphResponse>> {
    private final GraphRequest request;

    GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    @Override
    protected List<GraphResponse> doInBackground(Void... params) {
        return Collections.singletonList(request.serve());
    }

    @Override
    protected void onPostExecute(List<GraphResponse> responses) {
        GraphRequest.Callback callback = request.getCallback();
        if (callback != null) {
            callback.onCompleted(responses.get(0));
        }
    }
}
