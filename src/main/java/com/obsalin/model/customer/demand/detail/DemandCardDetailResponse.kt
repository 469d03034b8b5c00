/*
 * Wraps exactly one DemandCardDetail, which must be non-null to construct.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardDetailResponse(
    var demandCardDetail: DemandCardDetail

)
