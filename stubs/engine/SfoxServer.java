/*
 * Outside code: stand-in for the servers behind the native library libsfox_sdk_android (accounts,
 * mail codes, missions, rewards, confirms, notices, invitations). In memory only; it starts from
 * the data file (EngineData) and changes only through the requests the engine stand-in
 * (SfoxEngine) makes on behalf of the SDK's calls. Wrong input gives the server errors
 * (Error.SvrError, code = ordinal + 1) that the screens branch on. Nothing leaves this machine.
 */
package stubs.engine;

import android.os.SystemClock;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Reward;
import cc.evrofen.sdk.User;
import cc.evrofen.sdk.UserAsset;
import cc.evrofen.sdk.UserConfirm;
import cc.evrofen.sdk.UserMission;
import cc.evrofen.sdk.UserNotice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds accounts, mail codes, mission counts, confirms and read notices in memory, built once by
 * get() from EngineData and dropped by reset(). Most request methods check their input in turn and
 * return the first failing case as a Result whose Error code is the enum ordinal plus one;
 * otherwise they update the lookup maps (id, mail, device, external id, invite code, token) and
 * return a Result. complete() pays rewards by VIP level, counts the mission per day, adds a
 * confirm and tells the Listener if one is set. Verification codes are printed to standard output,
 * not mailed.
 */
final class SfoxServer {
    static final int GUEST = User.LoginType.Guest.ordinal(), MAIL = User.LoginType.Mail.ordinal(),
            EXTERNAL = User.LoginType.External.ordinal();
    static final int REGISTER = 0, BIND = 1, RESET = 2;  // UserCodeUsage kinds
    static final long CODE_TTL_MS = 10 * 60_000L;
    static final int CODE_TRIES = 5;
    /** A Reward.Nu amount is in MB (the app shows it with reward_mb_unit); the assets are in bytes. */
    static final long MB = 1024L * 1024L;

    /** Told about changes to an account, so the engine can send events for the logged-in one. */
    interface Listener {
        void argsUpdated(Account a);

        void missionUpdated(Account a, int missionType);

        void confirmCreated(Account a, UserConfirm c);

        void confirmRemoved(Account a, int id);

        void noticeUpdated(Account a, int id, int type);
    }

    static final class Account {
        String id, token, loginId, password, device, external, inviteCode, invitedBy;
        int loginType, vip, inviteUsed;
        long nu, sfox, vipUntil;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final Map<String, String> extra = new HashMap<>();
        final Map<Integer, int[]> done = new HashMap<>(); // mission type -> {day, count today, count total}
        final List<UserConfirm> confirms = new ArrayList<>();
        final Set<Integer> readNotices = new TreeSet<>();
    }

    static final class Code {
        String code;
        long expiresAt;
        int tries;
    }

    /** What a request gives back: an error, or the account it concerns and a response body. */
    static final class Result {
        final Error error;
        final Account account;
        final Object response;

        Result(Error error, Account account, Object response) {
            this.error = error;
            this.account = account;
            this.response = response;
        }
    }

    private static SfoxServer instance;

    static SfoxServer get() {
        if (instance == null) instance = new SfoxServer(EngineData.load());
        return instance;
    }

    static void reset() {
        instance = null;
    }

    final EngineData data;
    Listener listener;
    private final Random random = new Random();
    private final long wallAtBoot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    private int nextUser = 100_000, nextConfirm = 1;
    final Map<String, Account> byId = new LinkedHashMap<>();
    private final Map<String, Account> byMail = new HashMap<>(), byDevice = new HashMap<>(),
            byExternal = new HashMap<>(), byInvite = new HashMap<>(), byToken = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Integer> codesSent = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();

    private SfoxServer(EngineData data) {
        this.data = data;
        for (EngineData.AccountDef d : data.accounts) {
            Account a = newAccount(MAIL, d.mail);
            a.password = d.password;
            setInvite(a, d.code);
            a.inviteUsed = d.used;
            markDone(a, UserMission.Type.Register.ordinal());
            byMail.put(key(d.mail), a);
        }
    }

    // ---- helpers

    static Result ok(Account a, Object response) {
        return new Result(null, a, response);
    }

    static Result fail(Error.SvrError e, String why) {
        return new Result(new Error(Error.Source.Server.ordinal(), e.ordinal() + 1, why), null, null);
    }

    static Result fail(Error.LocalError e, String why) {
        return new Result(new Error(Error.Source.Local.ordinal(), e.ordinal() + 1, why), null, null);
    }

    private static String key(String mail) {
        return mail.trim().toLowerCase(Locale.ROOT);
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }

    private int today() {
        return (int) ((wallAtBoot + now()) / 86_400_000L);
    }

    private Account newAccount(int type, String loginId) {
        Account a = new Account();
        a.id = "u" + (++nextUser);
        a.loginType = type;
        a.loginId = loginId;
        a.nu = data.startNu;
        a.sfox = data.startSfox;
        a.vip = data.startVip;
        a.attrs.putAll(data.customAttrs);
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            code = sb.toString();
        } while (byInvite.containsKey(code));
        setInvite(a, code);
        byId.put(a.id, a);
        return a;
    }

    private void setInvite(Account a, String code) {
        if (a.inviteCode != null) byInvite.remove(a.inviteCode);
        a.inviteCode = code;
        byInvite.put(code, a);
    }

    /** A new session token: the old one of this account stops working. */
    private Result session(Account a) {
        if (a.token != null) byToken.remove(a.token);
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        byToken.put(a.token, a);
        JSONObject r = new JSONObject();
        try {
            r.put("userId", a.id).put("loginType", a.loginType).put("token", a.token);
        } catch (JSONException ignored) {
        }
        return ok(a, r);
    }

    int vip(Account a) {
        return a.vipUntil > now() ? Math.max(1, a.vip) : a.vip;
    }

    UserAsset asset(Account a) {
        return new UserAsset(a.nu, 0L, a.sfox, 0L, vip(a));
    }

    /** Traffic through the tunnel is paid in NU unless the user is VIP; false when none is left. */
    boolean charge(Account a, long bytes) {
        if (vip(a) > 0) return true;
        a.nu = Math.max(0L, a.nu - bytes);
        if (listener != null) listener.argsUpdated(a);
        return a.nu > 0;
    }

    private int doneCount(Account a, int type) {
        EngineData.Mission m = data.missions.get(type);
        int[] d = a.done.get(type);
        if (d == null || m == null) return 0;
        return m.daily ? (d[0] == today() ? d[1] : 0) : d[2];
    }

    private void markDone(Account a, int type) {
        int[] d = a.done.computeIfAbsent(type, t -> new int[3]);
        int day = today();
        d[1] = d[0] == day ? d[1] + 1 : 1;
        d[0] = day;
        d[2]++;
    }

    UserMission mission(Account a, int type) {
        EngineData.Mission m = data.missions.get(type);
        if (m == null) return null;
        int left = Math.max(0, m.total - doneCount(a, type));
        return new UserMission(UserMission.Type.values()[type],
                left > 0 ? UserMission.State.NotComplete : UserMission.State.Complete,
                m.daily ? UserMission.RepeatPolicy.Daily : UserMission.RepeatPolicy.Count, left, m.total, m.rewardArray());
    }

    /** Completes one round of a mission: pays every reward the user's VIP level meets, adds a confirm. */
    private Reward[] complete(Account a, int type, int confirmType) {
        EngineData.Mission m = data.missions.get(type);
        List<Reward> paid = new ArrayList<>();
        int level = vip(a);
        for (EngineData.RewardDef r : m != null ? m.rewards : new ArrayList<EngineData.RewardDef>()) {
            if (!r.meets(level, a.loginType)) continue;
            if (r.type == 0) a.nu += r.amount * MB;
            else if (r.type == 1) a.sfox += r.amount;
            else a.vipUntil = Math.max(a.vipUntil, now()) + periodMs(r.period);
            paid.add(r.reward());
        }
        markDone(a, type);
        Reward[] rewards = paid.toArray(new Reward[0]);
        Object d = confirmType == 0 ? new UserConfirm.RewardRegister(rewards)
                : new UserConfirm.RewardMission(UserMission.Type.values()[type], rewards);
        addConfirm(a, confirmType, d);
        if (listener != null) {
            listener.missionUpdated(a, type);
            listener.argsUpdated(a);
        }
        return rewards;
    }

    private static long periodMs(cc.evrofen.sdk.Period p) {
        long[] unit = {60_000L, 1_000L, 3_600_000L, 86_400_000L, 7 * 86_400_000L, 30 * 86_400_000L, 365 * 86_400_000L, 30 * 86_400_000L};
        return unit[p.unit.ordinal()] * p.value;
    }

    void addConfirm(Account a, int type, Object d) {
        UserConfirm c = new UserConfirm(UserConfirm.Type.values()[type], nextConfirm++, d);
        a.confirms.add(c);
        if (listener != null) listener.confirmCreated(a, c);
    }

    void removeConfirm(Account a, int id) {
        if (a.confirms.removeIf(c -> c.getId() == id) && listener != null) listener.confirmRemoved(a, id);
    }

    /** A NewNotice confirm for each notice the user has not read and has no confirm for yet. */
    void noticeConfirms(Account a) {
        for (EngineData.Notice n : data.notices) {
            if (a.readNotices.contains(n.id)) continue;
            boolean has = false;
            for (UserConfirm c : a.confirms) has |= c.getD() instanceof UserNotice.SourceSvr && ((UserNotice.SourceSvr) c.getD()).getId() == n.id;
            if (!has) addConfirm(a, UserConfirm.Type.NewNotice.ordinal(), new UserNotice.SourceSvr(n.id));
        }
    }

    UserNotice[] notices(Account a) {
        List<UserNotice> out = new ArrayList<>();
        for (EngineData.Notice n : data.notices) {
            boolean read = a != null && a.readNotices.contains(n.id);
            out.add(new UserNotice(n.id, UserNotice.Source.Svr, new UserNotice.SourceSvr(n.id),
                    read ? UserNotice.State.Readed : UserNotice.State.New, UserNotice.Type.values()[n.type], n.title, n.content, n.ttl));
        }
        return out.toArray(new UserNotice[0]);
    }

    // ---- requests

    Result loginDevice(String device) {
        Account a = byDevice.get(device);
        if (a == null || a.loginType != GUEST) {
            a = newAccount(GUEST, device);
            a.device = device;
            byDevice.put(device, a);
        }
        return session(a);
    }

    Result loginMail(String mail, String password) {
        Account a = mail == null ? null : byMail.get(key(mail));
        if (a == null) return fail(Error.SvrError.UserNotExist, mail);
        if (!a.password.equals(password)) return fail(Error.SvrError.PasswordInvalid, null);
        return session(a);
    }

    Result codeGenerate(int kind, int loginType, String mail, Account current) {
        if (loginType != MAIL || mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return fail(Error.SvrError.ReqParaments, "mail");
        Account owner = byMail.get(key(mail));
        if (kind == REGISTER && owner != null) return fail(Error.SvrError.UserExist, mail);
        if (kind == BIND) {
            if (current == null) return fail(Error.LocalError.NoUser, null);
            if (current.loginType != GUEST) return fail(Error.SvrError.BindintTypeBinded, null);
            if (owner != null) return fail(Error.SvrError.BindingAccountAlreadyUsed, mail);
        }
        if (kind == RESET && owner == null) return fail(Error.SvrError.UserNotExist, mail);
        String k = kind + ":" + key(mail);
        int sent = codesSent.merge(k, 1, Integer::sum);
        if (sent > CODE_TRIES) return fail(Error.SvrError.VerifyCodeCountLimit, null);
        Code c = new Code();
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        c.expiresAt = now() + CODE_TTL_MS;
        codes.put(k, c);
        lastCode.put(key(mail), c.code);
        // "sent": the mail is this line; a run reads the code back with StandIn.lastMailCode
        System.out.println("[engine stand-in] mail to " + mail + ": your verification code is " + c.code);
        return ok(current, null);
    }

    /** Checks a code; consume drops it once it was right. */
    Result checkCode(int kind, String mail, String code, boolean consume) {
        String k = kind + ":" + (mail == null ? "" : key(mail));
        Code c = codes.get(k);
        if (c == null) return fail(Error.SvrError.VerifyCodeNotExist, null);
        if (now() > c.expiresAt) return fail(Error.SvrError.VerifyCodeExpired, null);
        if (c.tries >= CODE_TRIES) return fail(Error.SvrError.VerifyCodeCountLimit, null);
        if (!c.code.equals(code)) {
            c.tries++;
            return fail(Error.SvrError.VerifyCodeNotExist, null);
        }
        if (consume) codes.remove(k);
        return ok(null, null);
    }

    Result regist(int loginType, String mail, String password, String code) {
        if (loginType != MAIL) return fail(Error.SvrError.ReqParaments, "registType");
        if (mail != null && byMail.containsKey(key(mail))) return fail(Error.SvrError.UserExist, mail);
        if (password == null || password.length() < 6) return fail(Error.SvrError.ReqParaments, "password");
        Result r = checkCode(REGISTER, mail, code, true);
        if (r.error != null) return r;
        Account a = newAccount(MAIL, mail);
        a.password = password;
        byMail.put(key(mail), a);
        complete(a, UserMission.Type.Register.ordinal(), UserConfirm.Type.RewardRegister.ordinal());
        return session(a);
    }

    Result bindMail(Account a, String mail, String password, String code) {
        if (a == null) return fail(Error.LocalError.NoUser, null);
        if (a.loginType != GUEST) return fail(Error.SvrError.BindintTypeBinded, null);
        if (mail == null || byMail.containsKey(key(mail))) return fail(Error.SvrError.BindingAccountAlreadyUsed, mail);
        if (password == null || password.length() < 6) return fail(Error.SvrError.ReqParaments, "password");
        Result r = checkCode(BIND, mail, code, true);
        if (r.error != null) return r;
        byDevice.remove(a.device);
        a.loginType = MAIL;
        a.loginId = mail;
        a.password = password;
        byMail.put(key(mail), a);
        if (doneCount(a, UserMission.Type.Register.ordinal()) == 0)
            complete(a, UserMission.Type.Register.ordinal(), UserConfirm.Type.RewardRegister.ordinal());
        else if (listener != null) listener.argsUpdated(a);
        return ok(a, null);
    }

    Result resetPassword(String mail, String password, String code) {
        Account a = mail == null ? null : byMail.get(key(mail));
        if (a == null) return fail(Error.SvrError.UserNotExist, mail);
        if (password == null || password.length() < 6) return fail(Error.SvrError.ReqParaments, "password");
        if (password.equals(a.password)) return fail(Error.SvrError.PasswordSameAsOld, null);
        Result r = checkCode(RESET, mail, code, true);
        if (r.error != null) return r;
        a.password = password;
        return ok(null, null);
    }

    Result loginExternal(String source, String id, Map<String, String> extra) {
        Account a = byExternal.get(source + ":" + id);
        if (a == null) {
            a = newAccount(EXTERNAL, id);
            a.external = source + ":" + id;
            byExternal.put(a.external, a);
            complete(a, UserMission.Type.Register.ordinal(), UserConfirm.Type.RewardRegister.ordinal());
        }
        if (extra != null) a.extra.putAll(extra);
        return session(a);
    }

    Result bindExternal(Account a, String source, String id, Map<String, String> extra) {
        if (a == null) return fail(Error.LocalError.NoUser, null);
        if (a.loginType != GUEST) return fail(Error.SvrError.BindintTypeBinded, null);
        if (byExternal.containsKey(source + ":" + id)) return fail(Error.SvrError.BindingAccountAlreadyUsed, id);
        byDevice.remove(a.device);
        a.loginType = EXTERNAL;
        a.loginId = id;
        a.external = source + ":" + id;
        byExternal.put(a.external, a);
        if (extra != null) a.extra.putAll(extra);
        if (doneCount(a, UserMission.Type.Register.ordinal()) == 0)
            complete(a, UserMission.Type.Register.ordinal(), UserConfirm.Type.RewardRegister.ordinal());
        else if (listener != null) listener.argsUpdated(a);
        return ok(a, null);
    }

    Result completeMission(Account a, int type) {
        if (a == null) return fail(Error.LocalError.NoUser, null);
        UserMission m = mission(a, type);
        if (m == null || m.getLeftCount() <= 0) return fail(Error.SvrError.MissionLimited, null);
        if (type == UserMission.Type.Register.ordinal() || type == UserMission.Type.Invite.ordinal()
                || type == UserMission.Type.BeInvited.ordinal())
            return fail(Error.SvrError.ReqParaments, "completed by its own request");
        complete(a, type, UserConfirm.Type.RewardMission.ordinal());
        return ok(a, null);
    }

    Result commitInvitation(Account a, String code) {
        if (a == null) return fail(Error.LocalError.NoUser, null);
        Account inviter = code == null ? null : byInvite.get(code.trim().toUpperCase(Locale.ROOT));
        if (inviter == null) return fail(Error.SvrError.InvitationInvalid, code);
        if (inviter == a) return fail(Error.SvrError.InvitationSelf, code);
        if (a.invitedBy != null) return fail(Error.SvrError.InvitationInvited, null);
        if (inviter.inviteUsed >= data.invitationTotal) return fail(Error.SvrError.InvitationLimited, code);
        a.invitedBy = inviter.id;
        inviter.inviteUsed++;
        complete(a, UserMission.Type.BeInvited.ordinal(), UserConfirm.Type.RewardMission.ordinal());
        complete(inviter, UserMission.Type.Invite.ordinal(), UserConfirm.Type.RewardMission.ordinal());
        return ok(a, null);
    }

    Result readNotice(Account a, int id) {
        if (a == null) return fail(Error.LocalError.NoUser, null);
        for (EngineData.Notice n : data.notices) {
            if (n.id != id) continue;
            a.readNotices.add(id);
            for (UserConfirm c : new ArrayList<>(a.confirms))
                if (c.getD() instanceof UserNotice.SourceSvr && ((UserNotice.SourceSvr) c.getD()).getId() == id)
                    removeConfirm(a, c.getId());
            if (listener != null) listener.noticeUpdated(a, id, n.type);
            return ok(a, null);
        }
        return fail(Error.SvrError.NoticeNotExist, String.valueOf(id));
    }

    /** A request of a page (JsSdk): answered from the account's state; unknown paths are an error. */
    Result request(String token, int method, String path, String body) {
        Account a = token == null ? null : byToken.get(token);
        if (a == null) return fail(Error.SvrError.TokenInvalid, null);
        String p = path == null ? "" : path.replaceFirst("^[a-z]+://[^/]+", "").replaceFirst("^/+", "").split("\\?")[0];
        try {
            switch (p) {
                case "user/info":
                    return ok(a, new JSONObject().put("userId", a.id).put("loginType", a.loginType).put("loginId", a.loginId)
                            .put("vipLevel", vip(a)).put("invitationCode", a.inviteCode)
                            .put("invitationTotal", data.invitationTotal).put("invitationUsed", a.inviteUsed));
                case "user/assets":
                    return ok(a, new JSONObject().put("nu", a.nu).put("sfox", a.sfox).put("vipLevel", vip(a)));
                case "user/notices": {
                    JSONArray out = new JSONArray();
                    for (UserNotice n : notices(a))
                        out.put(new JSONObject().put("id", n.getId()).put("title", n.getTitle()).put("readed", n.getState() == UserNotice.State.Readed));
                    return ok(a, out);
                }
                default:
                    return fail(Error.SvrError.ReqParaments, "no such path: " + p);
            }
        } catch (JSONException e) {
            return fail(Error.SvrError.Internal, e.getMessage());
        }
    }
}
