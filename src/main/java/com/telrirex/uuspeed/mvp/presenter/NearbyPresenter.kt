/*
 * Loads map points near a location. The rocket view is hidden, NearbyModel fetches points for the
 * given coordinates, zoom and type, and the rocket is shown again whether the request succeeds or
 * fails.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.NearbyContract
import com.telrirex.uuspeed.mvp.model.NearbyModel
import com.telrirex.uuspeed.utils.ToastUtils

class NearbyPresenter : BasePresenter<NearbyContract.View>(), NearbyContract.Presenter {

    private val nearbyModel by lazy {
        NearbyModel()
    }

    override fun getNearbyList(context: Context, withAnimation: Boolean, latitude: Double, longitude: Double, zoom: Float, type: String) {
        checkViewAttached()
        // Both hide and show pass 500 as the first argument. Only the hide honors withAnimation;
        // showRocket always passes true.
        mRootView?.dissmissRocket(500, withAnimation)

        addSubscription(
                nearbyModel.getNearPointData(context, latitude, longitude, zoom, type)
                        .subscribe({t->
                                Logger.d("Status:"+t.status+" size:"+t.data.size)
                                mRootView?.showRocket(500, true)
                                // The whole response goes to the view. Its status is only logged,
                                // never checked before display.
                                mRootView?.showNearbyMakers(t)
                        },{error->
                            ToastUtils.showToast(context, context.getString(R.string.nearby_load_failed))
                            mRootView?.showRocket(500, true)
                        })
        )

    }
}
