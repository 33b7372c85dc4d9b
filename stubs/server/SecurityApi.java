/*
 * Outside code: the older versions' account-security API on the stand-in server (StubServer), the
 * climb/... paths their security centre, records and account change call: verification codes
 * mailed to an address and checked, the payment password, Google Authenticator keys and codes
 * (RFC 6238 TOTP, as the Authenticator app computes them), the login password change, and the
 * points and invitation records. Its accounts are the "security" section of server-data.json;
 * what it mails stays in its mailbox for the tests to read.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityApi {
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final SecureRandom random = new SecureRandom();

    /** The accounts by user name (client id), as the paths change them. */
    private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** The verification codes sent, by their id. */
    private static final Map<String, JSONObject> codes = new ConcurrentHashMap<>();
    /** The last code mailed to each address. */
    private static final Map<String, String> mailbox = new ConcurrentHashMap<>();

    private SecurityApi() {
    }

    static void register() {
        users.clear();
        codes.clear();
        mailbox.clear();
        JSONArray accounts = StubServer.data("security").optJSONArray("users");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            try {
                JSONObject user = new JSONObject(accounts.getJSONObject(i).toString());
                users.put(user.getString("userName"), user);
            } catch (JSONException e) {
                throw new IllegalStateException("server data: security users", e);
            }
        }
        post("/climb/v2/code/sendVerification", SecurityApi::sendVerification);
        post("/climb/v2/code/checkVerification", SecurityApi::checkVerification);
        post("/climb/v2/user/payPassword", SecurityApi::payPassword);
        post("/climb/v2/code/getGoogleCode", SecurityApi::getGoogleCode);
        post("/climb/v2/code/checkGoogleCode", SecurityApi::checkGoogleCode);
        post("/climb/v2/user/changePassword", SecurityApi::changePassword);
        post("/climb/v2/user/getIntegral", SecurityApi::getIntegral);
        post("/climb/v2/user/getInvitation", SecurityApi::getInvitation);
    }

    private interface Path {
        JSONObject answer(JSONObject request) throws Exception;
    }

    /** A JSON body in; {"code":0,"data":...} out, or 401 when the answer is null. */
    private static void post(String path, Path handler) {
        StubServer.route("POST", path, call -> {
            JSONObject data = handler.answer(new JSONObject(call.bodyText()));
            if (data == null) return StubServer.json(401, new JSONObject().put("error", "unknown user"));
            return StubServer.json(200, new JSONObject().put("code", 0).put("data", data));
        });
    }

    // ---- the tests' handle ----

    /** The account of this user name as it stands now. */
    public static JSONObject user(String userName) {
        return users.get(userName);
    }

    /** The last verification code mailed to this address, or null. */
    public static String mailedCode(String address) {
        return mailbox.get(address);
    }

    /** What Google Authenticator shows now for this key. */
    public static String authenticatorCode(String key) {
        return totp(key, System.currentTimeMillis() / 30000L);
    }

    // ---- the paths ----

    private static JSONObject sendVerification(JSONObject request) throws JSONException {
        String address = request.optString("sendaddress");
        if (byMail(address) == null) return state("2");
        String id = "v" + (codes.size() + 1);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(id, new JSONObject().put("address", address).put("type", request.optString("sendtype"))
                .put("code", code).put("used", false));
        // Nothing is mailed in this stub: the code only goes into the in-memory mailbox, where
        // mailedCode finds the latest code for each address, unlike the real service, which sends
        // the code to that address.
        mailbox.put(address, code);
        return state("0").put("verification_id", id).put("mail", address);
    }

    /** "0" right, "1" already used, "2" no such code for this address and use. */
    private static JSONObject checkVerification(JSONObject request) throws JSONException {
        return state(checkCode(request.optString("codeid"), request.optString("sendaddress"),
                request.optString("sendtype"), request.optString("sendcode")));
    }

    private static String checkCode(String id, String address, String type, String code) {
        JSONObject sent = codes.get(id);
        if (sent == null || !sent.optString("address").equals(address) || !sent.optString("type").equals(type)
                || !sent.optString("code").equals(code)) {
            return "2";
        }
        return sent.optBoolean("used") ? "1" : "0";
    }

    /** "0" stored, "1" not six digits, "5" no account has this e-mail. */
    private static JSONObject payPassword(JSONObject request) throws JSONException {
        JSONObject user = byMail(request.optString("mail"));
        if (user == null) return state("5");
        String password = request.optString("paypwd");
        if (!password.matches("[0-9]{6}")) return state("1");
        user.put("payPassword", password);
        return state("0").put("mail", user.getString("mail")).put("userToken", user.optString("userToken"))
                .put("action", request.optString("action")).put("bindingTime", System.currentTimeMillis());
    }

    /** A new key for the account, kept until checkGoogleCode turns it on; "2" unknown user. */
    private static JSONObject getGoogleCode(JSONObject request) throws JSONException {
        JSONObject user = users.get(request.optString("userName"));
        if (user == null) return state("2");
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(BASE32.charAt(random.nextInt(32)));
        user.put("pendingGoogleKey", key.toString());
        return state("0").put("googleKey", key.toString());
    }

    /**
     * "check" tests a code of the key in use; "open" and "modify" turn the new key on, "close"
     * turns Authenticator off, each with a right mailed code. "0" done, "1" wrong Authenticator
     * code, "2" wrong mailed code, "4" unknown user.
     */
    private static JSONObject checkGoogleCode(JSONObject request) throws JSONException {
        JSONObject user = users.get(request.optString("userName"));
        if (user == null) return state("4");
        String action = request.optString("action");
        String codeId = request.optString("mailCodeId");
        if (!"check".equals(action)
                && !"0".equals(checkCode(codeId, user.optString("mail"), "google", request.optString("mailCode")))) {
            return state("2");
        }
        boolean newKey = "open".equals(action) || "modify".equals(action);
        String key = user.optString(newKey ? "pendingGoogleKey" : "googleKey");
        String posted = request.optString("googleKey");
        if (key.isEmpty() || (!posted.isEmpty() && !posted.equals(key)) || !verifyTotp(key, request.optString("googleCode"))) {
            return state("1");
        }
        if (!"check".equals(action)) {
            codes.get(codeId).put("used", true);
            user.put("googleKey", newKey ? key : "").put("googleCertification", newKey).remove("pendingGoogleKey");
        }
        return state("0").put("action", action);
    }

    /** "0" changed; "1" a wrong or used code, no such account, or fewer than 6 characters. */
    private static JSONObject changePassword(JSONObject request) throws JSONException {
        String mail = request.optString("mail");
        String id = request.optString("codeid");
        JSONObject user = byMail(mail);
        String password = request.optString("password");
        if (user == null || password.length() < 6
                || !"0".equals(checkCode(id, mail, "password", request.optString("sendcode")))) {
            return state("1");
        }
        codes.get(id).put("used", true);
        user.put("password", password);
        return state("0");
    }

    /** The points: earned, still running, and what is left to use. */
    private static JSONObject getIntegral(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) return null;
        double sfox = user.optDouble("sfox"), runningSfox = user.optDouble("running_sfox");
        double nu = user.optDouble("nu"), runningNu = user.optDouble("running_nu");
        return new JSONObject().put("code", 0).put("user", user.getString("userName"))
                .put("sfox", sfox).put("nu", nu).put("running_sfox", runningSfox).put("running_nu", runningNu)
                .put("current_sfox", sfox - runningSfox).put("current_nu", nu - runningNu);
    }

    /** The invitation code, the friends who used it, the uses left and what it brought. */
    private static JSONObject getInvitation(JSONObject request) throws JSONException {
        JSONObject user = signedIn(request);
        if (user == null) return null;
        int invited = user.optInt("invited");
        return state("0").put("userName", user.getString("userName"))
                .put("invitationCode", user.optString("invitationCode"))
                .put("userCount", invited).put("lastCount", user.optInt("invitationLimit") - invited)
                .put("sfox", user.optDouble("invitation_sfox")).put("nu", user.optDouble("invitation_nu"));
    }

    // ---- helpers ----

    private static JSONObject state(String state) throws JSONException {
        return new JSONObject().put("state", state);
    }

    /** The account with this e-mail, or null. */
    static JSONObject byMail(String mail) {
        for (JSONObject user : users.values()) {
            if (!mail.isEmpty() && mail.equalsIgnoreCase(user.optString("mail"))) return user;
        }
        return null;
    }

    private static JSONObject signedIn(JSONObject request) {
        JSONObject user = users.get(request.optString("userName"));
        return user != null && user.optString("userToken").equals(request.optString("userToken")) ? user : null;
    }

    private static boolean verifyTotp(String key, String code) {
        long step = System.currentTimeMillis() / 30000L;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(key, s).equals(code)) return true;
        }
        return false;
    }

    private static String totp(String key, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(key), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int value = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format(Locale.ROOT, "%06d", value % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32(String key) {
        ByteBuffer bytes = ByteBuffer.allocate(key.length() * 5 / 8);
        int buffer = 0, bits = 0;
        for (char c : key.toCharArray()) {
            buffer = (buffer << 5) | BASE32.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                bytes.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return bytes.array();
    }
}
