package com.telrirex.uuspeed.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Parcelable
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R

object MarketCommentIntentUtil {

    const val QIHOO_360 = "com.qihoo.appstore"
    const val BAIDUSEARCH = "com.baidu.appsearch"
    const val WANDOUJIA = "com.wandoujia.phoenix2"
    const val XIAOMI = "com.xiaomi.market"
    const val QQDOWNLOADER = "com.tencent.android.qqdownloader"
    const val HUAWEI = "com.huawei.appmarket"
    const val VIVO = "com.bbk.appstore"
    const val OPPO = "com.oppo.market"
    const val PP = "com.pp.assistant"

    fun toCommentApp(context: Context) {
        try {
            // Only these packages are offered when installed; their order here does not set the
            // chooser order, which follows the query result.
            val appPkgNames = arrayOf(QIHOO_360, BAIDUSEARCH, WANDOUJIA, XIAOMI, QQDOWNLOADER, HUAWEI, VIVO, OPPO, PP)

            val uri = Uri.parse("market://details?id=" + context.packageName)
            val baseIntent = Intent(Intent.ACTION_VIEW, uri)

            // MATCH_DEFAULT_ONLY limits results to activities that accept the implicit view
            // intent.
            val marketInfoList = context.packageManager.queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY)

            if (marketInfoList.isNotEmpty()) {
                val intentList = ArrayList<Intent>()
                Logger.d("market size:${marketInfoList.size}")

                for (info in marketInfoList) {
                    // A fresh intent is built per resolved activity because setPackage changes it;
                    // a package that resolves several activities is added once per activity.
                    val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                    val resInfoName = info.activityInfo
                    for (appPkgName in appPkgNames) {
                        if (appPkgName == resInfoName.packageName) {
                            marketIntent.setPackage(resInfoName.packageName)
                            intentList.add(marketIntent)
                        }
                    }

                }
                if (intentList.size == 0) {
                    val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                    marketIntent.setPackage(marketInfoList[0].activityInfo.packageName)
                    intentList.add(marketIntent)
                }

                // removeAt(0) takes the first intent as the chooser target so it is not repeated
                // among the initial intents.
                val chooserIntent = Intent.createChooser(intentList.removeAt(0), context.getString(R.string.about_comment_title))
                if (chooserIntent != null) {
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray<Parcelable>())
                    try {
                        // Needed because the context may not be an Activity, and starting an
                        // activity from a non-Activity context requires a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(chooserIntent)
                    } catch (anfe: ActivityNotFoundException) {
                        ToastUtils.showToast(context, context.getString(R.string.about_comment_toast))
                    }

                } else {
                    ToastUtils.showToast(context, context.getString(R.string.about_comment_tips))
                }
            } else {
                ToastUtils.showToast(context, context.getString(R.string.about_comment_toast))
            }
        } catch (e: Exception) {
            ToastUtils.showToast(context, context.getString(R.string.about_comment_toast))
        }
    }

    private fun openYYBWebview(context: Context) {
        val uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.telrirex.speed&fromcase=40003")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
