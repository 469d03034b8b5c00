/*
 * Retries fetching the location through the fragment and lowers its timeoutCounter by one on each
 * run.
 */
package com.obsalin.fragment.customer.message.customerChat

class LocationRetryRunnable(private val listener: LocationDataListener) : Runnable {
  override fun run() {
    listener.fragment.getLocationAndSend()
    listener.fragment.timeoutCounter -= 1
  }
}
