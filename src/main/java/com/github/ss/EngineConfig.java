/*
 * Builds a three-key JSON object from the given strings and returns both its text and the object.
 * The text is taken at creation, so later changes to the object do not reach it.
 */
package com.github.ss;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/** The engine's configuration: its JSON, and the same values as an object. */
final class EngineConfig {
    private EngineConfig() {
    }

    static Pair<String, JSONObject> create(String lang, String country, String settingProfile) {
        JSONObject o = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so a null lang, country or
            // settingProfile is simply left out.
            o.put("lang", lang).put("country", country).put("setting-profile", settingProfile);
        } catch (JSONException ignored) {
            // keys are constants and values strings
        }
        return new Pair<>(o.toString(), o);
    }
}
