/*
 * Holds one serviceman entry with names, photo id, last message and update date.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardActiveServiceman(
    var servicemanId:String,
    var firstName:String,
    var lastName:String,
    var photoId:String,
    var lastMessage:String,
    var updateDate:String
)
