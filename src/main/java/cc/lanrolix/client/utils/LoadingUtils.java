package cc.lanrolix.client.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress spinner over the activity's content, hidden until the caller shows it.
 */
public final class LoadingUtils {

    private LoadingUtils() {
    }

    public static ProgressBar createProgressBar(Activity activity) {
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(progressBar, params);
        return progressBar;
    }
}
