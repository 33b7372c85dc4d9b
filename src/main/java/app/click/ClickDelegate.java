/*
 * Adapts a Kotlin no-argument function to an Android click listener; each click invokes it,
 * whichever view was clicked.
 */
package app.click;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickDelegate implements View.OnClickListener {
    public final Function0 onClick;

    public ClickDelegate(Function0 onClick) {
        this.onClick = onClick;
    }

    @Override
    public final void onClick(View v) {
        this.onClick.invoke();
    }
}
