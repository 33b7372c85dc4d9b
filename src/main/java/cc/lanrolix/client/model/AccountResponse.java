/*
 * Holds an account reply as a bean that Gson fills from JSON, with plain getters and setters over
 * the fields. The fields cover identity (user id and token), routing settings (route hash, country
 * code, router use, running mode, router device id) and two float balances. toString renders only
 * the routing fields as indented JSON, and falls back to the default object form if building that
 * JSON throws.
 */
package cc.lanrolix.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号返回的信息
 */

public class AccountResponse implements Serializable {

    private String action;
    private String state;
    private long userId;
    private String userToken;
    private String address;
    /**
     * Annotated fields keep the given JSON key whatever naming policy the Gson instance uses;
     * action, state, userId, userToken and address bind by field name alone.
     */
    @SerializedName(value = "routeMD5")
    private String routeMD5;
    @SerializedName(value = "countryCode")
    private String countryCode;
    @SerializedName(value = "useRouter")
    private String useRouter;
    @SerializedName(value = "runningMode")
    private String runningMode;
    @SerializedName(value = "useRouterDeviceId")
    private String useRouterDeviceId;

    /**
     * A reply without these keys leaves both balances at 0.0.
     */
    @SerializedName(value = "sfox")
    private float sFox = 0.0f;
    @SerializedName(value = "nu")
    private float NU = 0.0f;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRouteMD5() {
        return routeMD5;
    }

    public void setRouteMD5(String routeMD5) {
        this.routeMD5 = routeMD5;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUseRouter() {
        return useRouter;
    }

    public void setUseRouter(String useRouter) {
        this.useRouter = useRouter;
    }

    public String getRunningMode() {
        return runningMode;
    }

    public void setRunningMode(String runningMode) {
        this.runningMode = runningMode;
    }

    public String getUseRouterDeviceId() {
        return useRouterDeviceId;
    }

    public void setUseRouterDeviceId(String useRouterDeviceId) {
        this.useRouterDeviceId = useRouterDeviceId;
    }

    public float getsFox() {
        return sFox;
    }

    public void setsFox(float sFox) {
        this.sFox = sFox;
    }

    public float getNU() {
        return NU;
    }

    public void setNU(float NU) {
        this.NU = NU;
    }

    @Override
    public String toString() {
        // Only the five routing fields are written; the user id, token, address, action, state and
        // balances never appear in the output.
        JSONObject obj = new JSONObject();
        try {
            // The hyphenated keys differ from the Gson keys, so this text does not parse back into
            // the class, and a null field is left out because org.json's put with a null value
            // removes the key.
            obj.put("route-md5", routeMD5)
                    .put("country-code", countryCode)
                    .put("use-router", useRouter)
                    .put("runing-mode", runningMode)
                    .put("use-router-device-id", useRouterDeviceId);

            // The argument 4 indents each nesting level by four spaces.
            return obj.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();

            // On JSONException the stack trace is printed and the class-name@hash form is
            // returned, so toString does not throw from here.
            return super.toString();
        }
    }
}
