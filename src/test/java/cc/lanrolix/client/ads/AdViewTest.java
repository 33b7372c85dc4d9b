/*
 * Exercises AdView built the way layout inflation builds it, from an attribute set, inside a bare
 * Activity. Each test starts from an app restarted with a remote adConfig that gives "home" an ad
 * text and sets "splash" to false. Tests then check both the view's children and StandIn.adPlaces,
 * the list of places whose ads are still alive.
 */
package cc.lanrolix.client.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cc.evrofen.sdk.AdView;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;

import java.util.List;

import stubs.engine.StandIn;

/**
 * An AdView as a layout tag creates it (place and auto-load from its attributes), on the plain ad
 * stand-in: the ad config that remote config hands the active env gives each place its ad.
 */
public class AdViewTest extends AppTestBase {
    private Activity screen;

    @Before
    public void startWithAdConfig() {
        // The value is set inside the restart callback so it is in place when the starting app
        // fetches its config.
        restartApp(() -> FirebaseRemoteConfig.setServerValue("adConfig", "{\"home\":\"VIP: 3 days free\",\"splash\":false}"));
        settle();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdView inflate(String place) {
        // Auto-load is always on, and the place is left out when null to cover a view that has
        // none.
        AttributeSetBuilder tag = Robolectric.buildAttributeSet().addAttribute(R.attr.adAutoLoad, "true");
        if (place != null) tag.addAttribute(R.attr.adPlace, place);
        AdView view = new AdView(screen, tag.build());
        // Attaching the view to the window and settling lets auto-load run and add the ad as a
        // child.
        screen.setContentView(view);
        settle();
        return view;
    }

    @Test
    public void adViewWithAPlaceShowsItsAdUntilItLeavesTheWindow() {
        AdView view = inflate("home");
        assertEquals(1, view.getChildCount());
        assertEquals("VIP: 3 days free", ((TextView) view.getChildAt(0)).getText().toString());

        // Replacing the content view detaches the AdView, which empties it and releases its ad.
        screen.setContentView(new View(screen));
        assertEquals(0, view.getChildCount());
        assertEquals("the ad is destroyed", List.of(), StandIn.adPlaces());
    }

    @Test
    public void loadingAgainReplacesTheAdItHeld() {
        AdView view = inflate("home");
        // A second load still leaves one child and one live place, so the earlier ad is not kept
        // beside the new one.
        view.adLoad();
        settle();
        assertEquals(1, view.getChildCount());
        assertEquals(List.of("home"), StandIn.adPlaces());
    }

    @Test
    public void placeWithoutAnAdShowsNothingAndDropsTheAd() {
        // "splash" is configured as false, so nothing is shown and no ad stays alive.
        AdView view = inflate("splash");
        assertEquals(0, view.getChildCount());
        assertEquals(List.of(), StandIn.adPlaces());
    }

    @Test
    public void withoutAPlaceNothingLoadsUntilOneIsSet() {
        AdView view = inflate(null);
        assertEquals(List.of(), StandIn.adPlaces());

        // Setting the place afterwards starts the load that auto-load could not do without one.
        view.setAdPlace("home");
        settle();
        assertEquals(1, view.getChildCount());
        assertEquals(List.of("home"), StandIn.adPlaces());
    }
}
