package app.click;

import android.view.View;

/**
 * Adapts a no-argument callback to a click listener; the clicked view is ignored.
 */
public final class ClickDelegate implements View.OnClickListener {
    public final i.q.a.a onClick;

    public ClickDelegate(i.q.a.a onClick) {
        this.onClick = onClick;
    }

    @Override
    public final void onClick(View v) {
        this.onClick.invoke();
    }
}
