/*
 * Gson-bound record of a code and a set of balances. It holds a code-linked amount, plus total,
 * running and current values for both the nu and sfox figures, and @SerializedName maps most of
 * them to snake_case keys. Getters return the fields unchanged, except getUser, which turns null
 * into an empty string.
 */
package cc.lanrolix.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 积分的实体类
 */

public class Integral implements Serializable {

    /**
     * code and user carry no annotation, so they bind to JSON keys of the same name under Gson's
     * default naming.
     */
    private int code;
    @SerializedName(value = "code_integral")
    private int codeIntegral;
    @SerializedName(value = "nu")
    private float NU;
    /**
     * The sfox total and current values are double while running sfox and every nu value are
     * float, so copying between them widens or narrows the value.
     */
    @SerializedName(value = "sfox")
    private double sFox;
    @SerializedName(value = "running_nu")
    private float NURunning;
    @SerializedName(value = "running_sfox")
    private float sFoxRunning;
    private String user;
    @SerializedName(value = "current_nu")
    private float currentNu;
    @SerializedName(value = "current_sfox")
    private double currentSFox;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCodeIntegral() {
        return codeIntegral;
    }

    public void setCodeIntegral(int codeIntegral) {
        this.codeIntegral = codeIntegral;
    }

    public float getNU() {
        return NU;
    }

    public void setNU(float NU) {
        this.NU = NU;
    }

    public double getsFox() {
        return sFox;
    }

    public void setsFox(double sFox) {
        this.sFox = sFox;
    }

    public float getNURunning() {
        return NURunning;
    }

    public void setNURunning(float NURunning) {
        this.NURunning = NURunning;
    }

    public float getsFoxRunning() {
        return sFoxRunning;
    }

    public void setsFoxRunning(float sFoxRunning) {
        this.sFoxRunning = sFoxRunning;
    }

    public String getUser() {
        // An absent user reads back as "".
        return user == null ? "" : user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public float getCurrentNu() {
        return currentNu;
    }

    public void setCurrentNu(float currentNu) {
        this.currentNu = currentNu;
    }

    public double getCurrentSFox() {
        return currentSFox;
    }

    public void setCurrentSFox(double currentSFox) {
        this.currentSFox = currentSFox;
    }
}
