package cc.lanrolix.client.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.lanrolix.client.R;

/**
 * The store page of this app and a feedback mail, as BaseActivity builds them.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    public static Intent rateIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
    }

    public static Intent feedbackIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto: help@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        return intent;
    }
}
