package cc.lanrolix.client.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AddServerActivity;
import cc.lanrolix.client.activity.HomeActivity;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

/** J18: Home's connect card opens the server list; the row picked there is committed on Back. */
public class ChooseServerTest extends AppTestBase {
    /**
     * Prefix of the flag addresses Glide is given: a row's flag is this plus its country code and
     * ".png", e.g. "JP.png" for Japan.
     */
    private static final String FLAGS = "http://127.0.0.1:8089/round_flag_code/";

    @Test
    public void serverPickedInTheListIsWhatHomeShows() throws Exception {
        click(launch(), R.id.btn_guest);
        // Home is built from the intent the guest button started, so it gets the same extras as in
        // the app.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        settle();
        assertEquals("Automatic (best server)", text(home.get(), R.id.tv_country));

        click(home.get(), R.id.ll_select_country);
        // Home is paused and stopped as it would be beneath the list, so restart, start and resume
        // below bring it back the same way.
        home.pause().stop();
        AddServerActivity list = next(AddServerActivity.class);
        assertEquals(List.of("Automatic (best server)", "United States", "Japan", "Germany",
                "us-west", "tokyo", "us-east", "frankfurt-vip"), names(list));
        row(list, "Japan").performClick();
        assertEquals(List.of("Japan"), marked(list));
        // Tapping only marks the row; the stored selection stays AutoMode until the list is left.
        assertEquals("AutoMode", StandIn.selection());
        shot(list, "server-list");
        // no flag is had (nothing serves 127.0.0.1:8089): each row shows the placeholder
        ImageView flag = row(list, "Japan").findViewById(R.id.iv_country);
        assertEquals(2131230932, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // Glide was asked for Japan's flag by its country code, though none loads.
        assertEquals(FLAGS + "JP.png", glideModel(flag));

        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(list.isFinishing());
        assertEquals("JP", StandIn.selection());
        home.restart().start().resume();
        settle();
        assertEquals("Japan", text(home.get(), R.id.tv_country));
        assertEquals(FLAGS + "JP.png", glideModel(home.get().findViewById(R.id.iv_country)));
    }

    @Test
    public void listOpensOnTheCurrentChoiceAndTheToolbarCommits() {
        click(launch(), R.id.btn_guest);
        // The selection is stored straight through the engine before the list opens; the list
        // marks the tokyo row for device 201 and tags only the automatic row as recommended.
        user().setSelection(sdk().engineHandle, user().handle, "virtual-device:201");
        settle();
        AddServerActivity list = Robolectric.buildActivity(AddServerActivity.class).setup().get();
        settle();
        assertEquals(List.of("tokyo"), marked(list));
        assertEquals(List.of("Automatic (best server)"), recommended(list));

        row(list, "Automatic (best server)").performClick();
        assertEquals(List.of("Automatic (best server)"), marked(list));
        // The toolbar's left button commits the mark the same way Back does.
        click(list, R.id.tv_left_button);
        assertTrue(list.isFinishing());
        assertEquals("AutoMode", StandIn.selection());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only the children the RecyclerView has created are returned, so rows laid out off screen are
     * not seen.
     */
    private static List<View> rows(AddServerActivity list) {
        RecyclerView rv = list.findViewById(R.id.recyclerView_spare);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static View row(AddServerActivity list, String name) {
        for (View row : rows(list)) if (name.equals(text(row, R.id.tv_server))) return row;
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(AddServerActivity list) {
        return shown(list, 0);
    }

    private static List<String> marked(AddServerActivity list) {
        return shown(list, R.id.iv_select);
    }

    private static List<String> recommended(AddServerActivity list) {
        return shown(list, R.id.tv_recommend);
    }

    /** The names of the rows (after a layout pass) whose view with this id shows; 0: every row. */
    private static List<String> shown(AddServerActivity list, int id) {
        // A measure and layout pass at 480x800 makes the RecyclerView create and bind its rows, so
        // changes since the last pass show in the rows read.
        View root = list.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // No view has id 0, so 0 serves as "every row"; any other id must exist in each row,
            // or findViewById returns null and this throws.
            if (id == 0 || row.findViewById(id).getVisibility() == View.VISIBLE) out.add(text(row, R.id.tv_server));
        }
        return out;
    }

    /** The address Glide was asked to load into this view. */
    private static Object glideModel(ImageView view) throws ReflectiveOperationException {
        // A new target on the same view reads the request Glide stored with that view; null means
        // no load was started into it.
        Request request = new DrawableImageViewTarget(view).getRequest();
        assertNotNull(request);
        // The request's private model field holds the object passed to Glide's load, here the
        // address string.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
