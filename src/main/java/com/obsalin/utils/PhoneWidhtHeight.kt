/*
 * Mutable pair holding the display's pixel width and height.
 */
package com.obsalin.utils

data class PhoneWidhtHeight(
    var width: Int,
    var height: Int
)
