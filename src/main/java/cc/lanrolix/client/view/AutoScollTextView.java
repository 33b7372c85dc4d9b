/*
 * A TextView that always reports itself focused, so its text keeps scrolling. It also rejects null
 * text and buffer types through Kotlin null-check helpers.
 */
package cc.lanrolix.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

public final class AutoScollTextView extends TextView {

    /**
     * The buffer type that the single-string setText passes on, so plain strings are always set as
     * NORMAL text.
     */
    public final BufferType mBufferType = BufferType.NORMAL;

    // Always report focus so that marquee scrolling keeps running
    @Override
    public boolean isFocused() {
        return true;
    }

    public AutoScollTextView(Context context) {
        super(context);
    }

    public AutoScollTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @NonNull
    @Override
    public CharSequence getText() {
        CharSequence charSequence = super.getText();
        // Throws if the superclass ever returns null, which keeps the NonNull promise of this
        // override.
        Intrinsics.checkNotNullExpressionValue(charSequence, "super.getText()");
        return charSequence;
    }

    @Override
    public void setText(@NonNull CharSequence text, @NonNull BufferType type) {
        // checkNotNullParameter throws when given null, so the throw after it is not reached and
        // null text never reaches TextView.
        if (text == null) {
            Intrinsics.checkNotNullParameter(null, "text");
            throw null;
        }

        if (type == null) {
            Intrinsics.checkNotNullParameter(null, "type");
            throw null;
        }
        super.setText(text, type);
    }

    public final void setText(@NonNull String text) {
        if (text == null) {
            Intrinsics.checkNotNullParameter(null, "text");
            throw null;
        }
        // Routes through the checked two-argument overload, so both null checks still apply.
        setText(text, mBufferType);
    }

}
