/*
 * Predicate that matches DialogQueueDelegate entries holding the given dialog, compared with
 * null-safe equality. Its argument is cast, so any other type throws ClassCastException and null
 * fails the non-null check.
 */
package app.dialog;

import android.app.Dialog;

import cc.evrofen.client.widget.DialogQueueDelegate;

import java.util.function.Predicate;

import kotlin.jvm.internal.Intrinsics;

public final class DialogMatcher implements Predicate {
    public final Dialog dialog;

    @Override // java.util.function.Predicate
    public boolean test(Object obj) {
        DialogQueueDelegate.Entry it = (DialogQueueDelegate.Entry) obj;
        Intrinsics.checkParameterIsNotNull(it, "it");
        return Intrinsics.areEqual(it.getDialog(), this.dialog);
    }

    public DialogMatcher(Dialog dialog) {
        this.dialog = dialog;
    }
}
