/*
 * Outside code: binds the natives of cc.evrofen.sdk.UserSelectionDevice to the stand-in for the
 * native library libsfox_sdk_android: a device of the data file, its conditions and its ping.
 */
package stubs.engine;

import cc.evrofen.sdk.UserCondition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(className = "cc.evrofen.sdk.UserSelectionDevice", isInAndroidSdk = false)
public class ShadowUserSelectionDevice {
    private static EngineData.Device device(long eng, long h) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.device(h);
    }

    private static int[] ping(long eng, long h) {
        EngineData.Device d = device(eng, h);
        int[] p = d == null ? null : SfoxEngine.of(eng).pings.get(d.id);
        return p == null ? new int[]{0, 0} : p;
    }

    @Implementation
    public int getId(long eng, long h) {
        EngineData.Device d = device(eng, h);
        return d == null ? 0 : d.id;
    }

    @Implementation
    public String getName(long eng, long h) {
        EngineData.Device d = device(eng, h);
        return d == null ? null : d.name;
    }

    @Implementation
    public String getCountryCode(long eng, long h) {
        EngineData.Device d = device(eng, h);
        return d == null ? null : d.country;
    }

    @Implementation
    public String getCarryInfo(long eng, long h) {
        EngineData.Device d = device(eng, h);
        return d == null ? null : d.carryInfo;
    }

    @Implementation
    public int getPriority(long eng, long h) {
        EngineData.Device d = device(eng, h);
        return d == null ? 0 : d.priority;
    }

    @Implementation
    public int getPingState(long eng, long h) {
        return ping(eng, h)[0];
    }

    @Implementation
    public int getPingValue(long eng, long h) {
        return ping(eng, h)[1];
    }

    @Implementation
    public List<UserCondition> getConditions(long eng, long h) {
        EngineData.Device d = device(eng, h);
        UserCondition[] c = d == null ? null : EngineData.condition(d.vip);
        return c == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(c));
    }

    @Implementation
    public void startPing(long eng, long h, boolean on) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.startPing(h, on);
    }
}
