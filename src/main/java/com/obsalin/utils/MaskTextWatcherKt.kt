/*
 * Tells the mask formatter which mask characters are '#' input slots.
 */
package com.obsalin.utils

fun isPlaceHolder(c: Char): Boolean {
    return c == '#'
}
