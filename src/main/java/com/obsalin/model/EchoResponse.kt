package com.obsalin.model

/**
 * This is not a data class, so equality compares references and success is read-only.
 */
class EchoResponse (val success : Boolean)
