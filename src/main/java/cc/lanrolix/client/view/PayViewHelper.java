/*
 * Chains three animations into one payment test sequence: the test bar slides up, a mask view is
 * widened across the given width, and the result view appears and then shakes. Each stage starts
 * the next from its own end or update callback, so callers invoke only start. The class keeps no
 * state between calls.
 */
package cc.lanrolix.client.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.utils.DensityUtils;

public class PayViewHelper {

    /**
     * 平移测试滑条，结束后切割遮罩条目
     * @param blankView 遮罩条目
     * @param targetView 测试滑条
     * @param borderView 结果视图
     * @param windowWith 屏幕宽
     */
    public void start(View blankView,View targetView,View borderView,int windowWith) {
        // Moves the bar from 0 to 10dp upward over 500ms; a negative translationY is upward.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(targetView,"translationY",0,-DensityUtils.dp2px(App.instance,10));
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The screen width passed to start becomes the full width the mask is swept to.
                swipeView(blankView,targetView,borderView,windowWith);
            }
        });
    }

    /**
     * 切割遮罩条目
     * @param blankView 遮罩条目
     * @param targetView 测试滑条
     * @param borderView 结果视图
     * @param maxWidth 遮罩最大宽度
     */
    private void swipeView(final View blankView,final View targetView,final View borderView,final int maxWidth) {
        // Starts at 1 pixel; because the int value is truncated, it reaches maxWidth only when the
        // interpolated fraction is 1, at the end of the sweep.
        final ValueAnimator animator = ValueAnimator.ofInt(1,maxWidth);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(2500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Sets the mask's bounds directly with left 0 and right equal to the value; e.g.
                // with maxWidth 1080, at 1250ms the accelerate-decelerate fraction is 0.5, so the
                // value is 1 + 0.5 × 1079 = 540.
                blankView.layout(0,0,value,blankView.getHeight());
                // Reaching maxWidth marks the end of the sweep, so the mask and test bar are
                // removed from layout and the result view takes over.
                if(value == maxWidth) {
                    blankView.setVisibility(View.GONE);
                    targetView.setVisibility(View.GONE);
                    showResultView(borderView);
                }
            }
        });
        animator.start();
    }

    /**
     * 结果视图显示动画
     * @param resultView 结果视图
     */
    private void showResultView(final View resultView) {
        // Made visible before the scale and alpha animation starts so its frames are drawn.
        resultView.setVisibility(View.VISIBLE);
        // The cast requires the animator resource's root to be a set; any other root makes this
        // cast throw ClassCastException.
        AnimatorSet resultAnim = (AnimatorSet) AnimatorInflater.loadAnimator(resultView.getContext(),R.animator.animator_scale_alpha);
        resultAnim.setTarget(resultView);
        resultAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sharkView(resultView);
            }
        });
        resultAnim.start();
    }

    /**
     * 左右抖动效果
     * @param targetView 对象View
     */
    private void sharkView(View targetView) {
        // Keyframes move left 20px, back, right 20px and back within each 400ms run; a repeat
        // count of 2 gives three runs, 1200ms in all, ending at 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView,"translationX",0,-20,0,20,0);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.setRepeatCount(2);
        animator.setDuration(400);
        animator.start();
    }
}
