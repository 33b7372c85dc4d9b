package cc.lanrolix.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cc.evrofen.sdk.UserSelection;

import org.junit.Test;

import stubs.engine.StandIn;

/** The stored selection as User.getUserSelection reads it, and UserSelection.toString writing it back. */
public class UserSelectionTest extends SdkTestBase {
    @Test
    public void eachKindRoundTripsThroughTheEngine() {
        for (UserSelection s : new UserSelection[]{new UserSelection.Country("JP"),
                new UserSelection.VirtualDevice(201), new UserSelection.AutoMode()}) {
            user.setSelection(sdk.engineHandle, user.handle, s.toString());
            assertEquals(s.toString(), StandIn.selection());
            assertEquals(s, user.getUserSelection());
        }
        // Besides the stored form, device 201 reports the country "JP", while AutoMode gives
        // "AutoMode" as its country code.
        assertEquals("virtual-device:201", new UserSelection.VirtualDevice(201).toString());
        assertEquals("JP", new UserSelection.VirtualDevice(201).getCountryCode());
        assertEquals("AutoMode", new UserSelection.AutoMode().getCountryCode());
    }

    @Test
    public void storedTextIsParsedByItsForm() {
        // A non-numeric id after the prefix yields null; a numeric id with no known country still
        // yields a VirtualDevice; and text without the prefix, even "automode", is read as a
        // country code.
        StandIn.storeSelection("virtual-device:x");
        assertNull(user.getUserSelection());
        StandIn.storeSelection("virtual-device:999");
        UserSelection gone = user.getUserSelection();
        assertEquals(new UserSelection.VirtualDevice(999), gone);
        assertNull(gone.getCountryCode());
        StandIn.storeSelection("automode");
        assertEquals(new UserSelection.Country("automode"), user.getUserSelection());
    }
}
