/*
 * Outside code: part of the stand-in for the older versions' servers (StubServer): what the
 * feedback page (FeedbackActivity) and the questionnaire page (QuestionnaireActivity) talk to.
 * The feedback page itself is a resource file (www/feedback/feedback.html); here: the upload of
 * its pictures (the API's climb/v2/feedback/upload, AppProxy), its submission, the questionnaire
 * page built from the questions in server-data.json ("questionnaire"), and the answers. The pages
 * send their parameters as ParamsEncryptor encodes them (key and params, form fields), which
 * decode() reverses. What arrives is kept in memory until the next reset.
 */
package stubs.server;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FeedbackQuestionnaireApi {
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final List<JSONObject> feedbacks = new ArrayList<>();
    private static final List<JSONObject> answers = new ArrayList<>();

    private FeedbackQuestionnaireApi() {
    }

    static void register() {
        synchronized (FeedbackQuestionnaireApi.class) {
            uploads.clear();
            feedbacks.clear();
            answers.clear();
        }
        StubServer.route("POST", "/climb/v2/feedback/upload", FeedbackQuestionnaireApi::upload);
        StubServer.route("POST", "/feedback/submit", FeedbackQuestionnaireApi::submitFeedback);
        StubServer.route("GET", "/questionnaire/questionnaire.html", call -> page());
        StubServer.route("POST", "/questionnaire/submit", FeedbackQuestionnaireApi::submitAnswers);
    }

    /** The file uploaded under this name ("data" of the upload's answer), or null. */
    public static synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The feedback submitted since the reset, decoded. */
    public static synchronized List<JSONObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The questionnaires answered since the reset: {"userName", "answers": {question id: answer}}. */
    public static synchronized List<JSONObject> answers() {
        return new ArrayList<>(answers);
    }

    /** The text ParamsEncryptor encoded: params (Base64) XORed with the key's bytes (hex). */
    public static String decode(String key, String params) {
        byte[] k = new byte[key.length() / 2];
        for (int i = 0; i < k.length; i++) k[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        byte[] data = Base64.getDecoder().decode(params);
        for (int i = 0; i < data.length; i++) data[i] ^= k[i % k.length];
        return new String(data, StandardCharsets.UTF_8);
    }

    /** One multipart part "file": kept under a new name, which the answer's "data" gives. */
    private static MockResponse upload(StubServer.Call call) throws JSONException {
        String type = call.headers.get("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] file = at < 0 ? null : filePart(call.body, type.substring(at + "boundary=".length()));
        if (file == null) return StubServer.error(400, "no file");
        String name = "uploads/" + UUID.randomUUID() + ".jpg";
        synchronized (FeedbackQuestionnaireApi.class) {
            uploads.put(name, file);
        }
        return StubServer.json(200, new JSONObject().put("code", 0).put("data", name));
    }

    /** The content of the part named "file" in a multipart body, or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (next < 0) return null;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (headersEnd > 0 && headersEnd < next && text.substring(start, headersEnd).contains("name=\"file\"")) {
                return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next + 2;
        }
        return null;
    }

    /** The feedback page's submission: its text ("content") must not be empty. */
    private static MockResponse submitFeedback(StubServer.Call call) throws JSONException {
        JSONObject params = params(call);
        if (params == null) return StubServer.json(400, new JSONObject().put("code", 1).put("msg", "bad params"));
        if (params.optString("content").trim().isEmpty()) {
            return StubServer.json(200, new JSONObject().put("code", 1).put("msg", "content is empty"));
        }
        synchronized (FeedbackQuestionnaireApi.class) {
            feedbacks.add(params);
            return StubServer.json(200, new JSONObject().put("code", 0).put("data", feedbacks.size()));
        }
    }

    /** Answers: every question of the data file answered with one of its options. */
    private static MockResponse submitAnswers(StubServer.Call call) throws JSONException {
        JSONObject params = params(call);
        JSONArray list = params == null ? null : params.optJSONArray("questionList");
        if (list == null) return StubServer.json(400, new JSONObject().put("status", "failure").put("msg", "bad params"));
        JSONObject given = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            JSONObject answer = list.getJSONObject(i);
            given.put(answer.getString("id"), answer.getString("answer"));
        }
        JSONArray questions = StubServer.data("questionnaire").getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            String answer = given.optString(question.getString("id"), null);
            if (!isOption(question.getJSONArray("options"), answer)) {
                return StubServer.json(200, new JSONObject().put("status", "failure")
                        .put("msg", "question " + question.getString("id") + " not answered"));
            }
        }
        synchronized (FeedbackQuestionnaireApi.class) {
            answers.add(new JSONObject().put("userName", params.optString("userName")).put("answers", given));
        }
        return StubServer.json(200, new JSONObject().put("status", "success"));
    }

    private static boolean isOption(JSONArray options, String answer) throws JSONException {
        for (int i = 0; i < options.length(); i++) {
            if (options.getString(i).equals(answer)) return true;
        }
        return false;
    }

    /** The form fields key and params, decoded into the JSON the page encoded; null if they are not. */
    private static JSONObject params(StubServer.Call call) {
        Map<String, String> form = new HashMap<>();
        for (String pair : call.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        try {
            return new JSONObject(decode(form.get("key"), form.get("params")));
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    /** The questionnaire page: the data file's questions, one group of choices each. */
    private static MockResponse page() throws JSONException {
        JSONArray questions = StubServer.data("questionnaire").getJSONArray("questions");
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<title>Questionnaire</title></head><body>\n<form id=\"questions\">\n");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            String id = question.getString("id");
            html.append("<fieldset data-id=\"").append(id).append("\"><legend>")
                    .append(question.getString("text")).append("</legend>\n");
            JSONArray options = question.getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                html.append("<label><input type=\"radio\" name=\"").append(id).append("\" value=\"")
                        .append(options.getString(j)).append("\">").append(options.getString(j)).append("</label>\n");
            }
            html.append("</fieldset>\n");
        }
        html.append("</form>\n<button onclick=\"send()\">Send</button>\n<script>\n"
                + "function send() {\n"
                + "  var list = [];\n"
                + "  var sets = document.querySelectorAll('fieldset');\n"
                + "  for (var i = 0; i < sets.length; i++) {\n"
                + "    var id = sets[i].getAttribute('data-id');\n"
                + "    var checked = document.querySelector('input[name=\"' + id + '\"]:checked');\n"
                + "    if (!checked) { app.answerEmpty(); return; }\n"
                + "    list.push({id: id, answer: checked.value});\n"
                + "  }\n"
                + "  var e = app.encodeParams(JSON.stringify({questionList: list}));\n"
                + "  if (!e) return;\n"
                + "  e = JSON.parse(e);\n"
                + "  var x = new XMLHttpRequest();\n"
                + "  x.open('POST', '/questionnaire/submit');\n"
                + "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
                + "  x.onload = function () { app.finishSubmit(JSON.parse(x.responseText).status); };\n"
                + "  x.onerror = function () { app.netError(); };\n"
                + "  x.send('key=' + encodeURIComponent(e.key) + '&params=' + encodeURIComponent(e.params));\n"
                + "}\n</script>\n</body></html>\n");
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.toString());
    }
}
