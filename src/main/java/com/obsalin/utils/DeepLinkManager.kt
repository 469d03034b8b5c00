/*
 * Holds one pending link string on a shared instance and turns it into a DeepLink naming the page
 * to open and the user type it belongs to. perform() takes the pending url, clears it, cuts out
 * the part after "//app/" or after "?", splits that on "/", and matches the first segment against
 * customer or serviceman and the second against the pages each one accepts. A third segment
 * becomes the DeepLink's third argument, and for customer search a fourth becomes its last. A link
 * that fails any step gives null.
 */
package com.obsalin.utils

import android.util.Log

class DeepLinkManager {
    private val TAG = "DEEPLINKMANAGER"
    /**
     * Pending link, written by callers and read and cleared by perform().
     */
    var url: String? = null

    companion object {
        /**
         * Shared instance; a link stored on it is read by whichever caller next calls perform().
         */
        val shared = DeepLinkManager()
    }

    fun perform(): DeepLink? {
        val url = this.url ?: return null
        // A link is followed once: the main pages read it on create and on every resume.
        this.url = null
        if (url.contains("//app/", true) || url.contains("?", true)) {
            Log.i(TAG, url)
            val splited = if (url.startsWith("obsalin://app/")) {
                url.split("//app/")
            } else {
                url.split('?')
            }
            // A split with no second piece returns null; the added leading slash makes arr[0] an
            // empty string, so real segments start at index 1.
            val param = "/" + (splited.getOrNull(1) ?: return null)
            val arr = param.split("/")

            // User type and page must both be present; shorter paths fall through to null.
            if (arr.size > 2) {
                if (arr[1] == DeepLink.DUserType.customer.toString()) {
                    if (arr[2] == DeepLink.DType.profile.toString()) {
                        return DeepLink(DeepLink.DType.profile, DeepLink.DUserType.customer, null, null)
                    } else if (arr[2] == DeepLink.DType.servicemanGuide.toString()) {
                        return DeepLink(DeepLink.DType.servicemanGuide, DeepLink.DUserType.customer, null, null)
                    } else if (arr[2] == DeepLink.DType.search.toString()) {
                        // Customer search alone reads a fourth segment; getOrNull leaves it null
                        // when the path stops at the third.
                        return if (arr.size > 3) {
                            DeepLink(DeepLink.DType.search, DeepLink.DUserType.customer, arr[3], arr.getOrNull(4))
                        } else {
                            DeepLink(DeepLink.DType.search, DeepLink.DUserType.customer, null, null)
                        }
                    } else if (arr[2] == DeepLink.DType.demandscards.toString()) {
                        return if (arr.size > 3) {
                            DeepLink(DeepLink.DType.demandscards, DeepLink.DUserType.customer, arr[3], null)
                        } else {
                            DeepLink(DeepLink.DType.demandscards, DeepLink.DUserType.customer, null, null)
                        }
                    } else if (arr[2] == DeepLink.DType.messages.toString()) {
                        return if (arr.size > 3) {
                            DeepLink(DeepLink.DType.messages, DeepLink.DUserType.customer, arr[3], null)
                        } else {
                            DeepLink(DeepLink.DType.messages, DeepLink.DUserType.customer, null, null)
                        }
                    } else if (arr[2] == DeepLink.DType.notification.toString()) {
                        return if (arr.size > 3) {
                            DeepLink(DeepLink.DType.notification, DeepLink.DUserType.customer, arr[3], null)
                        } else {
                            DeepLink(DeepLink.DType.notification, DeepLink.DUserType.customer, null, null)
                        }
                    }

                } else if (arr[1] == DeepLink.DUserType.serviceman.toString()) {
                    if (arr[2] == DeepLink.DType.profile.toString()) {
                        return DeepLink(DeepLink.DType.profile, DeepLink.DUserType.serviceman, null, null)
                    } else if (arr[2] == DeepLink.DType.demandscards.toString()) {
                        return if (arr.size > 3) {
                            DeepLink(DeepLink.DType.demandscards, DeepLink.DUserType.serviceman, arr[3], null)
                        } else {
                            DeepLink(DeepLink.DType.demandscards, DeepLink.DUserType.serviceman, null, null)
                        }
                    } else if (arr[2] == DeepLink.DType.settings.toString()) {
                        return DeepLink(DeepLink.DType.settings, DeepLink.DUserType.serviceman, null, null)
                    } else if (arr[2] == DeepLink.DType.specialToMe.toString()) {
                        return DeepLink(DeepLink.DType.specialToMe, DeepLink.DUserType.serviceman, null, null)
                    } else if (arr[2] == DeepLink.DType.messages.toString()) {
                        return if (arr.size > 3) {
                            DeepLink(DeepLink.DType.messages, DeepLink.DUserType.serviceman, arr[3], null)
                        } else {
                            DeepLink(DeepLink.DType.messages, DeepLink.DUserType.serviceman, null, null)
                        }
                    }
                }
            }
        }

        // Reached when nothing is pending, no separator is found, or the user type or page matches
        // no branch.
        return null
    }
}
