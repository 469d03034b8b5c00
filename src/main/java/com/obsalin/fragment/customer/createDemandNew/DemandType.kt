package com.obsalin.fragment.customer.createDemandNew

/**
 * Enumerate process of creating demand.
 */
enum class DemandType {
    /**
     * DemandDetailModel starts with SEARCH unless another type is passed in.
     */
    SEARCH, GUIDE, FAV, EDIT, NOTE_EDITED, PHOTO_EDITED, SERVICEMAN_EDITED
}
