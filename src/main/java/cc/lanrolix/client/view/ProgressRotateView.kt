/*
 * Draws a short arc whose colour blends from one colour to another, and can spin that arc around
 * the centre of the view as a loading indicator. Colours, stroke width and arc length come from
 * XML attributes that are read once in init. onMeasure then fixes the arc's bounding rect, which
 * onDraw uses. onDraw rotates the canvas by mDegree, and drawProgress paints the arc as one-degree
 * slices whose colours getGradient blends. mDegree is set either by setProgress or by the animator
 * listener that startAnimal attaches and stopAnimal removes; stopAnimal also runs when the view is
 * detached.
 */
package cc.lanrolix.client.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.IntRange
import cc.lanrolix.client.R

class ProgressRotateView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {
    // 渐变开始颜色
    private val progressStartColor: Int
    // 渐变结束颜色
    private val progressEndColor: Int
    // 圆弧宽度
    private val progressWidth: Float
    private var mProgressRectF: RectF? = null
    /**
     * Arc length in degrees; drawProgress draws arcAngle + 1 one-degree slices, so the default 30
     * spans 31 degrees.
     */
    private val arcAngle: Int
    // 画笔
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * Current rotation of the whole arc in degrees, stepping through 0..360 while the animator
     * runs.
     */
    private var mDegree: Int = 0
    // 动画是否在运行
    private var animRun = false
    private val mValueAnimal:ValueAnimator

    init {
        val attr = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressRotateView)
        progressStartColor = attr.getColor(R.styleable.ProgressRotateView_progressStartColor, Color.YELLOW)
        // The end colour defaults to the start colour, which gives a single-colour arc when only
        // one colour is set.
        progressEndColor = attr.getColor(R.styleable.ProgressRotateView_progressEndColor, progressStartColor)
        // getDimension returns pixels, so the 10f default is raw pixels, not dp.
        progressWidth = attr.getDimension(R.styleable.ProgressRotateView_progressWidth, 10f)
        arcAngle = attr.getInt(R.styleable.ProgressRotateView_arcAngle, 30)
        attr.recycle()
        initPaint()
        mValueAnimal = ValueAnimator.ofInt(0, 360)
    }

    companion object {
        private val TAG: String = ProgressRotateView::class.java.simpleName
    }

    private fun drawProgress(canvas: Canvas) {
        // Slices start at 90 degrees, and Android measures angles clockwise from 3 o'clock, so
        // before rotation the arc begins at the bottom; slice i gets fraction i / arcAngle, so
        // with 30 slices, slice 15 takes the halfway colour.
        if (arcAngle >= 0) {
            for (i in 0..arcAngle) {
                progressPaint.color = getGradient(i.toFloat() / arcAngle, progressStartColor, progressEndColor)
                canvas.drawArc(mProgressRectF, 90 + i.toFloat(), 1.0f, false, progressPaint)
            }
        }
    }

    /**
     * Blends each ARGB channel linearly and clamps fractions above 1 but not below 0. Example:
     * from 0xFFFF0000 to 0xFF0000FF at 0.5, R = 255 - 127.5 = 127.5, which toInt truncates to 127,
     * and B likewise comes to 127.
     */
    private fun getGradient(fraction: Float, startColor: Int, endColor: Int): Int {
        val startFraction = if (fraction > 1) {
            1.0f
        } else fraction
        val startA = Color.alpha(startColor)
        val startR = Color.red(startColor)
        val startB = Color.blue(startColor)
        val startG = Color.green(startColor)

        val endA = Color.alpha(endColor)
        val endR = Color.red(endColor)
        val endB = Color.blue(endColor)
        val endG = Color.green(endColor)

        val resultA = startA + (endA - startA) * startFraction
        val resultR = startR + (endR - startR) * startFraction
        val resultG = startG + (endG - startG) * startFraction
        val resultB = startB + (endB - startB) * startFraction
        return Color.argb(resultA.toInt(), resultR.toInt(), resultG.toInt(), resultB.toInt())
    }

    private fun initPaint() {
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = progressWidth
        // Round caps stretch each slice by half the stroke at both ends, so neighbouring slices
        // overlap into one continuous arc with rounded ends.
        progressPaint.strokeCap = Paint.Cap.ROUND
    }

    fun getProgress(): Int {
        return mDegree
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the endlessly repeating animator when the view leaves the window so that it no
        // longer invalidates a detached view.
        if (animRun) {
            stopAnimal()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Rotates about the view centre; the arc rect is centred on the padded area, so the two
        // centres match only when the padding is symmetric.
        canvas.rotate(mDegree.toFloat(), (width.toFloat() / 2), (height.toFloat() / 2))
        drawProgress(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        val height = measuredHeight
        // The rect is built on the first measure only, and later measures with another size keep
        // it. Insetting by half the stroke plus the padding keeps the stroke inside the view: a
        // 100px view with a 10px stroke and no padding gets a rect from 5 to 95.
        if(mProgressRectF == null){
            // 矩形圆弧
            val circleBorderWidth = progressWidth / 2
            mProgressRectF = RectF(
                circleBorderWidth + paddingLeft.toFloat(),
                circleBorderWidth + paddingTop.toFloat(),
                width - circleBorderWidth - paddingRight.toFloat(),
                height - circleBorderWidth - paddingBottom.toFloat()
            )

        }

    }

    fun setProgress(@IntRange(from = 0, to = 360) degree: Int) {
        mDegree = degree
        invalidate()
    }

    /**
     * 开始动画
     *
     */
    fun startAnimal() {
        // Without this guard a second call would add another update listener to the running
        // animator.
        if (animRun) {
            return
        }
        // 0..360 over 1800 ms with a linear interpolator gives a steady 200 degrees per second,
        // one full turn every 1.8 s.
        mValueAnimal.duration = 1800
        mValueAnimal.repeatCount = ValueAnimator.INFINITE
        mValueAnimal.interpolator = LinearInterpolator()
        mValueAnimal.addUpdateListener {
            mDegree = it.animatedValue as Int
            invalidate()
        }
        animRun = true
        mValueAnimal.start()
    }

    fun stopAnimal() {
        // Ending the animator and removing its listener leave it ready for the next startAnimal;
        // resetting mDegree redraws the arc at its starting angle.
        if (mValueAnimal != null) {
            animRun = false
            mValueAnimal.end()
            mValueAnimal.removeAllUpdateListeners()
            mDegree = 0
            invalidate()
        }
    }
}
