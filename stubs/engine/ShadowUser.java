/*
 * Outside code: binds the natives of cc.evrofen.sdk.User to the stand-in for the native library
 * libsfox_sdk_android (SfoxEngine, its servers SfoxServer, its VPN client VpnClient). Natives that
 * return an operation handle queue their request; it is answered on later ticks.
 */
package stubs.engine;

import cc.evrofen.sdk.ExternalLoginCtx;
import cc.evrofen.sdk.UserAsset;
import cc.evrofen.sdk.UserCodeUsage;
import cc.evrofen.sdk.UserConfirm;
import cc.evrofen.sdk.UserMission;
import cc.evrofen.sdk.UserNotice;
import cc.evrofen.sdk.UserSelection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(className = "cc.evrofen.sdk.User", isInAndroidSdk = false)
public class ShadowUser {
    private static SfoxEngine engine(long eng, long user) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null || e.userH != user ? null : e;
    }

    private static SfoxServer.Account account(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e == null ? null : e.account;
    }

    // ---- session and identity

    @Implementation
    public boolean getIsLogin(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e != null && e.account != null && e.loginState == cc.evrofen.sdk.User.LoginState.Success.ordinal();
    }

    @Implementation
    public String getId(long eng, long user) {
        SfoxServer.Account a = account(eng, user);
        return a == null ? null : a.id;
    }

    @Implementation
    public String getToken(long eng, long user) {
        SfoxServer.Account a = account(eng, user);
        return a == null ? null : a.token;
    }

    @Implementation
    public int getLoginType(long eng, long user) {
        SfoxServer.Account a = account(eng, user);
        return a == null ? 0 : a.loginType;
    }

    @Implementation
    public String getLoginId(long eng, long user) {
        SfoxServer.Account a = account(eng, user);
        return a == null ? null : a.loginId;
    }

    @Implementation
    public int getVipLevel(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e == null || e.account == null ? 0 : e.server.vip(e.account);
    }

    @Implementation
    public UserAsset getAsset(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e == null || e.account == null ? null : e.server.asset(e.account);
    }

    /** Asks the servers for the assets again; the answer arrives as UserArgsUpdated. */
    @Implementation
    public void assetsStartSync(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        if (e != null && e.account != null) e.later(() -> e.argsUpdated(e.account));
    }

    @Implementation
    public String findCustomAttr(long eng, long user, String name) {
        SfoxServer.Account a = account(eng, user);
        return a == null ? null : a.attrs.get(name);
    }

    @Implementation
    public String getInvitationCode(long eng, long user) {
        SfoxServer.Account a = account(eng, user);
        return a == null ? null : a.inviteCode;
    }

    @Implementation
    public int getInvitationTotalCount(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e == null || e.account == null ? 0 : e.data.invitationTotal;
    }

    @Implementation
    public int getInvitationUsedCount(long eng, long user) {
        SfoxServer.Account a = account(eng, user);
        return a == null ? 0 : a.inviteUsed;
    }

    // ---- accounts (operations)

    @Implementation
    public long loginDevice(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e == null ? 0L : e.loginOp("user/login-device", () -> e.server.loginDevice(e.deviceId), null);
    }

    @Implementation
    public long loginMail(long eng, long user, String mail, String password) {
        SfoxEngine e = engine(eng, user);
        return e == null ? 0L : e.loginOp("user/login-mail", () -> e.server.loginMail(mail, password), null);
    }

    @Implementation
    public long loginExternal(long eng, long user, String source, boolean app, ExternalLoginCtx ctx) {
        SfoxEngine e = engine(eng, user);
        return e == null || source == null ? 0L : e.externalOp(source, false, ctx);
    }

    @Implementation
    public long bindExternal(long eng, long user, String source, boolean app, ExternalLoginCtx ctx) {
        SfoxEngine e = engine(eng, user);
        return e == null || source == null ? 0L : e.externalOp(source, true, ctx);
    }

    @Implementation
    public void logout(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        if (e != null) e.logout();
    }

    private static int kind(UserCodeUsage usage) {
        return usage instanceof UserCodeUsage.UserRegister ? SfoxServer.REGISTER
                : usage instanceof UserCodeUsage.UserBind ? SfoxServer.BIND
                : usage instanceof UserCodeUsage.UserResetPassword ? SfoxServer.RESET : -1;
    }

    private static String key(UserCodeUsage usage) {
        return usage instanceof UserCodeUsage.UserRegister ? ((UserCodeUsage.UserRegister) usage).loginKey
                : usage instanceof UserCodeUsage.UserBind ? ((UserCodeUsage.UserBind) usage).loginKey
                : usage instanceof UserCodeUsage.UserResetPassword ? ((UserCodeUsage.UserResetPassword) usage).loginKey : null;
    }

    private static int loginType(UserCodeUsage usage) {
        return usage instanceof UserCodeUsage.UserRegister ? ((UserCodeUsage.UserRegister) usage).loginType.ordinal()
                : usage instanceof UserCodeUsage.UserBind ? ((UserCodeUsage.UserBind) usage).loginType.ordinal()
                : usage instanceof UserCodeUsage.UserResetPassword ? ((UserCodeUsage.UserResetPassword) usage).loginType.ordinal() : 0;
    }

    @Implementation
    public long codeGenerate(long eng, long user, UserCodeUsage usage) {
        SfoxEngine e = engine(eng, user);
        if (e == null || kind(usage) < 0) return 0L;
        return e.serverOp("user/code-generate", () -> e.server.codeGenerate(kind(usage), loginType(usage), key(usage), e.account), null);
    }

    /** The first argument is the code the user typed (RegisterActivity), checked for usage's mail. */
    @Implementation
    public long codeVerify(long eng, long user, String code, UserCodeUsage usage) {
        SfoxEngine e = engine(eng, user);
        if (e == null || kind(usage) < 0) return 0L;
        return e.serverOp("user/code-verify", () -> e.server.checkCode(kind(usage), key(usage), code, false), null);
    }

    @Implementation
    public long regist(long eng, long user, int registType, String mail, String password, String code) {
        SfoxEngine e = engine(eng, user);
        if (e == null) return 0L;
        return e.loginOp("user/regist", () -> {
            SfoxServer.Result r = e.server.regist(registType, mail, password, code);
            if (r.error == null) e.report("sign_up", "method", "mail");
            return r;
        }, null);
    }

    @Implementation
    public long bindMail(long eng, long user, String mail, String password, String code) {
        SfoxEngine e = engine(eng, user);
        return e == null ? 0L : e.serverOp("user/bind-mail", () -> e.server.bindMail(e.account, mail, password, code), null);
    }

    @Implementation
    public long resetPassword(long eng, long user, int codeUsageType, String mail, String password, String code) {
        SfoxEngine e = engine(eng, user);
        if (e == null) return 0L;
        return e.serverOp("user/reset-password", () -> codeUsageType != SfoxServer.MAIL
                ? SfoxServer.fail(cc.evrofen.sdk.Error.SvrError.ReqParaments, "codeUsageType")
                : e.server.resetPassword(mail, password, code), null);
    }

    // ---- missions, confirms, notices, invitation

    @Implementation
    public UserMission findMission(long eng, long user, int type) {
        SfoxEngine e = engine(eng, user);
        if (e == null || e.account == null || !SfoxEngine.allows(e.missionTypes, type)) return null;
        return e.server.mission(e.account, type);
    }

    @Implementation
    public long completeMission(long eng, long user, int type) {
        SfoxEngine e = engine(eng, user);
        if (e == null) return 0L;
        return e.serverOp("user/mission-complete", () -> !SfoxEngine.allows(e.missionTypes, type)
                ? SfoxServer.fail(cc.evrofen.sdk.Error.SvrError.MissionLimited, "mission type not enabled")
                : e.server.completeMission(e.account, type), null);
    }

    @Implementation
    public UserConfirm findConfirm(long eng, long user, int type) {
        SfoxEngine e = engine(eng, user);
        if (e == null || e.account == null || !SfoxEngine.allows(e.confirmTypes, type)) return null;
        for (UserConfirm c : e.account.confirms) if (c.getType().ordinal() == type) return c;
        return null;
    }

    @Implementation
    public void removeConfirm(long eng, long user, int id) {
        SfoxEngine e = engine(eng, user);
        if (e != null && e.account != null) e.server.removeConfirm(e.account, id);
    }

    @Implementation
    public UserNotice[] getNotices(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e == null ? new UserNotice[0] : e.server.notices(e.account);
    }

    @Implementation
    public long readedNotice(long eng, long user, int noticeId) {
        SfoxEngine e = engine(eng, user);
        return e == null ? 0L : e.serverOp("user/notice-readed", () -> e.server.readNotice(e.account, noticeId), null);
    }

    @Implementation
    public long commitInvitationCode(long eng, long user, String code) {
        SfoxEngine e = engine(eng, user);
        return e == null ? 0L : e.serverOp("user/invitation", () -> e.server.commitInvitation(e.account, code), null);
    }

    // ---- servers to choose from

    @Implementation
    public UserSelection[] getSelections(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        List<UserSelection> out = new ArrayList<>();
        out.add(new UserSelection.AutoMode());
        if (e == null) return out.toArray(new UserSelection[0]);
        List<EngineData.Country> countries = new ArrayList<>(e.data.countries);
        countries.sort(Comparator.comparingInt((EngineData.Country c) -> -c.priority));
        for (EngineData.Country c : countries) out.add(new UserSelection.Country(c.code));
        List<EngineData.Device> devices = new ArrayList<>(e.data.devices);
        devices.sort(Comparator.comparingInt((EngineData.Device d) -> -d.priority));
        for (EngineData.Device d : devices) out.add(new UserSelection.VirtualDevice(d.id));
        return out.toArray(new UserSelection[0]);
    }

    @Implementation
    public String getSelection(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e == null ? null : e.selection;
    }

    @Implementation
    public void setSelection(long eng, long user, String selection) {
        SfoxEngine e = engine(eng, user);
        if (e != null) e.setSelection(selection);
    }

    @Implementation
    public long findSelectionDevice(long eng, long user, int id) {
        SfoxEngine e = engine(eng, user);
        return e == null ? 0L : e.deviceHandle(id);
    }

    // ---- the VPN switch

    @Implementation
    public boolean getExpectEnable(long eng, long user) {
        SfoxEngine e = engine(eng, user);
        return e != null && e.client.expect;
    }

    @Implementation
    public void setExpectEnable(long eng, long user, boolean enable) {
        SfoxEngine e = engine(eng, user);
        if (e != null) e.client.setExpect(enable);
    }
}
