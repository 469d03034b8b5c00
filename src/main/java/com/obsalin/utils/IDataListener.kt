package com.obsalin.utils

/**
 * data may be null, so implementers must handle an empty load.
 */
interface IDataListener<T> {
    fun onDataLoaded(data : T?)
}
