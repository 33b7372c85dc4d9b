/*
 * Turns the Graph "/me" response into a login outcome on the plugin's externalUser. A response
 * with no JSON is reported as an External error "query user no data". Otherwise a success is
 * reported with the id prefixed by "f_" and a map holding email and name.
 */
package app.sdk.facebook;

import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.plugin.login.facebook.FacebookLoginPlugin;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FacebookProfileCallback implements GraphRequest.Callback {
    public final FacebookLoginPlugin plugin;

    @Override
    public final void onCompleted(GraphResponse response) {
        JSONObject json = response.getJSONObject();
        // When both json and externalUser are null, control falls through, the next check skips,
        // and nothing is reported.
        if (json == null) {
            ExternalUser externalUser = this.plugin.externalUser;
            if (externalUser != null) {
                externalUser.reportLoginError(new cc.evrofen.sdk.Error(cc.evrofen.sdk.Error.ExternalUserLoginError.External, "query user no data"));
                return;
            }
        }
        if (json != null) {
            // optString returns an empty string for a missing key, so a response without an id
            // reports the user id "f_".
            String id = json.optString("id");
            // A LinkedHashMap keeps email before name in iteration order.
            HashMap fields = new LinkedHashMap<>();
            String email = json.optString("email");
            Intrinsics.checkExpressionValueIsNotNull(email, "it");
            fields.put("email", email);
            String name = json.optString("name");
            Intrinsics.checkExpressionValueIsNotNull(name, "it");
            fields.put("name", name);
            ExternalUser user = this.plugin.externalUser;
            if (user != null) {
                user.reportLoginSuccess("f_" + id, null, fields);
            }
        }
    }

    public FacebookProfileCallback(FacebookLoginPlugin facebookLoginPlugin) {
        this.plugin = facebookLoginPlugin;
    }
}
