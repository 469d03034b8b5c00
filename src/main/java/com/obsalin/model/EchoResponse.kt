/*
 * Carries one boolean, which Gson maps to and from the JSON key success.
 */
package com.obsalin.model

import com.google.gson.annotations.SerializedName

class EchoResponse (@SerializedName("success") val success : Boolean)
