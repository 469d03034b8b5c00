/*
 * Turns GestureDetector flings into swipe-up and swipe-down callbacks and confirmed single taps
 * into singleTap on an optional OnSwipeListener; horizontal swipes and double taps are only
 * logged. A fling counts on an axis when its start-to-end distance there is between 100 and 1000
 * pixels inclusive.
 */
package com.obsalin.utils

import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

class GestureListener :  GestureDetector.SimpleOnGestureListener() {
    private val TAG = "GESTURE"

    private val MIN_SWIPE_DISTANCE_X = 100
    private val MIN_SWIPE_DISTANCE_Y = 100

    private val MAX_SWIPE_DISTANCE_X = 1000
    private val MAX_SWIPE_DISTANCE_Y = 1000

    /**
     * Empty default bodies let implementers override only the events they need.
     */
    interface OnSwipeListener {
        fun swipeToUp(){

        }
        fun swipeToDown(){

        }
        fun singleTap(){

        }
    }

    private var onSwipeListener: OnSwipeListener? = null

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

        // Start minus end: positive x means leftward and positive y upward, as screen y grows
        // down; start y 800 and end y 500 give 300, a swipe up.
        val distanceX: Float = e1.x - e2.x
        val distanceY: Float = e1.y - e2.y

        val absDistanceX: Float = abs(distanceX)
        val absDistanceY: Float = abs(distanceY)

        if (absDistanceX >= MIN_SWIPE_DISTANCE_X && absDistanceX <= MAX_SWIPE_DISTANCE_X) {
            if (distanceX > 0)
                Log.i(TAG, "Swipe to left")
            else
                Log.i(TAG, "Swipe to right")
        }

        // Checked apart from x, so a diagonal fling can log a horizontal swipe and still fire a
        // vertical callback.
        if (absDistanceY >= MIN_SWIPE_DISTANCE_Y && absDistanceY <= MAX_SWIPE_DISTANCE_Y) {
            if (distanceY > 0){
                Log.i(TAG, "Swipe to up")
                onSwipeListener?.swipeToUp()
            }
            else{
                Log.i(TAG, "Swipe to down")
                onSwipeListener?.swipeToDown()
            }
        }

        // True even when no swipe matched, so every fling is consumed.
        return true
    }

    fun setSwipeListener(onSwipeListener: OnSwipeListener) {
        this.onSwipeListener = onSwipeListener
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        Log.i(TAG, "Single tap occurred.")
        onSwipeListener?.singleTap()
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        Log.i(TAG, "Double tap occurred.")
        return true
    }
}
