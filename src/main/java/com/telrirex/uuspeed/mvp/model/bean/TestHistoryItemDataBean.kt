/*
 * Groups HistoryData entries under one tag and updates running sums and peak values on each add,
 * so averages need no rescan.
 */
package com.telrirex.uuspeed.mvp.model.bean

class TestHistoryItemDataBean() {
    var tag: String = ""
    var datas : ArrayList<HistoryData> = ArrayList()
    var downSum = 0.0
    var upSum = 0.0
    var maxDownScale : Int = 0
    var maxUpScale : Int = 0
    /**
     * Entries must be added through this method, because appending to datas directly leaves the
     * sums and peaks out of step.
     */
    fun add(history: HistoryData) {
        datas.add(history)
        downSum += history.down
        upSum += history.up

        // Peaks are truncated to Int, so a down value of 12.9 stores 12.
        if (history.down > maxDownScale) maxDownScale = history.down.toInt()

        if (history.up > maxUpScale) maxUpScale = history.up.toInt()
    }

    fun size() : Int {
        return datas.size
    }

    fun downAvg() : Double {
        // An empty group reports 0.0 rather than dividing by zero.
        return if (datas.size == 0) 0.0 else  downSum/datas.size
    }
    fun upAvg() : Double {
        return if (datas.size == 0) 0.0 else  upSum/datas.size
    }
}
