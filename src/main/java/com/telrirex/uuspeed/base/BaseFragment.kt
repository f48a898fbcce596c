package com.telrirex.uuspeed.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Every tab fragment extends this base. onCreateView inflates getLayoutId() into rootView, then
 * onViewCreated runs initView(), so initView finds its views through rootView. lazyLoad() runs
 * once, the first time the fragment is visible: at once when it is created shown, otherwise when
 * MainActivity first shows it after hiding it.
 */
abstract class BaseFragment : Fragment() {

    /**
     * The inflated layout; null before onCreateView and after onDestroyView.
     */
    var rootView: View? = null

    /**
     * The tab title that MainActivity shows in its toolbar.
     */
    var mTitle: String? = null

    private var hasLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadIfVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadIfVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    private fun loadIfVisible() {
        if (!hasLoaded && !isHidden && rootView != null) {
            hasLoaded = true
            lazyLoad()
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()
}
