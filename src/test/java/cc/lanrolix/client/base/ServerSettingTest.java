/*
 * Checks the app's HTTP setup against StubServer and CountryInfo's equality. A flag URL built by
 * CountryInfo is fetched through the shared OkHttp client and must come back as a PNG that the
 * server has logged once. Separate entries for one country must collapse in a HashSet.
 */
package cc.lanrolix.client.base;

import static org.junit.Assert.assertEquals;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.model.CountryInfo;
import cc.lanrolix.client.utils.HttpClientHolder;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import stubs.server.StubServer;

/**
 * The older screens reach their servers through the app's settings (AppPreferences), which the
 * tests' base points at the stand-in on this machine.
 */
public class ServerSettingTest extends AppTestBase {

    @Test
    public void aFlagUrlTheAppBuildsIsServedByTheResourceServer() throws Exception {
        CountryInfo country = new CountryInfo();
        country.setCountryCode("US");

        // The URL comes from CountryInfo itself, so a change to the path it builds shows up as a
        // miss in StubServer's log. Try-with-resources closes the response body.
        try (Response response = HttpClientHolder.okHttpClient.newCall(
                new Request.Builder().url(country.getFlagImgUrl()).build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("image/png", response.header("Content-Type"));
        }
        // Exactly one request for this path is logged, so the client neither retried nor sent the
        // call twice.
        assertEquals(1, StubServer.received("/round_flag_code/US.png").size());
    }

    /** Entries are one country by their name (CountryInfo.equals), whatever their id or code, and may lack either. */
    @Test
    public void entriesOfOneCountryAreOneInAHashSet() {
        CountryInfo[] japan = new CountryInfo[3];
        for (int i = 0; i < 3; i++) {
            japan[i] = new CountryInfo();
            japan[i].setId(i);
            japan[i].setCountry("Japan");
        }
        japan[0].setCountryCode("JP");
        japan[1].setCountryCode("JPN");
        // Three entries named "Japan", with different ids and one without a code, make one set
        // element; this needs hashCode to agree with equals.
        assertEquals(1, new HashSet<>(Arrays.asList(japan)).size());
        // Two entries with nothing set must still hash alike.
        assertEquals(new CountryInfo().hashCode(), new CountryInfo().hashCode());
    }
}
