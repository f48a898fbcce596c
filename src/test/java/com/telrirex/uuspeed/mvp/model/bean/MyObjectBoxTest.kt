/*
 * Each of the five entity types is written once into the ObjectBox store that UUSpeedApplication
 * opened, read back by the id that put returned, and compared with what was written. The store is
 * closed after each test. roundTrip is the one path every entity takes: it picks the box, puts the
 * entity, checks the id and reads the entity back. A final remove checks that deleting by that id
 * empties the HistoryData box.
 */
package com.telrirex.uuspeed.mvp.model.bean

import com.telrirex.uuspeed.UUSpeedApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyObjectBoxTest {

    /** The store UUSpeedApplication.onCreate builds with MyObjectBox.builder().androidContext(…). */
    private val store = UUSpeedApplication.getObjectBox(RuntimeEnvironment.getApplication())!!

    @After
    fun close() = store.close()

    /**
     * The reified T lets boxFor pick the box from the type at the call site. put assigns the new
     * id into the very entity passed in, and the id lambda reads that field back, so the assertion
     * holds only if the returned id and the entity's own id agree.
     */
    private inline fun <reified T> roundTrip(entity: T, id: (T) -> Long): T {
        val box = store.boxFor(T::class.java)
        val newId = box.put(entity)
        assertEquals(newId, id(entity))
        return box.get(newId)
    }

    @Test
    fun storesAndReadsBackEachEntity() {
        val history = HistoryData(time = 1700000000000L, ping = 12.5, up = 3.25, down = 40.5, longitude = 116.4f,
            latitude = 39.9f, netType = "WIFI", netSignal = 3, rank = 7, score = 88, show_server = null)
        assertEquals(history, roundTrip(history) { it.id })

        val user = UserData(nickname = "测试", mobile = "13800000000", reportUserCount = null, vip_indate = null)
        assertEquals(user, roundTrip(user) { it.id })

        val ping = PingTestHistoryData(time = 5L, url = "127.0.0.1", loss = 1, send = 10, revice = 9, max = 30, avg = 20, min = 10)
        assertEquals(ping, roundTrip(ping) { it.id })

        val traffic = TrafficTestHistoryData(time = 6L, ip = "127.0.0.1", isp = "本地", countTime = 60, totalTraffic = 1.5,
            speed = "2.0", unit = 1)
        // TrafficTestHistoryData is compared field by field rather than with equals: time, ip,
        // isp, countTime, totalTraffic, speed and unit are listed in the same order on both sides,
        // and the id is left out.
        val readTraffic = roundTrip(traffic) { it.id }
        assertEquals(listOf(traffic.time, traffic.ip, traffic.isp, traffic.countTime, traffic.totalTraffic, traffic.speed, traffic.unit),
            listOf(readTraffic.time, readTraffic.ip, readTraffic.isp, readTraffic.countTime, readTraffic.totalTraffic, readTraffic.speed, readTraffic.unit))

        val person = Person(firstName = "A", lastName = "B")
        assertEquals(person, roundTrip(person) { it.id })

        // The count of 0 after removing the row put above holds only if this test's HistoryData
        // was the sole row in that box.
        store.boxFor(HistoryData::class.java).remove(history.id)
        assertEquals(0, store.boxFor(HistoryData::class.java).count())
    }
}
