/*
 * Each constant's baseUrl is the prefix ImageHelper puts before a folder and an image name.
 */
package com.obsalin.utils.ImageHelper

enum class ImageSize(val baseUrl: String) {
    SMALL("https://cdn.media.example/resize/RESIZE_KEY/80/0"),
    MEDIUM("https://cdn.media.example/resize/RESIZE_KEY/300/0"),
    LARGE("https://cdn.media.example/resize/RESIZE_KEY/720/0"),
}
