/*
 * Pairs a view taking an ArrayList of ToolsGridBean with a presenter whose initGrid takes no
 * arguments.
 */
package com.telrirex.uuspeed.mvp.contract

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.ToolsGridBean

interface ToolsContract {
    interface View : IBaseView {
        fun setGridData(gridBeanList: ArrayList<ToolsGridBean>)
    }

    interface Presenter : IPresenter<View> {
        fun initGrid()

    }
}
