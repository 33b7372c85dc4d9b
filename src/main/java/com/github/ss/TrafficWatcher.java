/*
 * Pairs a text view with the listener that follows its changes, as two plain public fields.
 */
package com.github.ss;

import android.widget.TextView;

/** A text view whose changes a listener (a TextWatcher) follows; the old connect panel lets go of both when its view goes. */
public final class TrafficWatcher {
    public TextView view;
    public Object listener;
}
