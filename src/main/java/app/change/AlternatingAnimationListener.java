/*
 * Chains animations on one image view. When the stored alpha animation ends, it starts the
 * after-alpha set; when any other animation it listens to ends, it starts the other set. Start and
 * repeat events only reject a null argument.
 */
package app.change;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

public final class AlternatingAnimationListener implements Animation.AnimationListener {
    public final AlphaAnimation alphaAnimation;
    public final ImageView imageView;
    public final AnimationSet afterAlphaSet;
    public final AnimationSet otherSet;

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (animation == null) {
            // The Kotlin null check throws NullPointerException for the null argument, so the bare
            // throw below it is never reached.
            Intrinsics.checkNotNullParameter(null, "animation");
            throw null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == null) {
            Intrinsics.checkNotNullParameter(null, "animation");
            throw null;
        }
    }

    public AlternatingAnimationListener(AlphaAnimation alphaAnimation, ImageView imageView, AnimationSet afterAlphaSet, AnimationSet otherSet) {
        this.alphaAnimation = alphaAnimation;
        this.imageView = imageView;
        this.afterAlphaSet = afterAlphaSet;
        this.otherSet = otherSet;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == null) {
            Intrinsics.checkNotNullParameter(null, "animation");
            throw null;
        }
        // Compares by identity: only this exact AlphaAnimation instance counts, and every other
        // animation, including either set, leads to otherSet.
        if (animation == this.alphaAnimation) {
            this.imageView.startAnimation(this.afterAlphaSet);
        } else {
            this.imageView.startAnimation(this.otherSet);
        }
    }
}
