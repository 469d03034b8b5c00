/*
 * Holds one grid entry: its tile type, path and optional status code.
 */
package com.obsalin.view.ImageGridViewer

data class ImageGridViewerModel(var type : ImageType, var path: String, var status: Int? = -1) {
    enum class ImageType {
        ADD,
        IMAGE,
        BASE64
    }
}
