package com.obsalin.activity.NearCitiesActivity

import android.content.Context
import com.obsalin.activity.BaseController

/**
 * Controller of the store cities screen. The screen works on the store list it is given, so this
 * adds nothing to BaseController.
 */
class NearCitiesController(context: Context) : BaseController(context)
