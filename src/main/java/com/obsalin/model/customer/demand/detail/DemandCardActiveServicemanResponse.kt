/*
 * Wraps a list of DemandCardActiveServiceman entries under the servicemans property.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardActiveServicemanResponse(var servicemans:List<DemandCardActiveServiceman>)
