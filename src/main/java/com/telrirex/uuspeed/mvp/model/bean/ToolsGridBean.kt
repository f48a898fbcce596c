/*
 * Pairs a grid tile title with a resource id, and defines the fixed Chinese title strings used as
 * tool labels.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class ToolsGridBean(val title: String, val resId: Int) {

    companion object {
        /**
         * These constants are plain display text, so any code that matches a tile by title must
         * use exactly these strings.
         */
        const val TOOLS_ITEM_PING_TEST = "Ping测试"
        const val TOOLS_ITEM_DIAGNOSE_TEST = "网络诊断"
        const val TOOLS_ITEM_WIFI_DIAGNOSE_TEST = "Wi-Fi安全体检"
        const val TOOLS_ITEM_SIGNAL_TEST = "Wi-Fi信号测试"
        const val TOOLS_ITEM_FLOW_COUNT = "流量统计"
        const val TOOLS_ITEM_RANK = "网速排行"
        const val TOOLS_ITEM_DEVICES = "设备详情"
        const val TOOLS_ITEM_NEARBY = "附近网速"
        const val TOOLS_ITEM_traffic = "流量消耗"
        const val TOOLS_ITEM_NULL = ""
    }
}
