package com.obsalin.model

/**
 * A page of comments on a serviceman.
 */
data class CommentResponse(
    var comments: List<Comment>
)
