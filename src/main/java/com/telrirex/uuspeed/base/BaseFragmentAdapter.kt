/*
 * Feeds fragments, with optional tab titles, to a pager through FragmentPagerAdapter; count and
 * items come straight from fragmentList.
 */
package com.telrirex.uuspeed.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

@Suppress("DEPRECATION")
class BaseFragmentAdapter : FragmentPagerAdapter {
    private var fragmentList: List<Fragment> = ArrayList()
    private var mTitles: List<String>? = null

    constructor(fm: FragmentManager, fragmentList: List<Fragment>) : super(fm) {
        this.fragmentList = fragmentList
    }

    constructor(fm: FragmentManager, fragmentList: List<Fragment>, mTitles: List<String>) : super(fm) {
        this.mTitles = mTitles
        // fragmentList is still the empty initial list here, so setFragments removes nothing and
        // only installs the list and notifies.
        setFragments(fm, fragmentList, mTitles)
    }

    private fun setFragments(fm: FragmentManager, fragments: List<Fragment>, mTitles: List<String>?){
        this.mTitles = mTitles
        //遍历移除旧的Fragment
        val ft = fm.beginTransaction()
        for (f in this.fragmentList) {
            ft.remove(f)
        }
        ft.commitAllowingStateLoss()
        // Applies the removal at once, so old fragments are gone before the new list is set and
        // notifyDataSetChanged fires.
        fm.executePendingTransactions()
        this.fragmentList = fragments
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence {
        // With no titles every tab reads empty; otherwise mTitles must cover every position or
        // indexing throws.
        return if (mTitles == null) "" else mTitles!![position]
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
