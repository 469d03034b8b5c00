/*
 * Gives the rating dialog a BaseController bound to its context.
 */
package com.obsalin.dialog.RateAndCommentDialog

import android.content.Context

import com.obsalin.activity.BaseController

class RateAndCommentDialogController(context: Context) : BaseController(context)
