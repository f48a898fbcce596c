/*
 * Returns the first cell entry that NetUtils.getCellInfo reads from the application's
 * TelephonyManager. An empty result or a non-CellIDInfo entry throws at the index or the cast.
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context
import android.telephony.TelephonyManager

import com.telrirex.uuspeed.mvp.model.bean.CellIDInfo
import com.telrirex.uuspeed.utils.NetUtils

class PhoneStatusModel {

    companion object {

        fun getCellInfo(context: Context): CellIDInfo {
            val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return NetUtils.getCellInfo(telephonyManager)[0] as CellIDInfo
        }

    }

}
