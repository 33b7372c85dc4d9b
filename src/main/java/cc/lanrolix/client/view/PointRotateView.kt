/*
 * Draws a ring of 30 small grey dots centred in a square view, plus one orange dot that marks a
 * rotation angle, and can animate that angle in 12-degree steps. onMeasure keeps the view square
 * so onDraw can centre everything using the width alone. init sets up the shared Paint and the
 * animator before any drawing happens. onDraw recolours that one Paint for the grey pass and the
 * orange pass. The angle it reads comes either from setDegree or from the animator listener that
 * startPointAnim attaches and stopPointAnim removes.
 */
package cc.lanrolix.client.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator

class PointRotateView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private lateinit var mPaint: Paint
    private var mSection: Int = 0
    private var mCircleRadius: Int = 0
    private var mRadius: Float = 0.toFloat()
    private var mDegree = 0
    private lateinit var valueAnimator: ValueAnimator
    private var rotating = false

    init {
        setWillNotDraw(false)
        init()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // width / 2 is integer division before the float scale, so a 101px view gives 50 * 0.92 =
        // 46px of ring radius.
        mRadius = width / 2 * 0.92f
        canvas.translate(width.toFloat() / 2, width.toFloat() / 2)
        mPaint.apply {
            color = Color.parseColor("#e2e2e2")
        }
        canvas.drawCircle(0f, -mRadius, mCircleRadius.toFloat(), mPaint)
        // With 30 sections each step is 12 degrees; two loops of 15 turns each walk one way and
        // the other from the top dot round to the bottom, so dots cover all 30 positions.
        val sectionDegree = 360f / mSection

        // save/restore puts the rotation back to the top so the second loop turns the other way
        // from there instead of continuing from where the first loop ended.
        canvas.save()
        for (i in 0 until mSection / 2) {
            canvas.rotate(-sectionDegree, 0f, 0f)
            canvas.drawCircle(0f, -mRadius, mCircleRadius.toFloat(), mPaint)
        }
        canvas.restore()

        canvas.save()
        for (i in 0 until mSection / 2) {
            canvas.rotate(sectionDegree, 0f, 0f)
            canvas.drawCircle(0f, -mRadius, mCircleRadius.toFloat(), mPaint)
        }
        canvas.restore()

        canvas.save()
        mPaint.apply {
            color = Color.parseColor("#ffae2b")
        }
        // The orange dot starts at the bottom (+mRadius) and turns clockwise by mDegree; at 180 it
        // sits on the top grey dot.
        canvas.rotate(mDegree.toFloat(), 0f, 0f)
        canvas.drawCircle(0f, mRadius, mCircleRadius.toFloat(), mPaint)
        canvas.restore()

    }

    /**
     * Uses the system display metrics rather than the view's and truncates: at density 2.75, 2dp
     * gives 5.5, which becomes 5px.
     */
    private fun dp2px(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()
    }


    private fun init() {
        mSection = 30
        mCircleRadius = dp2px(2)
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = dp2px(2).toFloat()
            style = Paint.Style.FILL
            // SOLID blur keeps the dot itself opaque and adds a 10px soft halo outside it.
            val blurMaskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.SOLID)
            maskFilter = blurMaskFilter
        }
        // Animates over 0..30 so each value is a section index; the update listener multiplies it
        // by 12, snapping the orange dot onto one of the grey dot positions.
        valueAnimator = ValueAnimator.ofInt(0, mSection)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // One size from the width spec is used for both sides, keeping the view square for onDraw.
        // Without an exact width it takes View's own: all the room offered, or the minimum width.
        val result = resolveSize(measuredWidth, widthMeasureSpec)
        setMeasuredDimension(result, result)
    }

    /**
     * Sets the orange dot's angle directly; while the animator runs, its next update overwrites
     * this value.
     */
    fun setDegree(degree: Int) {
        mDegree = degree
        invalidate()
    }

    /**
     * 开始动画
     *
     */
    fun startPointAnim() {
        // Without this guard a second call would stack another update listener on the same
        // animator.
        if (rotating) {
            return
        }
        valueAnimator.apply {
            interpolator = DecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            // 30 * 100 = 3000 ms per lap, repeated forever; the decelerate interpolator slows the
            // dot toward the end of each lap before it starts again at 0.
            duration = (mSection * 100).toLong()
        }
        rotating = true
        valueAnimator.addUpdateListener { animation ->
            mDegree = animation.animatedValue as Int * 12
            invalidate()
        }
        valueAnimator.start()
    }

    fun stopPointAnim() {
        // Ends the animator and drops its listener so a later start adds exactly one again, then
        // redraws with the dot back at the bottom.
        rotating = false
        if (valueAnimator != null) {
            valueAnimator.end()
            valueAnimator.removeAllUpdateListeners()
            mDegree = 0
            invalidate()
        }
    }
}
