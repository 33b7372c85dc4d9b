/*
 * Builds a full-width popup from the popup_message layout that shows a title and content text,
 * with a close control that dismisses the window and then runs onConfirm. The constructor does all
 * the work: it checks its arguments, inflates and fills the view, applies ShadowView, and
 * configures the PopupWindow. Nothing in this class shows the window; it only becomes visible when
 * other code displays popupWindow.
 */
package app.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.BaseActivity;
import cc.lanrolix.client.view.ShadowView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MessagePopup {

    public final BaseActivity activity;
    public final Function0<Unit> onConfirm;
    public final String title;
    public final String content;
    public PopupWindow popupWindow;

    public MessagePopup(
            BaseActivity act,
            String title,
            String content,
            Function0<Unit> onConfirm
    ) {
        // These checks report the names mActivity, title and content through Kotlin's parameter
        // check, which throws; onConfirm is not checked.
        if (act == null) {
            Intrinsics.checkNotNullParameter(null, "mActivity");
            throw null;
        }
        if (title == null) {
            Intrinsics.checkNotNullParameter(null, "title");
            throw null;
        }
        if (content == null) {
            Intrinsics.checkNotNullParameter(null, "content");
            throw null;
        }

        this.activity = act;
        this.title = title;
        this.content = content;
        this.onConfirm = onConfirm;

        // The layout is inflated with no parent, so the root view's layout attributes are dropped
        // and its size comes from the PopupWindow dimensions set below.
        View view = activity.getLayoutInflater().inflate(R.layout.popup_message, null);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // popupWindow is read when the click happens rather than captured, because it is
                // only assigned at the end of the constructor. The null and isShowing checks skip
                // dismiss when no window is visible, and onConfirm runs in either case.
                PopupWindow window = popupWindow;
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                onConfirm.invoke();
            }
        });

        TextView textView = view.findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(textView, "mTvTitle");
        textView.setText(title);
        textView = view.findViewById(R.id.content);
        Intrinsics.checkNotNullExpressionValue(textView, "mTvContent");
        textView.setText(content);
        ShadowView.Companion.with(activity, view.findViewById(android.R.id.content)).initView();
        // The width fills the parent and the height wraps the inflated content.
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Colour 0 is fully transparent, so only the layout's own backgrounds are drawn.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchable(true);
        // Touches outside the window do not dismiss it, so the close control is the path that runs
        // onConfirm.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.MessagePopupAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public final void onDismiss() {
                popupWindow.dismiss();
            }
        });
    }
}
