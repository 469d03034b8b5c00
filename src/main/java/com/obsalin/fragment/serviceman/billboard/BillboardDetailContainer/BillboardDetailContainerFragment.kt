/*
 * Shows a swipeable pager of billboard detail pages, built from search results passed in the
 * arguments and opened at a chosen item. onCreate unpacks the arguments, and onViewCreated builds
 * one detail fragment per item, fills the pager and marks the opening item read through a REST
 * call if it is not read yet. Half a second later the pager moves automatically toward a
 * neighbouring page, and the page-scroll listener sends it back. The flag isAnim ties that delayed
 * move, the listener and the scroller choice together.
 */
package com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer.BillboardDetailFragment.BillboardDetailFragment
import com.obsalin.model.BaseResponse
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardSearchResultItem
import java.lang.reflect.Field

class BillboardDetailContainerFragment : BaseFragment() {

    private var adapter: BillboardFragmentPagerAdapter? = null
    /**
     * Item order here matches the pager's page order, so a pager position indexes this list
     * directly.
     */
    private var billboardDemandList = ArrayList<BillboardSearchResultItem>()
    private val fragmentList = mutableListOf<Fragment>()
    lateinit var vpBillboardDetail: ViewPager
    /**
     * Starts as the page to open and then follows every page selection, so the delayed move is
     * relative to the page currently shown.
     */
    private var selectedIndex = 0
    private var pageIndex = 1
    /**
     * Set true only by the delayed move and cleared by the first scroll past 200 px; it also
     * decides which scroller setScrollerDuration installs.
     */
    private var isAnim = false

    companion object {
        /**
         * Stores the values under the same keys onCreate reads back.
         */
        @JvmStatic
        fun newInstance(pageIndex: Int, selectedIndex: Int, demandsList: Array<BillboardSearchResultItem>) =
            BillboardDetailContainerFragment().apply {
                arguments = Bundle().apply {
                    putInt("PAGEINDEX", pageIndex)
                    putInt("SELECTEDINDEX", selectedIndex)
                    putParcelableArray("BILLBOARDDEMANDS", demandsList)
                }
            }
    }

    override fun getViewId(): Int = R.layout.fragment_bilboard_detail_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            try {
                // The map runs before addAll, so a missing array or a wrong element type throws
                // first and leaves the list empty rather than partly filled.
                billboardDemandList.addAll(getParcelableArray("BILLBOARDDEMANDS")!!.map { it as BillboardSearchResultItem })
            } catch (e: Exception) {
            }
            // Missing keys fall back to index 0 and page 1.
            selectedIndex = getInt("SELECTEDINDEX", 0)
            pageIndex = getInt("PAGEINDEX", 1)
        }
    }

    /**
     * Only a ServicemanMainPageActivity host gets the call; any other host skips it.
     */
    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)?.setBottomNavigationBar(false)
    }

    override fun initListeners() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vpBillboardDetail = view.findViewById(R.id.vpBillboardDetail)

        // With no items, no adapter is attached and no read call is made.
        if (billboardDemandList.isNotEmpty()) {
            loadFragments()
        }
    }

    /**
     * The position must be a valid index into billboardDemandList, because both ids come from that
     * item.
     */
    private fun callIsReadService(position: Int) {
        val map = hashMapOf<String, Any>()
        map["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        map["IsRead"] = true
        map["TableId"] = billboardDemandList[position].billboardId
        map["SuggestionCategoryTypes"] = 2
        map["ReadCategoryId"] = billboardDemandList[position].readCategoryId

        // onRefreshCall sends the same request again for the same position, and a successful
        // response is ignored.
        RestControllerFactory.getApplicationFactory().isReadGeneral(map).enqueue(object :
            AppcentCallBack<BaseResponse>() {
            override fun onRefreshCall() {
                callIsReadService(position)
            }

            override fun onSuccess(response: BaseResponse) {
            }
        })
    }

    override fun onClick(v: View) {

    }

    private fun loadFragments() {
        // Clearing first keeps a repeated call from stacking duplicate pages.
        fragmentList.clear()
        adapter = BillboardFragmentPagerAdapter(childFragmentManager)

        billboardDemandList.forEach {
            fragmentList.add(
                BillboardDetailFragment.newInstance(
                    it.id,
                    true,
                    it.readCategoryId,
                    it.billboardId,
                    it.isRead
                )
            )
        }

        adapter?.apply {
            addFragment(fragmentList)
        }

        vpBillboardDetail.adapter = adapter

        // For example, selectedIndex 2 with five items opens the third page.
        if (adapter != null)
            if (selectedIndex <= adapter!!.count)
                vpBillboardDetail.currentItem = selectedIndex


        //isRead servisi
        if (!billboardDemandList[vpBillboardDetail.currentItem].isRead)
            // Only the opening page is marked read here; later swipes only update selectedIndex.
            callIsReadService(vpBillboardDetail.currentItem)


        vpBillboardDetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Once the automatic move passes 200 px, isAnim is cleared so this fires only
                // once. The pager is then sent back to the page it started from, using a
                // linear scroller fixed at 500 ms.
                if (isAnim && positionOffsetPixels > 200) {
                    isAnim = false
                    setScrollerDuration()
                    vpBillboardDetail.setCurrentItem(
                        if (vpBillboardDetail.currentItem == position) position + 1 else position,
                        true
                    )
                }
            }

            override fun onPageSelected(position: Int) {
                selectedIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })


        // Replace the ViewPager's private scroller to control the paging speed
        val mScroller: Field = ViewPager::class.java.getDeclaredField("mScroller")
        // This first scroller is installed before the delayed move, which replaces it again
        // through setScrollerDuration.
        mScroller.setAccessible(true)
        val scroller =  FixedSpeedScroller(vpBillboardDetail.context)
        mScroller.set(vpBillboardDetail, scroller)

        // isAnim is set before setScrollerDuration so that it installs the scroller without the
        // 500 ms override. On the last item the move goes left: with five items, index 4 moves to
        // 3, while index 2 moves to 3.
        Handler().postDelayed({
            isAnim = true
            setScrollerDuration()

            if (selectedIndex == billboardDemandList.size - 1)
                vpBillboardDetail.setCurrentItem(selectedIndex - 1, true)
            else
                vpBillboardDetail.setCurrentItem(selectedIndex + 1, true)
        }, 500)
    }

    /**
     * Installs a new scroller on every call; only when isAnim is false does it pin the duration to
     * 500 ms, which the return trip uses.
     */
    private fun setScrollerDuration() {
        val mScroller: Field = ViewPager::class.java.getDeclaredField("mScroller")
        mScroller.isAccessible = true
        if (isAnim) {
            val interpolator: Interpolator = LinearInterpolator()
            val scroller =  FixedSpeedScroller(vpBillboardDetail.context, interpolator)
            mScroller.set(vpBillboardDetail, scroller)
        } else {
            val interpolator: Interpolator = LinearInterpolator()
            val scroller =  FixedSpeedScroller(vpBillboardDetail.context, interpolator).apply {
                setDuration(500)
            }
            mScroller.set(vpBillboardDetail, scroller)
        }
    }

    /**
     * Drags the pager out by a percentage of its width and back again: repeatCount 1 with REVERSE
     * runs 0 to offset and then offset to 0, each over delay ms.
     */
    private fun fakeAnim(vpBillboardDetail: ViewPager, offset: Int, delay: Long) {
        var currentOffset = 0
        var maxOffset = 0
        val animator = ValueAnimator()
        if (!animator.isRunning) {
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()

            animator.setIntValues(0, offset)
            animator.duration = delay
            animator.repeatCount = 1
            animator.interpolator = LinearInterpolator()
            animator.repeatMode = ValueAnimator.REVERSE

            // The value is maxOffset / 100 in integer division, times the animated value. With
            // width 1080 and offset 20, that peaks at 10 × 20 = 200 px. Each update applies only
            // the negated change since the last one.
            animator.addUpdateListener { animation ->
                val value = maxOffset / 100 * (animation.animatedValue as Int)
                val dragOffset = -1f * (value - currentOffset)
                // Updates arriving when no fake drag is active are dropped without moving
                // currentOffset.
                if (vpBillboardDetail.isFakeDragging) {
                    vpBillboardDetail.fakeDragBy(dragOffset)
                    currentOffset = value
                }
            }

            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    // The width is read when the animation starts, so a layout change before start
                    // is still picked up.
                    maxOffset = vpBillboardDetail.width
                    vpBillboardDetail.beginFakeDrag()
                }

                override fun onAnimationEnd(animation: Animator?) {
                    vpBillboardDetail.endFakeDrag()
                    // Resetting lets a later run start from zero.
                    currentOffset = 0
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
        }

        animator.start()
    }
}
