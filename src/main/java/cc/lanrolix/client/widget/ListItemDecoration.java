/*
 * Draws a separator drawable beneath the attached rows of a RecyclerView before the rows
 * themselves are drawn. The constructor reads the drawable once. The insets stored by setInset are
 * taken off both edges only while insetEnabled is true.
 */
package cc.lanrolix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A list's divider (the theme's listDivider) under each row but the last, inset left and right when insetEnabled. */
public final class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    public boolean insetEnabled;
    private int insetLeft, insetRight;

    public ListItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public void setInset(int left, int right) {
        insetLeft = left;
        insetRight = right;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A theme with no listDivider gives a null drawable, and then no dividers are drawn.
        if (divider == null) return;
        int left = parent.getPaddingLeft() + (insetEnabled ? insetLeft : 0);
        int right = parent.getWidth() - parent.getPaddingRight() - (insetEnabled ? insetRight : 0);
        // Stops before the last attached child, so a list with one row or none draws nothing.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // A drawable with no intrinsic height, such as a ColorDrawable that reports -1, still
            // gets a 1-pixel line.
            divider.setBounds(left, top, right, top + Math.max(1, divider.getIntrinsicHeight()));
            divider.draw(c);
        }
    }
}
