package cc.lanrolix.client.background;

import static org.junit.Assert.assertEquals;

import app.sdk.remote.config.RemoteConfigSource;
import cc.lanrolix.client.AppTestBase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.engine.StandIn;

/** J30's rules: which env the fetched values go to, empty values, and a failed fetch. */
public class RemoteConfigListenerTest extends AppTestBase {
    private static final String TASKS = "[{\"type\":\"Dns\",\"args\":{}}]";

    private static Map<String, String> seedsWithoutTags(String seeds) {
        Map<String, String> values = new HashMap<>();
        values.put("source.firebase", seeds);
        // userTags is present but null when no tags were fetched, so the expected map keeps that
        // key.
        values.put("userTags", null);
        return values;
    }

    @Test
    public void emptyValuesPushEmptySeedsAndNoTagsAndSkipAdConfigAndTasks() {
        // Only the start's source has run here, with no values set on the fake server.
        settle();
        assertEquals(seedsWithoutTags(""), StandIn.envValues("prod"));
        assertEquals(List.of(), StandIn.testResults());
    }

    @Test
    public void valuesGoToTheNamedEnvAndAnUnknownNameOnlySchedulesTheTasks() {
        settle();
        Map<String, String> prod = StandIn.envValues("prod");
        FirebaseRemoteConfig.setServerValue("seeds", "[\"127.0.0.1:9002\"]");
        FirebaseRemoteConfig.setServerValue("tasks", TASKS);

        // No given values here, so only the fetched seeds and tasks apply.
        new RemoteConfigSource(app, sdk(), true, "dev", null, 16);
        settle();
        assertEquals(seedsWithoutTags("[\"127.0.0.1:9002\"]"), StandIn.envValues("dev"));
        assertEquals("the active env is left alone", prod, StandIn.envValues("prod"));

        new RemoteConfigSource(app, sdk(), true, "staging", null, 16);
        settle();
        assertEquals(prod, StandIn.envValues("prod"));
        assertEquals(List.of("skipped: no test type Dns", "skipped: no test type Dns"), StandIn.testResults());
    }

    @Test
    public void givenValuesOverrideTheFetchedOnes() {
        settle();
        FirebaseRemoteConfig.setServerValue("seeds", "[\"127.0.0.1:9002\"]");
        // The given seeds replace the fetched ones, so 9004 is written rather than 9002.
        new RemoteConfigSource(app, sdk(), true, "dev", Map.of("seeds", "[\"127.0.0.1:9004\"]"), 0);
        settle();
        assertEquals(seedsWithoutTags("[\"127.0.0.1:9004\"]"), StandIn.envValues("dev"));
    }

    @Test
    public void aFailedFetchChangesNothing() {
        restartApp(() -> {
            FirebaseRemoteConfig.setServerValue("seeds", "[\"127.0.0.1:9003\"]");
            FirebaseRemoteConfig.setServerValue("tasks", TASKS);
            // The failure is set before the restart, so the start's own fetch fails even though
            // values are set.
            FirebaseRemoteConfig.setFetchFails(true);
        });
        settle();
        // Nothing reaches prod and no task is scheduled.
        assertEquals(Map.of(), StandIn.envValues("prod"));
        assertEquals(List.of(), StandIn.testResults());
    }
}
