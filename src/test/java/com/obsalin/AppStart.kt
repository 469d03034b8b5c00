package com.obsalin

import org.junit.Test

/**
 * The README's start command (not part of the test run): the app from its launcher under
 * Robolectric, against the backend stand-in; prints the screen it lands on and its visible texts.
 */
class AppStart : AppTest() {
    @Test
    fun run() {
        val screen = launch()
        println("Screen: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("    $it") }
    }
}
