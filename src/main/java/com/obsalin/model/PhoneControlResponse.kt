package com.obsalin.model

/**
 * messageType 0: the phone can't be used (message says why); 2: a known person, whose names,
 * birth date and e-mail come along to fill the form; anything else: free to register.
 */
data class PhoneControlResponse(
    val messageType: Int,
    val message: String,
    val firstName: String?,
    val lastName: String?,
    val birthDate: String?,
    val email: String?
)
