package com.obsalin.utils

/**
 * data is null only where T is a nullable type, so those implementers must handle an empty load.
 * A fun interface, so callers may pass a lambda.
 */
fun interface IDataListener<T> {
    fun onDataLoaded(data : T)
}
