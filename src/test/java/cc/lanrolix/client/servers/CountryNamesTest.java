/*
 * Checks both lookups of CountryNames for each kind of UserSelection. The name is resolved with
 * the app as context, and the flag URL is the FLAGS prefix, a code and .png. A virtual device
 * takes its flag from its country, so device 102 gives US.png. An id with no listed device gives
 * empty strings for both.
 */
package cc.lanrolix.client.servers;

import static org.junit.Assert.assertEquals;

import app.network.CountryNames;
import cc.evrofen.sdk.UserSelection;
import cc.lanrolix.client.AppTestBase;

import org.junit.Test;

/** What a row and Home's card call a selection, and the flag they load for it. */
public class CountryNamesTest extends AppTestBase {
    private static final String FLAGS = "http://127.0.0.1:8089/round_flag_code/";

    @Test
    public void countryDeviceAndAutoMode() {
        UserSelection country = new UserSelection.Country("DE");
        assertEquals("Germany", CountryNames.INSTANCE.getCountryName(country, app));
        assertEquals(FLAGS + "DE.png", CountryNames.INSTANCE.getFlagUrl(country));

        UserSelection device = new UserSelection.VirtualDevice(102);
        // A device selection is named by its device, not by its country.
        assertEquals("us-east", CountryNames.INSTANCE.getCountryName(device, app));
        assertEquals(FLAGS + "US.png", CountryNames.INSTANCE.getFlagUrl(device));

        UserSelection auto = new UserSelection.AutoMode();
        assertEquals("Automatic (best server)", CountryNames.INSTANCE.getCountryName(auto, app));
        assertEquals(FLAGS + "automode.png", CountryNames.INSTANCE.getFlagUrl(auto));
    }

    @Test
    public void deviceNoLongerListedHasNoNameAndNoFlag() {
        UserSelection gone = new UserSelection.VirtualDevice(999);
        assertEquals("", CountryNames.INSTANCE.getCountryName(gone, app));
        assertEquals("", CountryNames.INSTANCE.getFlagUrl(gone));
    }
}
