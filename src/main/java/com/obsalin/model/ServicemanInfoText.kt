/*
 * Holds a content string together with an Int messageType.
 */
package com.obsalin.model

data class ServicemanInfoText(var content: String, var messageType: Int)
