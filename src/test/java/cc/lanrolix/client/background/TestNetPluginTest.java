package cc.lanrolix.client.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import cc.lanrolix.client.AppTestBase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.tools.ping.core.Ping;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.engine.StandIn;

/** J31: the engine makes ping cases of the scheduled tasks; TestNetPlugin pings and reports the result. */
public class TestNetPluginTest extends AppTestBase {
    @After
    public void restoreInterval() {
        // Ping's interval is static and tests may shorten it, so it is put back to 1000 ms for
        // later tests.
        Ping.defaultIntervalMs = 1000;
    }

    /** Lets the pings the plugin started (AsyncTask.execute: the serial executor) finish, then the engine take their results. */
    private static void finishPings() throws Exception {
        settle();
        // A no-op task queued behind the pings finishes only after they do, because the serial
        // executor runs tasks one at a time in order. Waiting up to 60 seconds on it therefore
        // waits for all of them.
        FutureTask<Void> behindThem = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(behindThem);
        behindThem.get(60, TimeUnit.SECONDS);
        // The second settle() lets the engine take the results the pings posted.
        settle();
    }

    private static JSONObject result(String line) throws Exception {
        assertTrue(line, line.startsWith("Ping: "));
        return new JSONObject(line.substring("Ping: ".length()));
    }

    @Test
    public void aScheduledPingRunsToSuccess() throws Exception {
        restartApp(() -> FirebaseRemoteConfig.setServerValue("tasks",
                "[{\"type\":\"Ping\",\"args\":{\"url\":\"127.0.0.1\",\"count\":1}}]"));
        finishPings();
        List<String> results = StandIn.testResults();
        assertEquals(results.toString(), 1, results.size());
        JSONObject ping = result(results.get(0));
        assertEquals("127.0.0.1 127.0.0.1 1 1 0", ping.getString("url") + " " + ping.getString("ip") + " "
                + ping.getInt("count") + " " + ping.getInt("sent") + " " + ping.getInt("drop"));
    }

    @Test
    public void argsNeedAUrlAndCountDefaultsToThree() throws Exception {
        // One millisecond between pings keeps the three default pings quick.
        Ping.defaultIntervalMs = 1;
        // Two tasks in one list: one gives only a url, the other only a count.
        sdk().scheduleExternalTest(sdk().engineHandle, "[{\"type\":\"Ping\",\"args\":{\"url\":\"http://127.0.0.1:8089/page\"}},"
                + "{\"type\":\"Ping\",\"args\":{\"count\":1}}]");
        finishPings();
        List<String> results = StandIn.testResults();
        assertEquals(2, results.size());
        // The task with no url ends in the JSON error line, and that line is listed first.
        assertEquals("error: Ping: org.json.JSONException: No value for url", results.get(0));
        JSONObject ping = result(results.get(1));
        // A full URL is kept as given, while the ip field holds the host it resolved to,
        // 127.0.0.1.
        assertEquals("http://127.0.0.1:8089/page", ping.getString("url"));
        assertEquals("127.0.0.1", ping.getString("ip"));
        // count defaults to 3, all three were sent and none dropped, and interval reads 1 from the
        // value set above.
        assertEquals(List.of(3, 3, 0, 1), List.of(ping.getInt("count"), ping.getInt("sent"), ping.getInt("drop"), ping.getInt("interval")));
        assertTrue(ping.getDouble("min") <= ping.getDouble("avg") && ping.getDouble("avg") <= ping.getDouble("max"));
        Set<String> keys = new TreeSet<>();
        ping.keys().forEachRemaining(keys::add);
        // The result has exactly these ten keys, no more.
        assertEquals(Set.of("url", "ip", "min", "max", "avg", "size", "count", "sent", "drop", "interval"), keys);
    }
}
