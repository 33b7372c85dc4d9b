/*
 * Outside code: binds the natives of cc.evrofen.sdk.ExternalUser (sign-in providers such as
 * "google", "facebook") to the stand-in for the native library libsfox_sdk_android. The engine
 * calls the provider's @Keep login(ctx) for User.loginExternal/bindExternal and logout() when a
 * user who came through it logs out; the provider's reports end the waiting operation.
 */
package stubs.engine;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.ExternalUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Map;

@Implements(className = "cc.evrofen.sdk.ExternalUser", isInAndroidSdk = false)
public class ShadowExternalUser {
    @RealObject
    private ExternalUser user;

    @Implementation
    public long create(long eng, String name) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null || name == null) return 0L;
        SfoxEngine.Ext x = new SfoxEngine.Ext(user);
        e.externals.put(name, x);
        return x.h;
    }

    @Implementation
    public void loginSuccess(long eng, long h, String id, String token, Map<String, String> extra) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null) return;
        if (id == null || id.isEmpty()) {
            e.externalAnswer(h, null, null, SfoxEngine.error(Error.Source.ExternalUserLogin, Error.ExternalUserLoginError.External.ordinal(), "no id"));
        } else {
            e.externalAnswer(h, id, extra, null);
        }
    }

    @Implementation
    public void loginError(long eng, long h, Error error) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.externalAnswer(h, null, null, error != null ? error
                : SfoxEngine.error(Error.Source.ExternalUserLogin, Error.ExternalUserLoginError.Internal.ordinal(), null));
    }

    @Implementation
    public void logoutComplete(long eng, long h) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null) return;
        for (SfoxEngine.Ext x : e.externals.values()) if (x.h == h) x.logouts++;
    }
}
