/*
 * A Picasso Transformation that redraws a loaded bitmap in one of two shapes: a circle cut from
 * its centre, or a rectangle with rounded corners of the given pixel radius. Picasso calls
 * transform on each decoded bitmap and uses key to tell cached results apart. Both must therefore
 * depend on the same fields.
 */
package com.obsalin.utils.ImageHelper

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * radius is in pixels and is read only by RoundedTransform; CircleTransform derives its radius
 * from the bitmap size.
 */
class ImageTransformation(
    private val transform: TransformType,
    private val radius: Int = 0
) : Transformation {
    //if need more transformation create the enum and add process here

    // enum of transformtype
    enum class TransformType {
        CircleTransform,
        RoundedTransform
    }

    override fun transform(source: Bitmap): Bitmap {
        return transformation(source)
    }

    private fun transformation(source: Bitmap): Bitmap {
        return when (transform) {
            TransformType.CircleTransform -> {
                // Example: a 400x300 source gives size 300, x 50 and y 0, so the centred 300x300
                // square is cut out and drawn as a circle of radius 150.
                val size = Math.min(source.width, source.height)
                val x = (source.width - size) / 2
                val y = (source.height - size) / 2

                val squaredBitmap = Bitmap.createBitmap(source, x, y, size, size)
                // createBitmap can return source itself for a full-size crop, so source is
                // recycled only when a new bitmap was made. Picasso expects the input to be
                // recycled when a different bitmap is returned.
                if (squaredBitmap != source) {
                    source.recycle()
                }

                val bitmap = Bitmap.createBitmap(size, size, squaredBitmap.config)

                val canvas = Canvas(bitmap)
                val paint = Paint()
                val shader = BitmapShader(
                    squaredBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP
                )
                paint.shader = shader
                paint.isAntiAlias = true

                val r = size / 2f
                canvas.drawCircle(r, r, r, paint)

                squaredBitmap.recycle()
                return bitmap
            }
            TransformType.RoundedTransform -> {
                val paint = Paint()
                paint.isAntiAlias = true
                paint.shader = BitmapShader(source, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP)
                val output = Bitmap.createBitmap(source.width, source.height, source.config)
                val canvas = Canvas(output)
                val rect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
                canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
                if (source != output) {
                    source.recycle()
                }
                return output
            }
        }
    }

    override fun key(): String {
        return when (transform) {
            TransformType.CircleTransform -> "CircleTransform"
            // The radius is part of the key, so bitmaps rounded with different radii are cached
            // separately.
            TransformType.RoundedTransform -> "RoundedTransform(radius=$radius)"
        }
    }
}
