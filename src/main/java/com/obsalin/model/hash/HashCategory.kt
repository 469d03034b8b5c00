/*
 * Mutable record of service names and placeholder text; only serviceId may be null.
 */
package com.obsalin.model.hash

data class HashCategory(var  serviceId :String?, var serviceName :String, var mainServiceName :String, var placeholder  :String)
