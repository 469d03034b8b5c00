package com.obsalin.model

/**
 * The serviceman's QR code as a base64 PNG, with or without a "data:image/png;base64," prefix.
 */
data class QRCode(
    var qrCode: String
)
