/*
 * Plays 250 ms YoYo zoom animations on a view, making it visible when the zoom-in starts and
 * setting it to GONE once the zoom-out ends.
 */
package com.obsalin.utils

import android.view.View

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

/**
 * Layout gösterme gizleme anomayonları kolaylaştırır
 */
class AnimationFactory {
    companion object {
        /**
         * Gösterir
         */
        fun show(view: View) {
            YoYo.with(Techniques.ZoomIn)
                    .duration(250)
                    .onStart({ view.visibility = View.VISIBLE })
                    .playOn(view)
        }

        /**
         * Gizler
         */
        fun hide(view: View) {
            // GONE is set in onEnd so the zoom-out is still seen before the view leaves the
            // layout.
            YoYo.with(Techniques.ZoomOut)
                    .duration(250)
                    .onEnd({ view.visibility = View.GONE })
                    .playOn(view)
        }
    }
}
