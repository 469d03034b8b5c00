package com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per billboard demand detail fragment, in the order they were added.
 */
class BillboardFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    private val fragmentList = mutableListOf<Fragment>()

    /**
     * Appends the given fragments as pages.
     */
    fun addFragment(fragments: List<Fragment>) {
        fragmentList.addAll(fragments)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size
}
