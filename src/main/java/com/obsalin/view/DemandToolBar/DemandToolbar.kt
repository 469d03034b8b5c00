/*
 * A RelativeLayout toolbar that inflates its layout and hides every optional part at start, so
 * only the parts a caller configures appear. Each setter fills in one part (title, subtitle, back
 * text, back, close or filter button, step image) and makes it visible. setFilterStatus only
 * changes the filter icon and text color. The filter button itself appears only after
 * setFilterListener.
 */
package com.obsalin.view.DemandToolBar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.obsalin.R

class DemandToolbar : RelativeLayout {

    private lateinit var btnBack: LinearLayout
    private lateinit var btnClose: ImageView
    private lateinit var btnBackText: TextView
    private lateinit var title: TextView
    private lateinit var subTitle: TextView
    private lateinit var stepper: ImageView
    private lateinit var btnFilter: LinearLayout
    private lateinit var filterIcon: ImageView
    private lateinit var filterText: TextView


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs, defStyleAttr)
    }

    private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyle: Int) {
        inflate(context, R.layout.toolbar_demand_new, this)

        btnBack = findViewById(R.id.btnBack)
        btnClose = findViewById(R.id.btnClose)
        btnBackText = findViewById(R.id.btnBackText)
        title = findViewById(R.id.title)
        subTitle = findViewById(R.id.subTitle)
        stepper = findViewById(R.id.stepper)
        btnFilter = findViewById(R.id.btnFilter)
        filterIcon = findViewById(R.id.filterIcon)
        filterText = findViewById(R.id.filterText)

        // GONE removes these from the layout, while btnClose is only INVISIBLE, so it keeps its
        // space even when hidden.
        btnBack.visibility = View.GONE
        btnClose.visibility = View.INVISIBLE
        btnBackText.visibility = View.GONE
        title.visibility = View.GONE
        subTitle.visibility = View.GONE
        stepper.visibility = View.GONE
        btnFilter.visibility = View.GONE
    }

    fun setTitle(title: String) {
        this.title.text = title
        this.title.visibility = VISIBLE
    }

    fun setSubTitle(subTitle: String) {
        this.subTitle.text = subTitle
        this.subTitle.visibility = VISIBLE
    }

    /**
     * Shows the label only; btnBack stays hidden until setBackListener is called.
     */
    fun setBackText(subTitle: String) {
        this.btnBackText.text = subTitle
        this.btnBackText.visibility = VISIBLE
    }

    fun setBackListener(listener: View.OnClickListener) {
        this.btnBack.setOnClickListener(listener)
        this.btnBack.visibility = VISIBLE
    }

    fun setCloseListener(listener: View.OnClickListener) {
        this.btnClose.setOnClickListener(listener)
        this.btnClose.visibility = VISIBLE
    }

    fun setFilterListener(listener: View.OnClickListener) {
        this.btnFilter.setOnClickListener(listener)
        this.btnFilter.visibility = VISIBLE
    }

    /**
     * A true flag switches to the red icon and red text; false restores the plain icon and black
     * text.
     */
    fun setFilterStatus(flag: Boolean) {
        if (flag) {
            this.filterIcon.setImageResource(R.drawable.ic_filter_arrow_red)
            this.filterText.setTextColor(Color.parseColor("#ff3b30"))
        } else {
            this.filterIcon.setImageResource(R.drawable.ic_filter_arrow)
            this.filterText.setTextColor(Color.parseColor("#000000"))
        }
    }

    /**
     * The stepper becomes visible for any value, but only 0 to 4 change the image. Any other step
     * keeps whatever image was shown before.
     */
    fun setStep(step: Int) {
        this.stepper.visibility = View.VISIBLE
        when (step) {
            0 -> this.stepper.setImageResource(R.drawable.step_0)
            1 -> this.stepper.setImageResource(R.drawable.step_1)
            2 -> this.stepper.setImageResource(R.drawable.step_2)
            3 -> this.stepper.setImageResource(R.drawable.step_3)
            4 -> this.stepper.setImageResource(R.drawable.step_4)
        }
    }
}
