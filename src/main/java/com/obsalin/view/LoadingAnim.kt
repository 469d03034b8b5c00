/*
 * Draws a looping loading indicator: a rounded square in bgColor with a thin fgColor band, a
 * bgColor wedge that rotates to hide part of that band, and a bitmap icon in the middle that steps
 * through a list. onSizeChanged builds the rectangles that onDraw fills, so the view needs a size
 * before it is drawn. Two animators start during construction: an ObjectAnimator drives startAngle
 * through its setter, and a ValueAnimator picks the icon index. Both are cancelled on detach and
 * started again on attach.
 */
package com.obsalin.view

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.obsalin.R

class LoadingAnim : View {

    private var bgColor = Color.WHITE
    /**
     * The ARGB literal is a Long in Kotlin, hence toInt to get a colour Int.
     */
    private var fgColor = 0xFFFF7F00.toInt()
    /**
     * Divisor for the icon inset: 4 insets the icon by a quarter of the view on each side, leaving
     * it the centre half.
     */
    private var iconSizeRate : Float = 4f

    private val iconList = mutableListOf<Bitmap>()

    private var bgPaint : Paint? = null
    private var fgPaint : Paint? = null
    private var tpPaint : Paint? = null

    private var oval : RectF? = null
    private var background1 : RectF? = null
    private var background2 : RectF? = null
    private var background0 : RectF? = null

    /**
     * Sweep of the hiding wedge as a percentage of a full turn; 15 × 3.6 gives 54 degrees.
     */
    private var percent : Float = 15f

    private var angleAnimator : ValueAnimator? = null
    private var iconAnimator : ValueAnimator? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only animators that are not running are started, so reattaching after
        // onDetachedFromWindow cancelled them resumes the animation.
        if (angleAnimator?.isStarted == false) angleAnimator?.start()
        if (iconAnimator?.isStarted == false) iconAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        angleAnimator?.cancel()
        iconAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    private var item:Int = 0
    /**
     * The setter stores value + 270 so that 0 draws from the top, since drawArc measures clockwise
     * from 3 o'clock; the initializer bypasses the setter, so the first stored value is 10. The
     * angle animator calls this setter each frame, which is what invalidates the view.
     */
    var startAngle : Float = 10f
        set(value) {
            field = value + 270
            invalidate()
            requestLayout()
        }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {


        // Decode failures are swallowed, so iconList can hold fewer than five bitmaps, which also
        // shortens the icon cycle.
        try{
            iconList.add(BitmapFactory.decodeResource(resources, R.drawable.obsalin_loading_01))
            iconList.add(BitmapFactory.decodeResource(resources, R.drawable.obsalin_loading_02))
            iconList.add(BitmapFactory.decodeResource(resources, R.drawable.obsalin_loading_03))
            iconList.add(BitmapFactory.decodeResource(resources, R.drawable.obsalin_loading_04))
            iconList.add(BitmapFactory.decodeResource(resources, R.drawable.obsalin_loading_05))
        }catch (ex:Exception){

        }
        bgPaint = Paint()
        bgPaint!!.isAntiAlias = true
        bgPaint!!.color = bgColor

        fgPaint = Paint()
        fgPaint!!.isAntiAlias = true
        fgPaint!!.color = fgColor

        tpPaint = Paint()
        tpPaint!!.isAntiAlias = true

        animateIndeterminate()
        animateIndeterminate2()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val xpad = (paddingLeft + paddingRight).toFloat()
        val ypad = (paddingBottom + paddingTop).toFloat()

        val ww = w.toFloat() - xpad
        val hh = h.toFloat() - ypad

        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = paddingLeft + ww
        val bottom = paddingTop + hh

        // With ww = 140, offset is 20 and offset2 is 22.8, so the fgColor band left visible
        // between background1 and background2 is about 2.8 px thick.
        val offset = ww/7f
        val offset2 = ww/50f + offset

        oval = RectF(left, top, right, bottom)
        background0 = RectF(left, top, right, bottom)
        background1 = RectF(left + offset, top + offset, right - offset, bottom - offset)
        background2 = RectF(left + offset2, top + offset2, right - offset2, bottom - offset2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // All three rectangles share this radius, 20 % of width; each draw covers the previous
        // one, so their order makes the band.
        val radius = width * 0.2f

        canvas.drawRoundRect(background0!!, radius, radius, bgPaint!!)

        canvas.drawRoundRect(background1!!, radius, radius, fgPaint!!)

        canvas.drawRoundRect(background2!!, radius, radius, bgPaint!!)

        // useCenter is true and the paint is bgPaint, so the wedge paints over a 54-degree slice
        // of the band, which shows as the moving gap.
        canvas.drawArc(oval!!, startAngle, percent * 3.6f, true, bgPaint!!)

        try{
            // If the bitmap cannot be drawn, only the icon is lost from this frame; the shapes are
            // already drawn.
            canvas.drawBitmap(
                iconList[item],
                null,
                RectF(
                    width/iconSizeRate,
                    height/iconSizeRate,
                    width - width/iconSizeRate,
                    height - height/iconSizeRate
                ),
                tpPaint)
        }catch(ex:Exception){

        }
    }

    @JvmOverloads
    fun animateIndeterminate(durationOneCircle: Long = 1500, interpolator: TimeInterpolator = LinearInterpolator()) {
        // The property name must match startAngle so the animator finds its setter; it runs from
        // the current stored value through one more full turn.
        val animator = ObjectAnimator.ofFloat(this, "startAngle", startAngle, startAngle + 360f)
        angleAnimator = animator
        animator.interpolator = interpolator
        animator.duration = durationOneCircle
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.start()
    }

    @JvmOverloads
    fun animateIndeterminate2(durationOneCircle: Long = 1500, interpolator: TimeInterpolator = LinearInterpolator()) {
        // Values run from 0 to the icon count over 1500 ms per icon, so with five icons each index
        // from 0 to 4 lasts 1.5 s of a 7.5 s cycle.
        val animator = ValueAnimator.ofInt(0, iconList.size)
        iconAnimator = animator
        animator.interpolator = interpolator
        animator.duration = durationOneCircle * iconList.size
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        // This listener only stores the index and does not invalidate; the next redraw triggered
        // by startAngle picks it up.
        animator.addUpdateListener { anim -> item = anim.animatedValue as Int }
        animator.start()
    }
}
