/*
 * Wraps a list of ServiceGroups in one plain, non-parcelable object.
 */
package com.obsalin.model

data class ServiceGroupsOfGroup(
    var serviceGroups:List<ServiceGroups>
)
