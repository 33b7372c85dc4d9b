/*
 * Base for account-state replies holding state, mail, user name and action text, where every
 * getter turns a null field into an empty string. Callers can therefore call equals or length on
 * the result without a null check. Two nested subclasses add the authenticator key reply and the
 * payment-password reply, and they keep the same null-to-empty rule for their own strings.
 */
package cc.lanrolix.client.model;

import java.io.Serializable;

public class BaseStateInfo implements Serializable {

    private String state;
    private String mail;
    private String userName;
    private String action;

    public String getState() {
        return state == null ? "" : state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMail() {
        return mail == null ? "" : mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAction() {
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    //谷歌认证
    public static class GoogleCertResponse extends BaseStateInfo implements Serializable {
        /**
         * 谷歌认证Key
         */
        private String googleKey;

        /**
         * An absent key reads back as "" rather than null.
         */
        public String getGoogleKey() {
            return googleKey == null ? "" : googleKey;
        }

        public void setGoogleKey(String googleKey) {
            this.googleKey = googleKey;
        }
    }

    //支付密码
    public static class PayPasswordResponse extends BaseStateInfo implements Serializable {
        private String userToken;
        private long bindingTime;

        /**
         * Follows the base class rule, so a missing token gives "".
         */
        public String getUserToken() {
            return userToken == null ? "" : userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        /**
         * bindingTime stays 0 when the reply omits it.
         */
        public long getBindingTime() {
            return bindingTime;
        }

        public void setBindingTime(long bindingTime) {
            this.bindingTime = bindingTime;
        }
    }

}
