/*
 * Exercises the view helpers built in code. ViewStateHandler moves its state views between
 * FrameLayout containers, FlowItemView splits traffic text over two fields, and PointRotateView
 * measures itself. The content helper gives each container exactly one TextView, so child counts
 * show what the handler added.
 */
package cc.lanrolix.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.view.FlowItemView;
import cc.lanrolix.client.view.PointRotateView;
import cc.lanrolix.client.view.ViewStateHandler;

import org.junit.Test;

/** The content-state views BaseActivity and the older screens build on (cc.lanrolix.client.view). */
public class StateViewsTest extends AppTestBase {

    private FrameLayout content() {
        FrameLayout frame = new FrameLayout(app);
        frame.addView(new TextView(app));
        return frame;
    }

    @Test
    public void theStateHandlerMovesToANewContainerAndShowsANewEmptyView() {
        ViewStateHandler states = new ViewStateHandler(app);
        FrameLayout first = content(), second = content();
        states.setContainerView(first);
        states.showLoadedView();
        // After the loaded state is shown, switching containers must not carry state views over:
        // the second container still holds only its own visible child.
        states.setContainerView(second);
        assertEquals(1, second.getChildCount());
        assertEquals(View.VISIBLE, second.getChildAt(0).getVisibility());

        // The empty state is chosen before any empty view exists; setting one afterwards attaches
        // it to the current container at once, giving two children.
        states.showEmptyView();
        View empty = new TextView(app);
        states.setEmptyView(empty);
        assertSame(second, empty.getParent());
        assertEquals(2, second.getChildCount());
    }

    @Test
    public void viewsMadeInCodeShowTheirTextAndTakeTheRoomOffered() {
        FlowItemView flow = new FlowItemView(app);
        // The number and the unit come as two array entries, one for each text view.
        flow.setTraffic(new String[] {"1.5", "GB"});
        assertEquals("1.5", flow.mTvFlow.getText().toString());
        assertEquals("GB", flow.mTvUnit.getText().toString());

        PointRotateView points = new PointRotateView(app, null, 0);
        // At most 300 px wide and with no height limit, the view takes the full width and sizes
        // itself square.
        points.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(300, points.getMeasuredWidth());
        assertEquals(300, points.getMeasuredHeight());
    }
}
