/*
 * Result categories that getLoginStatus maps server status codes onto.
 */
package com.obsalin.helper

enum class LoginResultType {

    waitingOTP,
    success,
    passwordBlocked,
    restricted,
    waitingStoreActivation,
    unknown,
    wrongPassword,
    unknownUser


}
