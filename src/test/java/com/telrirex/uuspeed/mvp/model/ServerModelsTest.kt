package com.telrirex.uuspeed.mvp.model

import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.presenter.SpeedTestPresenter
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.waitFor
import io.reactivex.Observable
import org.greenrobot.essentials.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** The app's models against the server stand-in, called as their presenters call them. */
@RunWith(RobolectricTestRunner::class)
class ServerModelsTest {

    @get:Rule
    val app = AppRule()

    private val context = RuntimeEnvironment.getApplication()

    /** The one answer of a model's request (ioToMain delivers it on the main looper). */
    private fun <T : Any> Observable<T>.await(): T {
        var value: T? = null
        var error: Throwable? = null
        subscribe({ value = it }, { error = it })
        waitFor { value != null || error != null }
        error?.let { throw it }
        return value!!
    }

    private fun login(mobile: String): String {
        val model = LoginModel()
        // SmsCodePresenter.getSum, then getCodeWithSum with the check code shown, then phoneLogin
        val check = model.sendCode(context, mobile).await()
        assertEquals(1, check.status)
        assertEquals(1, model.smscaptcha(context, mobile, check.code.toString()).await().status)
        val answer = model.loginWithCode(context, app.server.smsCode(mobile)!!, mobile).await()
        assertEquals(1, answer.status)
        assertEquals(mobile, answer.userInfo.mobile)
        return answer.token
    }

    @Test
    fun registerStoresTheSpeedServersOfThisMachine() {
        val calls = mutableListOf<String>()
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SpeedTestContract.View::class.java)) { _, method, _ ->
            calls += method.name
            null
        } as SpeedTestContract.View
        val presenter = SpeedTestPresenter()
        presenter.attachView(view)
        presenter.registerDevice(context, 116.39, 39.91, "", "")
        waitFor { "showConnectReadyView" in calls }

        assertEquals(1, app.server.records("register").size)
        val model = RegisterModel()
        val base = app.server.baseUrl
        assertEquals("127.0.0.1", model.pingUrl)
        for (list in listOf(model.downloadUrls, model.uploadUrls)) {
            // "id&url%%divide%%" per server, as startDownload and initUploadData split them
            val entries = list.split("%%divide%%").filter { it.isNotEmpty() }
            assertTrue(list, entries.isNotEmpty() && entries.all { it.split("&")[1].startsWith(base) })
        }
    }

    @Test
    fun anUploadedResultGetsItsRankAmongStoredResults() {
        val model = RegisterModel()
        fun upload(down: String, up: String) = model.getResultRankData(context, "WIFI", "-50", up, down, "12.0", "1",
            "北京市东城区王府井大街", "1", "2", 116.41, 39.91, ExtraWifiBean(), "", "", "", "北京市", "北京市").await()

        assertEquals(1, upload("90000.0", "30000.0").status)
        val rank = upload("10000.0", "2000.0")
        assertEquals(rank.message, 1, rank.status)
        // read as SpeedTestPresenter.handleRankView reads them
        assertEquals(2L, rank.data.rank.toLong())
        assertEquals(12000L, rank.data.rate.toLong())
        assertEquals(0.0, rank.data.percent.toDouble(), 0.0)
        assertEquals("北京市", app.server.records("result")[1]["city_name"])
    }

    @Test
    fun sentFeedbackIsListedWithItsReply() {
        val model = FeedbackModel()
        val text = "测速结果不准？"
        // FeedbackPresenter.feedback sends the Base64 of the UTF-8 text
        val sent = model.sendFeedback(context, Base64.encodeBytes(text.toByteArray(Charsets.UTF_8))).await()
        assertEquals(1, sent.status)
        assertTrue(app.server.reply(sent.data.toInt(), "已收到"))

        val list = model.getFeedbackList(context, 0, 1).await()
        assertEquals(1, list.status)
        val item = list.data.single()
        assertEquals(text, item.feedback_content)
        assertEquals("1", item.is_reply)
        assertEquals("已收到", item.reply_content)
        assertNotEquals("0", list.last_reply_time)
    }

    @Test
    fun theCodeTheServerSentLogsThePhoneIn() {
        assertTrue(login("13800138000").isNotEmpty())
    }

    @Test
    fun anOrderStaysUnpaid() {
        val mobile = "13900139000"
        val token = login(mobile)
        // VIPPackagePresenter and RewardPresenter: status 1 goes on to WeChat Pay with the prepay id,
        // whose query, after WeChat's answer, tells whether it was paid
        for (model in listOf(VIPPackageModel()::unifiedorder to VIPPackageModel()::orderquery,
                RewardModel()::unifiedorder to RewardModel()::orderquery)) {
            val order = model.first(context, mobile, token, "1").await()
            assertEquals(1, order.status)
            val query = model.second(context, mobile, token, order.prepayid).await()
            assertEquals(0, query.status)
            assertNotEquals("3010", query.error_code)
        }
    }
}
