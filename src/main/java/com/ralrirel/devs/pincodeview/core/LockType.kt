/*
 * Lists the two lock modes; the constants carry no data.
 */
package com.ralrirel.devs.pincodeview.core

enum class LockType
{
    UNLOCK,
    ENTER_PIN
}
