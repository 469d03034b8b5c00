/*
 * Turns a photo file into a Base64 JPEG string: decode as RGB_565, turn upright by its EXIF
 * orientation, scale down, compress at quality 80, then encode. Each helper takes a Bitmap and
 * returns a Bitmap, so they chain in that order.
 */
package com.obsalin.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.roundToInt

fun File.fileToBase64(): String{
    val options = BitmapFactory.Options().also{
        it.inJustDecodeBounds = false
        it.inPreferredConfig = Bitmap.Config.RGB_565
    }

    // A file that cannot be decoded yields an empty string rather than an exception.
    var tumbnail = BitmapFactory.decodeFile(this.absolutePath, options) ?: return ""
    tumbnail = tumbnail.orientation(this.absolutePath).resizeToWidth(720)

    val baos = ByteArrayOutputStream()
    tumbnail.compress(Bitmap.CompressFormat.JPEG, 80, baos)

    // Flag 0 is Base64.DEFAULT, so the output contains line breaks.
    val base = Base64.encodeToString(baos.toByteArray(),0)
    return base
}

/** The same as file.fileToBase64(), for callers that pass the file. */
@JvmName("fileToBase64Of")
fun fileToBase64(file: File): String = file.fileToBase64()


fun  Bitmap.orientation(photoPath : String) : Bitmap{
    val ei = ExifInterface(photoPath)

    // A missing tag gives UNDEFINED and mirrored values match no branch; both leave angle 0.
    val orientation :  Int =
            ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED)

    var angle = 0F
    when(orientation) {

        ExifInterface.ORIENTATION_ROTATE_90 ->
            angle = 90F

        ExifInterface.ORIENTATION_ROTATE_180 ->
            angle = 180F

        ExifInterface.ORIENTATION_ROTATE_270 ->
            angle = 270F
    }
    return this.rotateBitmap(angle)
}

fun Bitmap.rotateBitmap(angle: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(angle)

    // For 90 or 270 degrees the result has width and height swapped.
    return Bitmap.createBitmap(this, 0, 0, this.getWidth(), this.getHeight(), matrix, true)
}

/**
 * Compares the longer side with newWidth and, when larger, sets the height to newWidth: 2000×1000
 * becomes 1440×720, 1000×2000 becomes 360×720, and 600×400 comes back unchanged.
 */
fun Bitmap.resizeToWidth(newWidth: Int): Bitmap{
    val aspectRatio = this.width.toFloat() / this.height.toFloat()
    var resized = this
    if (aspectRatio > 1){
        if (this.width > newWidth) resized = resized.resizeByHeight(newWidth)
    }else{
        if (this.height > newWidth) resized = resized.resizeByHeight(newWidth)
    }
    return resized
}

fun Bitmap.resizeByWidth(width : Int) : Bitmap{
    val aspectRatio = this.width.toFloat() / this.height.toFloat()
    // Height keeps the ratio: width 360 on a 1000×2000 bitmap (ratio 0.5) gives 720.
    val hight = Math.round((width / aspectRatio))

    return Bitmap.createScaledBitmap(this, width, hight, false)
}

fun Bitmap.resizeByHeight(height : Int) : Bitmap{
    val aspectRatio = this.height.toFloat() / this.width.toFloat()
    val width = (height / aspectRatio).roundToInt()
    return Bitmap.createScaledBitmap(this, width, height, false)
}
