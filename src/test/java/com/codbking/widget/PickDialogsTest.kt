/*
 * Robolectric tests that show the sex, city and date picker dialogs on a bare Activity, move their
 * wheels by setting currentItem directly, and press the sure button. They check what reaches the
 * change listener, the message view and the sure listener. The city tests share cityDialog, which
 * records both sure callbacks in one list in the order they arrive.
 */
package com.codbking.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.codbking.widget.bean.DateType
import com.codbking.widget.bean.SexType
import com.codbking.widget.view.WheelView
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.utils.Tools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The pickers of the profile screen, set up as UserDetailActivity sets them, hand on what is picked. */
@RunWith(RobolectricTestRunner::class)
class PickDialogsTest {

    @get:Rule
    val app = AppRule()

    /**
     * setup() takes the activity through create, start and resume, so the dialogs can be shown on
     * it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun Dialog.wheel(id: Int): WheelView = findViewById(id)

    /**
     * Clicking sure must also dismiss the dialog.
     */
    private fun Dialog.sure() {
        findViewById<View>(R.id.sure).performClick()
        assertFalse(isShowing)
    }

    private fun cityDialog(start: String, picked: MutableList<Any?>) = CityPickDialog(activity).apply {
        setTitle(R.string.user_detail_choose_location)
        setStartLocation(start)
        setOnChangeLisener(null)
        setOnSureLisener(object : OnCityPickSureLisener {
            override fun onSureItems(items: MutableList<String>?) {
                // Because items is nullable, += takes the element overload and adds the whole list
                // as one entry, which is why the expected lists nest the parts.
                picked += items
            }

            override fun onSure(sexType: String?) {
                picked += sexType
            }
        })
        show()
    }

    @Test
    fun sexPickerHandsOnTheChosenSex() {
        var picked: SexType? = null
        var turned: SexType? = null
        val dialog = SexPickDialog(activity)
        dialog.setTitle(R.string.user_detail_choose_sex)
        dialog.setStartSex(SexType.TYPE_MAN)
        dialog.setOnChangeLisener(object : OnSexPickChangeLisener {
            override fun onChanged(result: SexType?) {
                turned = result
            }
        })
        dialog.setOnSureLisener(object : OnSexPickSureLisener {
            override fun onSure(type: SexType?) {
                picked = type
            }
        })
        dialog.show()
        // Item 1 of the sex wheel is expected to be TYPE_WOMAN.
        dialog.wheel(R.id.sex).currentItem = 1
        // the turned wheel is told on and shown before it is confirmed
        assertEquals(SexType.TYPE_WOMAN, turned)
        assertEquals("女", dialog.findViewById<TextView>(R.id.message).text.toString())
        dialog.sure()
        assertEquals(SexType.TYPE_WOMAN, picked)
    }

    @Test
    fun cityPickerHandsOnTheChosenPlace() {
        val picked = mutableListOf<Any?>()
        val dialog = cityDialog("江苏省南京市玄武区", picked)
        var turned: String? = null
        dialog.setOnChangeLisener(object : OnCityPickChangeLisener {
            override fun onChanged(result: String?) {
                turned = result
            }
        })
        // another province brings its own cities and districts
        dialog.wheel(R.id.province).currentItem = 4
        dialog.wheel(R.id.city).currentItem = 1
        dialog.wheel(R.id.district).currentItem = 2
        // The change listener gets the three wheel texts joined together.
        assertEquals("广东省深圳市南山区", turned)
        dialog.sure()
        // onSure with the joined name arrives before onSureItems with its parts.
        assertEquals(listOf("广东省深圳市南山区", listOf("广东省", "深圳市", "南山区")), picked)
    }

    @Test
    fun cityPickerStartsAtTheShownPlace() {
        val picked = mutableListOf<Any?>()
        // 市辖区 stays off the district wheel; a city named as its province is not repeated
        cityDialog("四川省成都市青羊区", picked).sure()
        cityDialog("北京市朝阳区", picked).sure()
        // For a place with no separate province, the parts list repeats the name as the city
        // although the joined name holds it once.
        assertEquals(listOf("四川省成都市青羊区", listOf("四川省", "成都市", "青羊区"),
            "北京市朝阳区", listOf("北京市", "北京市", "朝阳区")), picked)
    }

    @Test
    fun datePickerHandsOnTheChosenDay() {
        var picked: Date? = null
        val dialog = DatePickDialog(activity)
        dialog.setYearLimt(100)
        dialog.setYearFuture(true)
        dialog.setTitle(R.string.user_detail_choose_time)
        dialog.setType(DateType.TYPE_YMD)
        dialog.setMessageFormat("yyyy-MM-dd")
        // timeStringToDate returns a nullable Date, hence the !!.
        dialog.setStartDate(Tools.getInstance().timeStringToDate("1990-01-31", "yyyy-MM-dd")!!)
        dialog.setOnChangeLisener(null)
        dialog.setOnSureLisener(object : OnSureLisener {
            override fun onSure(date: Date) {
                picked = date
            }
        })
        dialog.show()
        val year = dialog.wheel(R.id.year)
        // Two items on from 1990 is expected to be 1992, a leap year.
        year.currentItem = year.currentItem + 2
        // February of a leap year: the 31st becomes the 29th
        dialog.wheel(R.id.month).currentItem = 1
        dialog.sure()
        assertEquals("1992-02-29", Tools.getInstance().formatYearTime(picked!!.time))
    }
}
