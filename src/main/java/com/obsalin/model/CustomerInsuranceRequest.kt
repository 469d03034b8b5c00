/*
 * Bundles an access token with service and demand card ids.
 */
package com.obsalin.model

data class CustomerInsuranceRequest (var accessToken:String, var serviceId:String, var demandCardId:String)
