/*
 * Wraps a required, non-null list of service groups as its only field.
 */
package com.obsalin.model

data class SearchServiceResponse(
    var serviceGroups : List<ServiceGroupsOfGroup>
)
