package com.obsalin.utils

import com.obsalin.utils.ImageHelper.ImageTransformation
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that crops the image to a centred circle.
 */
class CircleTransform : Transformation by ImageTransformation(ImageTransformation.TransformType.CircleTransform)
