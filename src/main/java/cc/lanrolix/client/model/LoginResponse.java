/*
 * Extends AccountResponse with login fields, so one Gson parse of a login reply fills the
 * inherited account fields and these together. Gson reads fields rather than accessors. The two
 * flags therefore bind to the JSON keys hasGoogleCertification and hasPayPassword, even though
 * their setters drop the "has" prefix.
 */
package cc.lanrolix.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse extends AccountResponse implements Serializable {

    private String success;
    private String logintype;
    /**
     * The JSON key is userName while the field and its getter use lowercase username.
     */
    @SerializedName(value = "userName")
    private String username;
    private String userpwd;
    private String bindMail;
    /**
     * 谷歌认证
     */
    private boolean hasGoogleCertification;
    /**
     * Both flags default to false when the reply omits them.
     */
    private boolean hasPayPassword;
    private String invitationCode;

    public boolean hasPayPassword() {
        return hasPayPassword;
    }

    public void setPayPassword(boolean payPassword) {
        hasPayPassword = payPassword;
    }

    public String getBindMail() {
        return bindMail == null ? "" : bindMail;
    }

    public void setBindMail(String bindMail) {
        this.bindMail = bindMail;
    }

    public boolean hasGoogleCertification() {
        return hasGoogleCertification;
    }

    public void setGoogleCertification(boolean googleCertification) {
        hasGoogleCertification = googleCertification;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getInvitationCode() {
        // A missing invitation code reads back as "" rather than null.
        return invitationCode == null ? "" : invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
