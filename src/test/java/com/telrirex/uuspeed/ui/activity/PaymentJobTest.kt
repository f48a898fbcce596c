/*
 * Opens the VIP and reward package screens from the About tab of a logged-in MainActivity, checks
 * how many packages the server lists, and takes one order through WeChat Pay to an outcome that
 * leaves the user unpaid. Both tests first tap with WeChat absent to get the install toast, then
 * install it so that the tap creates a server order, and finally hand WXPayEntryActivity a
 * PayResp. The VIP test ends with a success report followed by an order query that answers unpaid;
 * the reward test ends with a user cancel.
 */
package com.telrirex.uuspeed.ui.activity

import android.view.View
import android.widget.ListView
import com.telrirex.speed.wxapi.WXPayEntryActivity
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.JvmGuard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.waitFor
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** VIP packages and rewards from the About tab: listed, ordered through WeChat Pay, never paid. */
@RunWith(RobolectricTestRunner::class)
class PaymentJobTest {

    @get:Rule
    val rule = AppRule()

    @get:Rule
    val guard = JvmGuard()

    private val mobile = "13800000001"
    /**
     * The toast both pay paths show while WeChat is not installed.
     */
    private val noWeChat = "微信客户端没有安装!无法进行支付"

    @Test
    fun vipPackagesAreListedAndAnUnpaidOrderLeavesVipOff() {
        val main = loggedIn(rule.server, mobile)
        main.get().click(R.id.main_about_package)
        val vip = opened<PackageActivity>(main.get()).get()
        // vip_packages is filled once the package request returns; the list adapter then holds the
        // server's three packages.
        waitFor { vip.vip_packages != null }
        assertEquals(3, vip.findViewById<ListView>(R.id.vip_package_list).adapter.count)
        assertEquals("暂未开通", vip.text(R.id.vip_tips))
        vip.click(R.id.pay_btn)
        // The first pay tap, made before installWeChat, stops at the install toast.
        assertEquals(noWeChat, toast())

        installWeChat()
        vip.click(R.id.pay_btn)
        // the server creates the order and the app hands it to WeChat Pay
        waitFor { vip.order != null }
        // WeChat reporting the payment done leads to the order query, which the server answers unpaid
        weChatAnswers<WXPayEntryActivity>(PayResp().apply { errCode = 0 })
        answered()
        // Even with errCode 0 from WeChat, the stored vip_indate must not count as VIP, the tip
        // must not show a remaining period, and the server keeps vip_indate at "0".
        assertFalse(Tools.getInstance().isVIP(users().all.single().vip_indate))
        assertFalse(vip.text(R.id.vip_tips).startsWith("有效期剩余"))
        assertEquals("0", rule.server.user(mobile)!!["vip_indate"])
    }

    @Test
    fun rewardPackagesAreListedAndACancelledPaymentUnlocksNothing() {
        val main = loggedIn(rule.server, mobile)
        main.get().click(R.id.main_about_score)
        val reward = opened<RewardActivity>(main.get()).get()
        waitFor { reward.reward_packages != null }
        assertEquals(4, reward.reward_packages!!.data.size)
        val list = reward.findViewById<ListView>(R.id.reward_package_list)
        // The row is built from the adapter directly; it holds the package_item_1 and
        // package_item_2 tiles tapped below.
        val row = list.adapter.getView(0, null, list)
        row.findViewById<View>(R.id.package_item_1).performClick()
        assertEquals(noWeChat, toast())

        installWeChat()
        row.findViewById<View>(R.id.package_item_2).performClick()
        waitFor { reward.order != null } // the order the server created, handed to WeChat Pay
        // The four lock counters are captured after the order exists and before the cancel; a
        // cancelled payment must leave each of them unchanged and pinglock not at -1.
        val locks = listOf(UUSpeedApplication.pinglock, UUSpeedApplication.gamelock, UUSpeedApplication.videolock, UUSpeedApplication.trafficlock)
        weChatAnswers<WXPayEntryActivity>(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        answered()
        assertEquals(locks, listOf(UUSpeedApplication.pinglock, UUSpeedApplication.gamelock, UUSpeedApplication.videolock, UUSpeedApplication.trafficlock))
        assertNotEquals(-1, UUSpeedApplication.pinglock)
        // The cancel also leaves the local vip_indate at "0".
        assertEquals("0", users().all.single().vip_indate)
    }
}
