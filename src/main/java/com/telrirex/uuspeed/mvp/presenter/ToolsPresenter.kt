/*
 * Loads the tool grid for the view: initGrid shows loading, subscribes to the model's grid
 * request, and ends loading on both success and error, but passes the list to setGridData only on
 * success.
 */
package com.telrirex.uuspeed.mvp.presenter

import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.ToolsContract
import com.telrirex.uuspeed.mvp.model.ToolsModel

/*
* 工具集
* */
class ToolsPresenter : BasePresenter<ToolsContract.View>(), ToolsContract.Presenter {
    /**
     * Built on first use, so no ToolsModel exists until initGrid runs.
     */
    private val toolsModel by lazy { ToolsModel() }
    override fun initGrid() {
        checkViewAttached()
        mRootView?.showLoading()
        val toolsList = toolsModel.requestGridData()
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        setGridData(it)
                    }
                }, {
                    mRootView?.dismissLoading()
                })
        addSubscription(toolsList)
    }
}
