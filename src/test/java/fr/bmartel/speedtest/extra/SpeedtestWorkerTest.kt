package fr.bmartel.speedtest.extra

import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.utils.SpeedTestService
import com.telrirex.uuspeed.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class SpeedtestWorkerTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun uploadsToTheServerAndReportsTheSpeedItMeasured() {
        val line = 1024L * 1024 // bytes per second
        app.server.setLineRates(line, line)
        val shown = Collections.synchronizedList(mutableListOf<Pair<String, Any?>>())
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SpeedTestContract.View::class.java)) { _, method, args ->
            shown += method.name to args?.get(0)
            null
        } as SpeedTestContract.View
        // the fragment listens to SpeedTestService; SpeedTestPresenter.initUploadData and startUpload
        // (no v2 upload) hand the upload URLs to Utils and the worker
        SpeedTestService.getInstance().setListener(view)
        try {
            Utils.init(arrayOf("${app.server.baseUrl}speed/uptext.php", null))
            val worker = SpeedtestWorker()
            worker.init(Utils.targetUrls)
            worker.start()
            worker.join(40000)
        } finally {
            SpeedTestService.getInstance().clearListener()
        }

        // each second's reading after the first (taken as the uncounted start ends) and the final
        // value are the line's rate, as the dashboard shows speeds (bits per second / 1024)
        val kbits = line * 8 / 1024f
        val live = shown.filter { it.first == "showDashBoard" }.map { it.second as Float }
        assertTrue(shown.toString(), live.size >= 3)
        assertEquals("showTestingUpload" to 10, shown.last())
        for (value in live.drop(1) + shown.last { it.first == "showUploadValue" }.second as Float) {
            assertTrue(shown.toString(), value > kbits * 0.6f && value < kbits * 1.15f)
        }
    }

    @Test
    fun everyUploadTargetSwitchesToTheFirstServerThatAnswersItsPings() {
        val good = "${app.server.baseUrl}speed/uptext.php"
        // nothing listens on port 1: an upload stream sent there would abort the whole upload
        Utils.init(arrayOf(good, "http://127.0.0.1:1/speed/uptext.php"))
        waitFor { Utils.targetUrls.all { it == good } }
    }
}
