/*
 * Builds and starts the keep-alive guide, lays out its list and clicks the button in each of the
 * first two rows. It reads the intents the app asked to start, in order: the battery optimisation
 * settings, then this app's details page by a package URI. It then runs the main looper so the
 * wave view animates, and pauses the activity to check that the wave stops.
 */
package cc.lanrolix.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AliveGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The keep-alive guide: each item's button opens its settings page; the ripple waves while the screen shows. */
public class AliveGuideTest extends AppTestBase {
    @Test
    public void buttonsOpenTheSettingsAndTheWaveRuns() {
        ActivityController<AliveGuideActivity> c = Robolectric.buildActivity(AliveGuideActivity.class).setup();
        AliveGuideActivity guide = c.get();
        RecyclerView list = guide.findViewById(R.id.recycler_view);
        // A RecyclerView binds no rows until it is measured and laid out, so without these calls
        // the view holder lookups below return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.button1).performClick();
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each click
        // must be followed by exactly one read in the same order.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.button1).performClick();
        Intent app2 = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app2.getAction());
        assertEquals("package:" + app.getPackageName(), app2.getDataString());

        AliveGuideActivity.WaveView wave = guide.findViewById(R.id.wave_view);
        // Running the queued main-looper tasks lets the wave start and add its first ripples.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wave.running);
        assertFalse(wave.ripples.isEmpty());
        c.pause();
        assertFalse(wave.running);
    }
}
