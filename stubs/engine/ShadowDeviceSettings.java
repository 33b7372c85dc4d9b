/*
 * Outside code: stands in for the device's secure settings. A real device always has an
 * ANDROID_ID (Sdk's constructor requires one); Robolectric's settings start empty, so this device
 * answers with its own id, made once per run, until a run stores another.
 */
package stubs.engine;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.security.SecureRandom;

@Implements(Settings.Secure.class)
public class ShadowDeviceSettings extends ShadowSettings.ShadowSecure {
    /**
     * Drawn anew on each run and never stored, unlike a device's ANDROID_ID, which persists across
     * launches.
     */
    static final String DEVICE_ID = String.format("%016x", new SecureRandom().nextLong());

    @Implementation
    protected static String getString(ContentResolver cr, String name) {
        String value = ShadowSettings.ShadowSecure.getString(cr, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE_ID : value;
    }
}
