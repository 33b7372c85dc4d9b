/*
 * Carries a mail verification reply: state, action, mail, and a verification id and code. Unlike
 * BaseStateInfo, these getters return null when a key is absent.
 */
package cc.lanrolix.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerificationResponse implements Serializable {

    private String state;
    private String action;
    private String mail;
    /**
     * The field names already match their JSON keys, so the annotations only keep the binding
     * fixed if a Gson naming policy is set.
     */
    @SerializedName(value = "verification_id")
    private String verification_id;
    @SerializedName(value = "verification_code")
    private String verification_code;

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getVerification_id() {
        return verification_id;
    }

    public void setVerification_id(String verification_id) {
        this.verification_id = verification_id;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    /**
     * state is returned as stored, so comparing it needs a null-safe form such as a constant on
     * the left of equals.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
