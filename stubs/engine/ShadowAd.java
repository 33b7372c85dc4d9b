/*
 * Outside code: binds the natives of cc.evrofen.sdk.Ad that AdView reaches to the stand-in for the
 * native library libsfox_sdk_android (SfoxEngine, "ads"): a plain ad stand-in, no ad network.
 */
package stubs.engine;

import cc.evrofen.sdk.Ad;
import cc.evrofen.sdk.AdResource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Routes the Ad natives to the AdSlot of the SfoxEngine named by the handle; an unknown engine or
 * slot is ignored, or gives a null resource.
 */
@Implements(className = "cc.evrofen.sdk.Ad", isInAndroidSdk = false)
public class ShadowAd {
    @RealObject
    private Ad realAd;

    private static SfoxEngine.AdSlot slot(long eng, long ad) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.ads.get(ad);
    }

    @Implementation
    protected void setContext(long eng, long ad) {
        SfoxEngine.AdSlot a = slot(eng, ad);
        if (a != null) a.ad = realAd;
    }

    @Implementation
    protected void setOnLoaded(long eng, long ad, Ad.Callback callback) {
        SfoxEngine.AdSlot a = slot(eng, ad);
        if (a != null) a.onLoaded = callback;
    }

    @Implementation
    protected void setOnComplete(long eng, long ad, Ad.Callback callback) {
        SfoxEngine.AdSlot a = slot(eng, ad);
        if (a != null) a.onComplete = callback;
    }

    @Implementation
    protected void show(long eng, long ad) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.showAd(ad);
    }

    @Implementation
    protected AdResource getResource(long eng, long ad) {
        SfoxEngine.AdSlot a = slot(eng, ad);
        return a == null ? null : a.resource;
    }

    @Implementation
    protected void destory(long eng, long ad) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.ads.remove(ad);
    }
}
