package com.ralrirel.devs.pincodeview.core

/**
 * Listeners of the pin-code view.
 */
class Listeners {

    /**
     * Told when the user has typed the full code.
     */
    interface PinEnteredListener {
        fun onPinEntered(pinCode: String?)
    }
}
