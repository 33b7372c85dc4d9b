/*
 * Holds the signed-in user's cached state: identity details kept as a JSON string, two report
 * strings, an invitation code and in-memory balance figures. Strings are written to and read from
 * CacheUtils under fixed keys. IdentityInfo parses its string when first accessed and keeps the
 * result in a static field. IntegralInfo is a static in-memory object that nothing here loads from
 * the cache. clearUserInfo clears the ACache opened on the app's files directory and drops both
 * static objects, while clearIdentityInfo removes only the identity entry.
 */
package cc.lanrolix.client.data;

import android.content.Context;
import android.text.TextUtils;

import cc.lanrolix.client.App;
import cc.lanrolix.client.utils.CacheUtils;
import cc.lanrolix.client.utils.JsonUtils;

public class UserInfo {

    private static final String TAG = "UserInfo";

    public static final String LOGIN_MAIL = "login_mail";
    public static final String LOGIN_GUEST = "login_guest";
    public static final String LOGIN_FACEBOOK = "login_facebook";
    public static final String LOGIN_GOOGLE = "login_google";

    /**
     * This stores only the raw string. An IdentityInfo already held in memory is not refreshed, so
     * getInstance keeps returning the old object while its login type is non-empty.
     */
    public static void setIdentityInfo(Context context, String identityInfoStr) {
        CacheUtils.put("identity_info", identityInfoStr);
    }

    public static class IdentityInfo {

        private static IdentityInfo sInstance = null;

        /**
         * The object is rebuilt when none exists or its login type is empty. A non-empty cached
         * string is parsed by JsonUtils, and otherwise an empty object is created. An empty object
         * has an empty login type, so every later call checks the cache again. For example: with
         * the cache empty, the first call returns an object whose loginType is null.
         * setIdentityInfo then stores JSON with a login type, and the next call parses and keeps
         * that object. JSON without a login type is parsed again on every call.
         */
        public static IdentityInfo getInstance() {
            if (sInstance == null || TextUtils.isEmpty(sInstance.getLoginType())) {
                String infoStr = CacheUtils.get("identity_info");
                if (!TextUtils.isEmpty(infoStr)) {
                    sInstance = JsonUtils.INSTANCE.fromJson(infoStr, IdentityInfo.class);
                } else {
                    sInstance = new IdentityInfo();
                }
            }
            return sInstance;
        }

        private String loginType;
        private String clientName;
        private String clientId;
        private boolean hasInvitation;
        private String userToken;
        private String userAddress;
        private String bindMail;
        private boolean hasPayPassword;
        private boolean googleCertification;
        private String routeMD5;
        private String countryCode;
        private String useRouter;
        private String runningMode;
        private String useRouterDeviceId;

        /**
         * This clears the shared static instance, not the fields of this object. The next
         * getInstance call rebuilds the instance from the cache.
         */
        public void clearInstance() {
            if (sInstance != null) {
                sInstance = null;
            }
        }

        public boolean hasInvitation() {
            return hasInvitation;
        }

        public void setHasInvitation(boolean hasInvitation) {
            this.hasInvitation = hasInvitation;
        }

        /**
         * The getters for login type, client name, client id, token, address and bind mail turn
         * null into an empty string. The route, country, router and running-mode getters further
         * down can return null.
         */
        public String getLoginType() {
            return loginType == null ? "" : loginType;
        }

        public void setLoginType(String loginType) {
            this.loginType = loginType;
        }

        public String getClientName() {
            return clientName == null ? "" : clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public String getClientId() {
            return clientId == null ? "" : clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getUserToken() {
            return userToken == null ? "" : userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public String getUserAddress() {
            return userAddress == null ? "" : userAddress;
        }

        public void setUserAddress(String userAddress) {
            this.userAddress = userAddress;
        }

        /**
         * This field is not in toString.
         */
        private boolean purchased;

        public boolean isPurchased() {
            return purchased;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        public boolean hasPayPassword() {
            return hasPayPassword;
        }

        public void setHasPayPassword(boolean hasPayPassword) {
            this.hasPayPassword = hasPayPassword;
        }

        public String getBindMail() {
            return bindMail == null ? "" : bindMail;
        }

        public void setBindMail(String bindMail) {
            this.bindMail = bindMail;
        }

        public boolean hasGoogleCertification() {
            return googleCertification;
        }

        public void setGoogleCertification(boolean googleCertification) {
            this.googleCertification = googleCertification;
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

        @Override
        public String toString() {
            return "IdentityInfo{" +
                    "loginType='" + loginType + '\'' +
                    ", clientName='" + clientName + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", hasInvitation=" + hasInvitation +
                    ", userToken='" + userToken + '\'' +
                    ", userAddress='" + userAddress + '\'' +
                    ", bindMail='" + bindMail + '\'' +
                    ", hasPayPassword=" + hasPayPassword +
                    ", googleCertification=" + googleCertification +
                    ", routeMD5=" + routeMD5 +
                    ", countryCode=" + countryCode +
                    ", useRouter=" + useRouter +
                    ", runningMode=" + runningMode +
                    ", useRouterDeviceId=" + useRouterDeviceId +
                    '}';
        }

    }

    /**
     * The value is kept as a raw string, and nothing in this class parses it.
     */
    public static void setConnectorReportInfo(String connectorReportInfoStr) {
        CacheUtils.put("connector_report_info", connectorReportInfoStr);
    }

    public static String getConnectorReportInfo() {
        return CacheUtils.get("connector_report_info");
    }

    public static void setSharerReportInfo(String sharerReportInfoStr) {
        CacheUtils.put("sharer_report_info", sharerReportInfoStr);
    }

    public static String getSharerReportInfo() {
        return CacheUtils.get("sharer_report_info");
    }

    /**
     * Holds balance figures only in memory: the sFox and nu totals, plus available and locked
     * amounts of each. Every field starts at 0.0 and changes only through its setter or direct
     * access from within this package.
     */
    public static class IntegralInfo {

        double sFox;

        double nu;

        public double getsFox() {
            return sFox;
        }

        public void setsFox(double sFox) {
            this.sFox = sFox;
        }

        public double getNu() {
            return nu;
        }

        public void setNu(double nu) {
            this.nu = nu;
        }

    //可用5FOX
        private double availableSFox;
    //锁定5FOX
        private double freezeSFox;
    //可用NU
        private double availableNu;
    //锁定NU
        private double freezeNu;

        public double getAvailableSFox() {
            return availableSFox;
        }

        public void setAvailableSFox(double availableSFox) {
            this.availableSFox = availableSFox;
        }

        public double getFreezeSFox() {
            return freezeSFox;
        }

        public void setFreezeSFox(double freezeSFox) {
            this.freezeSFox = freezeSFox;
        }

        public double getAvailableNu() {
            return availableNu;
        }

        public void setAvailableNu(double availableNu) {
            this.availableNu = availableNu;
        }

        public double getFreezeNu() {
            return freezeNu;
        }

        public void setFreezeNu(double freezeNu) {
            this.freezeNu = freezeNu;
        }

        private static IntegralInfo sInstance;

        /**
         * The shared object is created on the first call. After clearUserInfo sets it to null, the
         * next call returns a new object with every amount back at 0.0.
         */
        public static IntegralInfo getInstance() {
            if (sInstance == null) {
                synchronized (IntegralInfo.class) {
                    sInstance = new IntegralInfo();
                }
            }
            return sInstance;
        }

        @Override
        public String toString() {
            return "IntegralInfo{" +
                    "sFox=" + sFox +
                    ", nu=" + nu +
                    ", availableSFox=" + availableSFox +
                    ", freezeSFox=" + freezeSFox +
                    ", availableNu=" + availableNu +
                    ", freezeNu=" + freezeNu +
                    '}';
        }
    }

    public static void setInvitationCode(String invitationCode) {
        CacheUtils.put("invitation_code", invitationCode);
    }

    public static String getUserInvitationCode() {
        return CacheUtils.get("invitation_code");
    }

    /**
     * This calls clear on the ACache opened on the app's files directory, and skips that step when
     * ACache.get returns null. It then nulls both static instances, so the next getInstance call
     * on each type builds a new object.
     */
    public static void clearUserInfo() {
        ACache dataCache = ACache.get(App.instance.getFilesDir());
        if (dataCache != null) {
            dataCache.clear();
        }
        IdentityInfo.sInstance = null;
        IntegralInfo.sInstance = null;
    }

    /**
     * This removes only the identity_info entry and leaves IdentityInfo's static instance alone.
     * While that object's login type is non-empty, getInstance keeps returning it; it rebuilds
     * from the cache only after clearInstance or clearUserInfo.
     */
    public static void clearIdentityInfo() {
        ACache dataCache = ACache.get(App.instance.getFilesDir());
        if (dataCache != null) {
            dataCache.remove("identity_info");
        }
    }

}
