/*
 * A square view that draws three stacked bitmaps, optionally a spinning gradient arc, and a line
 * of text at the centre. The outer bitmap is drawn at the top-left, and the middle and inner ones
 * are centred; the connected flag picks which inner bitmap is shown. One ValueAnimator writes
 * mSweepAngle and invalidates, and onDraw turns that angle into canvas rotation. The three
 * ProgressAnim methods switch mIsArcVisible and create, pause, resume or drop that animator. The
 * setters change the state and request a redraw.
 */
package cc.lanrolix.client.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import cc.lanrolix.client.R

class ConnectStateView @JvmOverloads constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    View(context, attrs, defStyleAttr, defStyleRes) {

    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var mFontMetrics: Paint.FontMetrics? = null

    private val mProgressRectF = RectF()

    private val mOuterBitmap = BitmapFactory.decodeResource(resources, R.drawable.mapbox_compass_big)

    private val mMiddleBitmap = BitmapFactory.decodeResource(resources, R.drawable.mapbox_compass_middle)

    private val mInnerConnectedBitmap = BitmapFactory.decodeResource(resources, R.drawable.mapbox_compass_inner_middle)

    private val mInnerUnConnectedBitmap = BitmapFactory.decodeResource(resources, R.drawable.mapbox_compass_inner_small)

    private var mValueAnimator: ValueAnimator? = null

    private var mSweepAngle: Float = 0F

    private var mIsArcVisible = false

    /**
     * Centred at (0,0) because onDraw translates to the view centre before using it. The first two
     * stops ramp colour over a quarter turn, and the transparent stops from 0.251 to 1 hide the
     * rest, so a full 360° arc shows only a 90° fading tail.
     */
    private val mSweepGradient: SweepGradient =
        SweepGradient(0F, 0F, intArrayOf(Color.parseColor("#00FFFFFF"), Color.parseColor("#2856c5"), Color.TRANSPARENT, Color.TRANSPARENT), floatArrayOf(0.0f, 0.25f, 0.251f, 1.0f))

    private var mText: String?
    private var mTextSize: Int
    private var mTextColor: Int
    private var mArcWidth: Int
    private var mArcColor: Int
    private var mIsConnected: Boolean

    init {
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ConnectStateView)
        mText = array.getString(R.styleable.ConnectStateView_android_text)
        // These fallbacks are raw pixels, not dp.
        mTextSize = array.getDimensionPixelSize(R.styleable.ConnectStateView_android_textSize, 12)
        mTextColor = array.getColor(R.styleable.ConnectStateView_android_textColor, Color.WHITE)
        mArcWidth = array.getDimensionPixelSize(R.styleable.ConnectStateView_arcLineWidth, 8)
        mArcColor = array.getColor(R.styleable.ConnectStateView_arcColor, -0xa4af04)
        mIsConnected = array.getBoolean(R.styleable.ConnectStateView_isConnected, false)
        array.recycle()

        initProgressPaint()

        initTextPaint()
    }

    /**
     * Only the width spec decides the size, and it is used for both sides. For example, AT_MOST
     * 300 with a 400px outer bitmap gives 300×300, and UNSPECIFIED gives 400×400.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = measureWidth(widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewWidth = width.toFloat()

        val viewHeight = height.toFloat()

        val centerX = getHalf(viewWidth)

        val centerY = getHalf(viewHeight)

        // Drawn unscaled, so it fills the view only when the view is measured to the bitmap's own
        // width.
        canvas.drawBitmap(mOuterBitmap, 0F, 0F, mProgressPaint)

        val x= centerX - getHalf(mMiddleBitmap.width.toFloat())

        val y= centerY - getHalf(mMiddleBitmap.height.toFloat())

        canvas.drawBitmap(mMiddleBitmap, x, y, mProgressPaint)

        val innerLeft = centerX - getHalf(mInnerConnectedBitmap.width.toFloat())

        val innerTop = centerY - getHalf(mInnerConnectedBitmap.height.toFloat())

        canvas.drawBitmap(if (mIsConnected) mInnerConnectedBitmap else mInnerUnConnectedBitmap, innerLeft, innerTop, mProgressPaint)

        if (mIsArcVisible) {
            canvas.save()

            canvas.translate(centerX, centerY)

            // Half the inner width plus half the stroke puts the stroke's inner edge on the inner
            // bitmap's rim. A 200px bitmap with an 8px arc gives 100 + 4 = 104. The stroke half is
            // truncated, so 9px adds 4, not 4.5.
            var radius = getHalf(mInnerConnectedBitmap.width.toFloat()) + getHalf(mArcWidth.toFloat()).toInt()

            mProgressRectF.set(-radius, -radius, radius, radius)

            // Rotating the canvas turns the shader and arc together. As mSweepAngle runs from 0 to
            // 360, the tail makes one clockwise turn per cycle.
            canvas.rotate(90F)

            canvas.rotate(mSweepAngle)

            mProgressPaint.shader = mSweepGradient

            canvas.drawArc(mProgressRectF, 90F, 360F, false, mProgressPaint)

            mProgressPaint.shader = null

            // (0, radius) lies 90 degrees clockwise from +x, at the tail's opaque end. The shader
            // is cleared first, so this round-capped dot is drawn in plain mArcColor as the head.
            canvas.drawPoint(0F, radius, mProgressPaint)

            canvas.restore()
        }

        // The text is drawn outside the arc branch. mProgressRectF is centred on (0,0) both before
        // and after it is set, so the text sits at the view centre.
        canvas.save()

        canvas.translate(centerX, centerY)

        canvas.drawText(
            mText ?: "",
            mProgressRectF.centerX(),
            (mProgressRectF.centerY() - (mFontMetrics!!.top + mFontMetrics!!.bottom) / 2),
            mTextPaint
        )

        canvas.restore()
    }

    private fun getHalf(b: Float) = b * 1F / 2

    private fun initProgressPaint() {
        mProgressPaint.apply {
            color = mArcColor
            strokeWidth = mArcWidth.toFloat()
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }

    private fun initTextPaint() {
        mTextPaint.apply {
            color = mTextColor
            textSize = mTextSize.toFloat()
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            // Read after textSize is set. onDraw dereferences this with !!, so initTextPaint must
            // run before the first draw, as init ensures.
            mFontMetrics = fontMetrics
        }
    }

    private fun measureWidth(widthMeasureSpec: Int): Int {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        if (widthMode != MeasureSpec.EXACTLY) {
            val bitmapWidth = mOuterBitmap.width
            widthSize = if (widthMode == MeasureSpec.AT_MOST) Math.min(bitmapWidth, widthSize) else bitmapWidth
        }
        return widthSize
    }

    /**
     * Re-running initTextPaint also refreshes mFontMetrics. The text size stays the same.
     */
    fun setTextAndTextColor(text: String?, textColor: Int) {
        this.mText = text
        this.mTextColor = textColor
        initTextPaint()
        invalidate()
    }

    fun setConnected(isConnected: Boolean) {
        this.mIsConnected = isConnected
        invalidate()
    }

    /**
     * Dropping the animator makes the next start build a new one running from 0. mSweepAngle keeps
     * its last value until the first update.
     */
    fun clearProgressAnim() {
        mIsArcVisible = false
        if (mValueAnimator != null) {
            mValueAnimator!!.apply {
                removeAllUpdateListeners()
                cancel()
                mValueAnimator = null
            }
        }
        invalidate()
    }

    /**
     * Keeps the animator and angle, so startProgressAnim can resume from the same position.
     */
    fun pauseProgressAnim() {
        mIsArcVisible = false
        if (mValueAnimator != null) {
            mValueAnimator!!.apply {
                if (isRunning) {
                    pause()
                }
            }
        }
        invalidate()
    }

    fun startProgressAnim() {
        // Pausing first means a started animator is in the paused state when the check below runs,
        // so it is resumed rather than restarted.
        pauseProgressAnim()
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0F, 360F)
            mValueAnimator?.apply {
                duration = 2000L
                interpolator = LinearInterpolator()
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    mSweepAngle = it.animatedValue as Float
                    invalidate()
                }
            }
        }
        mIsArcVisible = true
        // isStarted is false only for an animator created above, after construction or after
        // clearProgressAnim.
        if (!mValueAnimator!!.isStarted) {
            mValueAnimator!!.start()
        }else{
            if(mValueAnimator!!.isPaused){
                mValueAnimator!!.resume()
            }
        }
    }

}
