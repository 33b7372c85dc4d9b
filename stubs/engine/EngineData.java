/*
 * Outside code: part of the stand-in for the native library libsfox_sdk_android and its servers.
 * Reads the one data file (engine-data.json) that gives the stand-in its envs, countries, devices,
 * missions, rewards, notices, starting assets, custom attributes and existing accounts. Its path is
 * the system property engine.data, by default stubs/engine/engine-data.json (surefire runs in the
 * project root). Enum names are turned into the tree's ordinals here.
 */
package stubs.engine;

import cc.evrofen.sdk.Period;
import cc.evrofen.sdk.Reward;
import cc.evrofen.sdk.UpgradeInfo;
import cc.evrofen.sdk.User;
import cc.evrofen.sdk.UserCondition;
import cc.evrofen.sdk.UserConditionReward;
import cc.evrofen.sdk.UserMission;
import cc.evrofen.sdk.UserNotice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EngineData {
    static final String PROPERTY = "engine.data";
    static final String DEFAULT_PATH = "stubs/engine/engine-data.json";

    static final class Env {
        String name, resourceUrl;
        boolean active;
        UpgradeInfo upgrade;
    }

    static final class Country {
        String code, name;
        int priority;
    }

    static final class Device {
        int id, priority;
        String name, country, carryInfo;
        Integer ping;
        int[] vip; // condition [min, max] or null
    }

    static final class RewardDef {
        int[] vip; // condition [min, max] or null
        String userType; // UserCondition.UserType condition: a User.LoginType name, or null
        int type;  // Reward.Type ordinal
        long amount;
        Period period;

        UserCondition[] conditions() {
            UserCondition[] c = condition(vip);
            if (userType == null) return c;
            UserCondition t = new UserCondition(UserCondition.Type.UserType, userType);
            return c == null ? new UserCondition[]{t} : new UserCondition[]{c[0], t};
        }

        /** Whether the server pays this reward to a user of this VIP level and login type. */
        boolean meets(int level, int loginType) {
            return EngineData.meets(vip, level) && (userType == null || User.LoginType.values()[loginType].name().equals(userType));
        }

        /** NU rewards are in MB, in the data and as they cross (the app shows Reward.Nu.amount with the MB unit). */
        Reward reward() {
            Object d = type == 0 ? new Reward.Nu(amount) : type == 1 ? new Reward.Sfox(amount) : new Reward.Vip(period);
            return new Reward(type, d);
        }
    }

    static final class Mission {
        int type; // UserMission.Type ordinal
        boolean daily;
        int total;
        final List<RewardDef> rewards = new ArrayList<>();

        UserConditionReward[] rewardArray() {
            UserConditionReward[] out = new UserConditionReward[rewards.size()];
            for (int i = 0; i < out.length; i++) {
                RewardDef r = rewards.get(i);
                out[i] = new UserConditionReward(r.conditions(), r.reward());
            }
            return out;
        }
    }

    static final class Notice {
        int id, type, ttl;
        String title, content;
    }

    static final class AccountDef {
        String mail, password, code;
        int used;
    }

    final List<Env> envs = new ArrayList<>();
    final List<Country> countries = new ArrayList<>();
    final List<Device> devices = new ArrayList<>();
    final Map<Integer, Mission> missions = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<AccountDef> accounts = new ArrayList<>();
    final Map<String, String> customAttrs = new LinkedHashMap<>();
    String selectLanguage, effectLanguage;
    long startNu, startSfox;
    int startVip, invitationTotal;

    static UserCondition[] condition(int[] vip) {
        return vip == null ? null
                : new UserCondition[]{new UserCondition(UserCondition.Type.VipLevel, new UserCondition.VipLevel(vip[0], vip[1]))};
    }

    /** The UserCondition.VipLevel rule that MissionActivity applies too. */
    static boolean meets(int[] vip, int level) {
        if (vip == null) return true;
        if (vip[0] == vip[1]) return level == vip[0];
        if (vip[0] < vip[1]) return level >= vip[0] && level <= vip[1];
        return level >= vip[0];
    }

    static String path() {
        return System.getProperty(PROPERTY, DEFAULT_PATH);
    }

    static EngineData load() {
        return load(path());
    }

    static EngineData load(String path) {
        try {
            return new EngineData(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException | RuntimeException e) {
            throw new IllegalStateException("engine stand-in: cannot read its data file " + path + " (-D" + PROPERTY + ")", e);
        }
    }

    private static int[] range(JSONObject o, String key) throws JSONException {
        JSONArray a = o.optJSONArray(key);
        return a == null ? null : new int[]{a.getInt(0), a.getInt(1)};
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key, null);
    }

    private EngineData(JSONObject root) throws JSONException {
        JSONArray a = root.getJSONArray("envs");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Env env = new Env();
            env.name = o.getString("name");
            env.resourceUrl = o.getString("resourceUrl");
            env.active = o.optBoolean("active");
            JSONObject u = o.optJSONObject("upgrade");
            if (u != null) {
                env.upgrade = new UpgradeInfo(u.getString("version"), UpgradeInfo.Policy.valueOf(u.getString("policy")),
                        UpgradeInfo.Way.valueOf(u.getString("way")), str(u, "url"), str(u, "title"), str(u, "content"));
            }
            envs.add(env);
        }
        JSONObject lang = root.optJSONObject("language");
        if (lang != null) {
            selectLanguage = str(lang, "select");
            effectLanguage = str(lang, "effect");
        }
        JSONObject assets = root.getJSONObject("startAssets");
        startNu = assets.getLong("nu");
        startSfox = assets.getLong("sfox");
        startVip = assets.getInt("vip");
        JSONObject attrs = root.getJSONObject("customAttrs");
        for (java.util.Iterator<String> it = attrs.keys(); it.hasNext(); ) {
            String k = it.next();
            customAttrs.put(k, attrs.getString(k));
        }
        invitationTotal = root.getJSONObject("invitation").getInt("total");
        a = root.getJSONArray("countries");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Country c = new Country();
            c.code = o.getString("code");
            c.name = o.getString("name");
            c.priority = o.getInt("priority");
            countries.add(c);
        }
        a = root.getJSONArray("devices");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Device d = new Device();
            d.id = o.getInt("id");
            d.name = o.getString("name");
            d.country = o.getString("country");
            d.priority = o.getInt("priority");
            d.ping = o.has("ping") ? o.getInt("ping") : null;
            d.carryInfo = str(o, "carryInfo");
            d.vip = range(o, "vipLevel");
            devices.add(d);
        }
        a = root.getJSONArray("missions");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Mission m = new Mission();
            m.type = UserMission.Type.valueOf(o.getString("type")).ordinal();
            m.daily = UserMission.RepeatPolicy.valueOf(o.getString("repeat")) == UserMission.RepeatPolicy.Daily;
            m.total = o.getInt("total");
            JSONArray rs = o.getJSONArray("rewards");
            for (int j = 0; j < rs.length(); j++) {
                JSONObject r = rs.getJSONObject(j);
                RewardDef def = new RewardDef();
                def.vip = range(r, "vipLevel");
                def.userType = str(r, "userType");
                if (r.has("nu")) {
                    def.type = Reward.Type.NU.ordinal();
                    def.amount = r.getLong("nu");
                } else if (r.has("sfox")) {
                    def.type = Reward.Type.SFOX.ordinal();
                    def.amount = r.getLong("sfox");
                } else {
                    JSONObject p = r.getJSONObject("vipPeriod");
                    def.type = Reward.Type.Vip.ordinal();
                    def.period = new Period(Period.Unit.valueOf(p.getString("unit")), p.getInt("value"));
                }
                m.rewards.add(def);
            }
            missions.put(m.type, m);
        }
        a = root.getJSONArray("notices");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Notice n = new Notice();
            n.id = o.getInt("id");
            n.type = UserNotice.Type.valueOf(o.getString("type")).ordinal();
            n.title = o.getString("title");
            n.content = o.getString("content");
            n.ttl = o.getInt("ttlS");
            notices.add(n);
        }
        a = root.optJSONArray("accounts");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            AccountDef d = new AccountDef();
            d.mail = o.getString("mail");
            d.password = o.getString("password");
            d.code = o.getString("invitationCode");
            d.used = o.optInt("invitationUsed");
            accounts.add(d);
        }
    }
}
