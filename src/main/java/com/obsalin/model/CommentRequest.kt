package com.obsalin.model

/**
 * A page of comments on a serviceman; a null servicemanId asks for the caller's own.
 */
data class CommentRequest(
    var accessToken: String,
    var servicemanId: String?,
    var pageIndex: Int,
    var pageSize: Int
)
