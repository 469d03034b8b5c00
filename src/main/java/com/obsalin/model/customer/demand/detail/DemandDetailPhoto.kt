/*
 * Pairs a photo id with its registration date, both as plain strings.
 */
package com.obsalin.model.customer.demand.detail

data class DemandDetailPhoto(var photoId: String,
                            var regDate: String)
