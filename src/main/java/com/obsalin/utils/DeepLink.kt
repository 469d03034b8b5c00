/*
 * Describes a deep link target: the screen type, the user role it is for, and up to two string
 * values, all nullable and mutable.
 */
package com.obsalin.utils

data class DeepLink(
    var type: DType? = null,
    var userType: DUserType? = null,
    var value: String? = null,
    var value2: String? = null
) {
    enum class DType {
        profile,
        servicemanGuide,
        search,
        demandscards,
        messages,
        specialToMe,
        settings,
        notification
    }

    enum class DUserType {
        customer,
        serviceman
    }
}
