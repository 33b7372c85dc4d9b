/*
 * Custom switch view that draws a background bitmap, an on/off caption bitmap at its centre, and a
 * centre knob bitmap tinted red or blue and rotated by an offset from 0 to 1. setConnectState
 * records the state, swaps the tint, and either animates the offset through the wriggleOffset
 * property or snaps it. onDraw only reads these fields, so each visual change relies on
 * invalidate. The view measures itself square from its width spec and cancels its animator when
 * detached.
 */
package cc.lanrolix.client.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cc.lanrolix.client.R;
import cc.lanrolix.client.utils.DensityUtils;

/**
 * <p>状态切换开关</p>
 */
public class SwitchStateView extends View {
    // 扭动偏移量
    private float mWriggleOffset;
    // 画笔Bitmap
    private Paint mBitmapPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used only for the knob; its color filter carries the state colour and is replaced on every
     * setConnectState call.
     */
    private Paint mSwitchStatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Bitmap
    private Bitmap mCenterSwitchBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.switch_off);
    private Bitmap mTextOffBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.switch_text_off);
    private Bitmap mTextOnBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.switch_text_on);
    private Bitmap mBgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.switch_background);
    // 是否已连接
    private boolean mIsConnected;

    private ObjectAnimator mAnimator;
    private Bitmap mCenterSwitchOnBitmap;
    private Matrix mMatrix = new Matrix();

    public SwitchStateView(Context context) {
        this(context,null);
    }

    public SwitchStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SwitchStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initBitmapPaint();
        this.initSwitchStatePaint();
    }

    private void initBitmapPaint() {
        mBitmapPaint.setStyle(Paint.Style.FILL);
        /* 画笔圆角拐角 */
        mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initSwitchStatePaint() {
        mSwitchStatePaint.setStyle(Paint.Style.FILL);
        mSwitchStatePaint.setStrokeCap(Paint.Cap.ROUND);
        mSwitchStatePaint.setFilterBitmap(true);
        // SRC_IN keeps the bitmap's alpha and replaces its colour, so the knob draws as a solid
        // red shape, matching the disconnected default.
        mSwitchStatePaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ff1e1f"),PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float widthHalf = getHalf(width);
        float heightHalf = getHalf(height);
        // 背景
        canvas.drawBitmap(mBgBitmap,0,0,mBitmapPaint);
        // 中间文字
        Bitmap textBitmap = getTextSwitchBitmap();
        // Centres the caption; e.g. a 200 wide view and an 80 wide bitmap give left 100 - 40 = 60.
        canvas.drawBitmap(textBitmap,widthHalf - getHalf(textBitmap.getWidth()), heightHalf - getHalf(textBitmap.getHeight()),mBitmapPaint);
        // 中间开关，按扭动偏移量旋转
        Bitmap connectedBitmap = mCenterSwitchBitmap;

        mMatrix.reset();
        // Rotation is 180 degrees times the offset (0 when off, 90 at 0.5, 180 when on), pivoting
        // on the bitmap centre moved 1.5dp down; it is applied before the translation, so the
        // pivot is in bitmap coordinates.
        mMatrix.postRotate(180 * mWriggleOffset,getHalf(connectedBitmap.getWidth()),getHalf(connectedBitmap.getHeight()) + DensityUtils.dp2px(getContext(),1.5f));
        mMatrix.postTranslate(widthHalf - getHalf(connectedBitmap.getWidth()), heightHalf - getHalf(connectedBitmap.getHeight()));
        canvas.drawBitmap(connectedBitmap,mMatrix,mSwitchStatePaint);
    }

    /**
     * 设置连接状态
     * @param state 连接/断开
     */
    public void setConnectState(boolean state,boolean animate) {
        // 状态改变时才执行动画
        if(mIsConnected != state) {
            // Only a real state change starts or cancels animation; repeating the current state
            // just reapplies the tint and, when animate is false, the snapped offset.
            if(animate) {
                if(mAnimator != null) {
                    mAnimator.cancel();
                } else {
                    // With a single target value, ObjectAnimator reads the start value from
                    // getWriggleOffset each time it starts, so a reversal mid-animation continues
                    // from the current angle.
                    mAnimator = ObjectAnimator.ofFloat(this,"wriggleOffset",state ? 1 : 0);
                    mAnimator.setDuration(300);
                }
                // Needed because the animator is reused: the target set when it was created may be
                // the opposite of this state.
                mAnimator.setFloatValues(state ? 1 : 0);
                mAnimator.start();
            } else {
                if(mAnimator != null) {
                    // Cancelling leaves the offset wherever the animation stopped; the snap below
                    // sets the final value.
                    mAnimator.cancel();
                }
            }
        }
        mIsConnected = state;
        // The tint follows the new state at once, even while the rotation is still animating.
        mSwitchStatePaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(state ? "#2857c5" : "#ff1e1f"),PorterDuff.Mode.SRC_IN));
        if(!animate) {
            // The setter is bypassed here, so invalidate is called explicitly to redraw.
            mWriggleOffset = mIsConnected ? 1 : 0;
            invalidate();
        }
    }

    public void setConnectState(boolean state) {
        setConnectState(state,true);
    }

    private Bitmap getTextSwitchBitmap() {
        return mIsConnected ? mTextOnBitmap : mTextOffBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions come from the width spec; the height spec is not used.
        int size = measureWidth(widthMeasureSpec);
        setMeasuredDimension(size,size);
    }

    private int measureWidth(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int width =MeasureSpec.getSize(spec);
        if(mode != MeasureSpec.EXACTLY) {
            int bitmapWidth = mBgBitmap.getWidth();
            // E.g. AT_MOST 300 with a 240 wide background gives 240, and UNSPECIFIED gives 240
            // whatever the spec size.
            width = mode == MeasureSpec.AT_MOST ? Math.min(bitmapWidth,width) : bitmapWidth;
        }
        return width;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Snaps the offset to the current state on attach, discarding any partial rotation left by
        // a cancelled animation.
        mWriggleOffset = mIsConnected ? 1 : 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        if(mAnimator != null) {
            // Stops the animator, which holds this view as its target, once the view leaves the
            // window.
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Kept so the property animator can still find this getter and the setter by name through
     * reflection after code shrinking.
     */
    @Keep
    public float getWriggleOffset() {
        return mWriggleOffset;
    }

    @Keep
    public void setWriggleOffset(float offset) {
        mWriggleOffset = offset;
        invalidate();
    }

    private float getHalf(float num) {
        return 1f * num / 2;
    }
}
