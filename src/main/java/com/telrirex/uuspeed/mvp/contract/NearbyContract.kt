/*
 * Pairs a view with a presenter whose getNearbyList results come back as NearPointData through
 * showNearbyMakers. The view also shows and dismisses a rocket, each call taking a time and an
 * animation flag, the same kind of flag getNearbyList receives.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.NearPointData

interface NearbyContract {
    interface View : IBaseView {
        fun showNearbyMakers(nearPointData: NearPointData)
        fun showRocket(time: Long, withAniamtion: Boolean)
        fun dissmissRocket(time: Long, withAnimation: Boolean)
    }

    interface Presenter : IPresenter<View> {
        /**
         * Latitude comes before longitude, unlike DiagnoseContract.toCheckTelriRexServer. zoom is a
         * Float and type a String.
         */
        fun getNearbyList(
                context: Context,
                withAniamtion: Boolean,
                latitude: Double,
                longitude: Double,
                zoom: Float,
                type: String
        )
    }
}
