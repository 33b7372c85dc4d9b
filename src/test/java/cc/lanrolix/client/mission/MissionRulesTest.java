/*
 * Builds an engine data file from the stub data, with the user's VIP level set to 2 and the five
 * missions below, and points the engine.data property at it for this class. Through the shared
 * missions() flow, it then checks which reward each row shows and how Daily and Count missions
 * limit claims. The expected row texts are worked by hand from MISSIONS, so a change on either
 * side must be matched on the other.
 */
package cc.lanrolix.client.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.lanrolix.client.activity.MissionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The rules the list and the claims rest on, on the engine's data with these missions and a user
 * at VIP level 2: the first reward whose conditions the level meets is the row's (min == max: that
 * level; min < max: the range; min > max: min and above; no conditions: any; another condition
 * type: none), and how often a mission can be claimed.
 */
public class MissionRulesTest extends MissionTestBase {
    /**
     * Worked for VIP 2. Invite skips [1,1] and [3,3] and takes [2,2] (2 MB). BeInvited skips [3,4]
     * and [0,1] and takes [0,2] (4 SFOX). Signin skips [3,0] (3 and above) and takes [2,0] (5
     * SFOX). Feedback skips both rewards that carry userType, the second despite its matching
     * level, and takes the unconditioned 6 SFOX.
     */
    private static final String MISSIONS = """
            [{"type": "Register", "repeat": "Count", "total": 1, "rewards": [{"nu": 1024}]},
             {"type": "Invite", "repeat": "Count", "total": 5, "rewards": [
               {"vipLevel": [1, 1], "nu": 1}, {"vipLevel": [3, 3], "nu": 1}, {"vipLevel": [2, 2], "nu": 2}]},
             {"type": "BeInvited", "repeat": "Count", "total": 1, "rewards": [
               {"vipLevel": [3, 4], "sfox": 1}, {"vipLevel": [0, 1], "sfox": 3}, {"vipLevel": [0, 2], "sfox": 4}]},
             {"type": "Signin", "repeat": "Daily", "total": 2, "rewards": [
               {"vipLevel": [3, 0], "sfox": 1}, {"vipLevel": [2, 0], "sfox": 5}]},
             {"type": "Feedback", "repeat": "Count", "total": 1, "rewards": [
               {"userType": "Guest", "sfox": 1}, {"vipLevel": [2, 2], "userType": "Guest", "sfox": 1}, {"sfox": 6}]}]
            """;

    @BeforeClass
    public static void missionData() throws Exception {
        JSONObject data = new JSONObject(Files.readString(new File("stubs/engine/engine-data.json").toPath()));
        // Level 2 is the level that every expected reward in this class is worked out for.
        data.getJSONObject("startAssets").put("vip", 2);
        data.put("missions", new JSONArray(MISSIONS));
        // Written under target/, so the stub data file is only read, never changed.
        File file = new File("target/mission-rules-data.json");
        Files.writeString(file.toPath(), data.toString(), StandardCharsets.UTF_8);
        System.setProperty("engine.data", file.getPath());
    }

    @AfterClass
    public static void defaultData() {
        // The property names the rewritten file only while this class runs.
        System.clearProperty("engine.data");
    }

    @Test
    public void eachRowShowsTheFirstRewardTheVipLevelMeets() {
        MissionActivity m = missions();
        assertEquals("+2 MB", reward(m, INVITE));
        assertEquals("+4 SFOX", reward(m, BE_INVITED));
        assertEquals("+5 SFOX every day", reward(m, SIGNIN));
        assertEquals("+6 SFOX", reward(m, FEEDBACK));
        // the server paid Home's sign-in by the same rule
        assertEquals("SFOX: 5 | Traffic: 500MB | Elite: 500MB", balances(m));
    }

    @Test
    public void aDailyMissionCountsPerDayACountMissionForGood() {
        MissionActivity m = missions();
        // Home's sign-in left one of today's two
        tap(m, SIGNIN);
        settle();
        // Signin allows two claims a day: the tap takes the second and pays another 5 SFOX (5 + 5
        // = 10), and the row disables.
        assertEquals("SFOX: 10 | Traffic: 500MB | Elite: 500MB", balances(m));
        assertFalse(row(m, SIGNIN).isEnabled());
        while (dialog() != null) closeDialog(); // the two sign-in rewards
        enterCode(m, "ANN123");
        assertFalse(row(m, BE_INVITED).isEnabled());

        // Only the Daily mission comes back once the day turns; the Count mission, claimed once,
        // stays spent.
        nextDay();
        assertTrue(row(m, SIGNIN).isEnabled());
        assertFalse(row(m, BE_INVITED).isEnabled());
    }
}
