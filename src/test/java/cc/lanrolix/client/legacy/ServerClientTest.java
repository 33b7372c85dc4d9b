package cc.lanrolix.client.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.ss.utils.ServerClient;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

/** API requests through the older engine: answered by the engine's servers, an error only as an error. */
public class ServerClientTest extends LegacyVpnTestBase {
    private final List<String> answers = new ArrayList<>();

    /**
     * Blocks on settle() so the callback has run before the caller reads answers; answers holds
     * one entry per callback that fired.
     */
    private void request(String api) {
        ServerClient.requestApi(api, "{}", new ServerClient.Callback() {
            @Override
            public void onError(String key, ServerClient.ServerException exception) {
                answers.add("error " + key + ": " + exception.getMessage());
            }

            @Override
            public void onSuccess(String key, String data) {
                answers.add(data);
            }
        });
        settle();
    }

    @Test
    public void requestGetsTheUsersAnswer() throws Exception {
        guest();
        request("user/assets");
        // Exactly one entry shows that neither both callbacks nor a repeated callback fired.
        assertEquals(1, answers.size());
        assertEquals(StandIn.assets().getAvailableNu(), new JSONObject(answers.get(0)).getLong("nu"));
    }

    @Test
    public void anUnknownApiIsOnlyAnError() {
        guest();
        request("user/nothing");
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("error user/nothing: no such path"));
    }
}
