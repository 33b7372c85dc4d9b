/*
 * Carries an invitation reply: state, user name, the invitation code, two counters, nu and sfox
 * amounts and a URL. Every String getter turns null into an empty string. The numeric fields stay
 * zero when the reply omits their keys.
 */
package cc.lanrolix.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvitationResponse implements Serializable {

    private String state;
    private String userName;
    private String invitationCode;
    private int userCount;
    private int lastCount;
    /**
     * sfox is bound as a double while nu below is a float, so the two amounts have different
     * precision.
     */
    @SerializedName(value = "sfox")
    private double sFox;
    @SerializedName(value = "nu")
    private float nu;
    private String url;

    public String getState() {
        return state == null ? "" : state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getInvitationCode() {
        return invitationCode == null ? "" : invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getLastCount() {
        return lastCount;
    }

    public void setLastCount(int lastCount) {
        this.lastCount = lastCount;
    }

    public double getsFox() {
        return sFox;
    }

    public void setsFox(double sFox) {
        this.sFox = sFox;
    }

    public float getNu() {
        return nu;
    }

    public void setNu(float nu) {
        this.nu = nu;
    }

    public String getUrl() {
        // A missing URL gives "", so callers should test for emptiness rather than null.
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
