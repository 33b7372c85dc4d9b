package cc.lanrolix.client.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through an edit only when the text after it has at most the given number of decimals.
 */
public final class DecimalInputFilter implements InputFilter {

    private final int decimals;

    public DecimalInputFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot >= 0 && result.length() - dot - 1 > decimals) {
            return "";
        }
        return null;
    }
}
