/*
 * Callbacks for reference job image taps, per-job actions and adding a new reference.
 */
package com.obsalin.adapter.serviceman

import com.obsalin.model.ReferenceJobs

interface ReferenceJobsImageImageViewerListener {

    fun onImageClick(list : List<ReferenceJobs>,pos: Int)

    fun onActionClick(job : ReferenceJobs)

    fun onAddRefClick()

}
