/*
 * The contract CounterTextView implements: setters for its hint, title, colors, limits, text and
 * emptiness listener, plus a getter for the text.
 */
package com.obsalin.view.CounterTextView

interface ICounterTextView {
    fun setHint(hint: String)
    fun setBottomBarColor(color: String)
    fun setTitle(title: String?)
    fun setInfoTextColor(success: String, error: String)
    fun setLimit(limit: Int)
    fun setInfoShowLimit(limit: Int)
    fun setText(str: String?)
    fun getText(): String
    fun setCounterTextListener(listener: CounterTextView.CounterTextListener)
}
