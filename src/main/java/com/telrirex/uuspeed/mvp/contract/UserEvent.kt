package com.telrirex.uuspeed.mvp.contract

/**
 * Ids are grouped by screen, not in numeric order, so check every constant here before choosing a
 * new one.
 */
object UserEvent {

    // Main
    const val MAIN_SPEED_TEST = 10001
    const val MAIN_TOOLS = 10002
    const val MAIN_NEARBY = 10003
    const val MAIN_ABOUT = 10004

    // 展开页
    const val SPEED_START_TEST = 10005 // 点击测速的次数
    const val SPEED_RETEST = 10006 // 查看折线图测速的次数
    const val SPEED_DIAGNOSE = 10007 // 网络信号拥堵现象
    const val SPEED_MORE_DETAIL = 10008 // 查看更多折线图表
    const val DETAIL_USER_RANK = 10009 // 排行榜页面点击的次数
    const val DETAIL_USER_JUDGE = 10010 // 评论榜页面点击的次数
    const val DETAIL_USER_SHARE = 10011 // 在展开页面点击分享的次数

    // 工具
    const val TOOLS_PING = 10012 // 使用PING工具的次数
    const val TOOLS_WIFI = 10013 // 使用WIFI信号强度工具的次数
    const val TOOLS_FLOW = 10014 // 使用流量管理工具的次数
    const val TOOLS_RANK = 10015 // 使用运营商测速排行榜工具的次数
    const val TOOLS_HISTORY = 10016 // 使用历史记录工具的次数
    const val PING_START_TEST = 10017 // PING的次数
    const val SIGNAL_START_TEST = 10018 // WIFI信号强度测试的次数
    /**
     * These three were added later in the sequence than the PING and WIFI ids, so their values are
     * out of order with their neighbours.
     */
    const val TOOLS_TRAFFIC = 10075 //流量监控
    const val TOOLS_GAME = 10073 //游戏网速
    const val TOOLS_VIDEO = 10074 //视频网速

    // 附近
    const val NEARBY_ROCKET = 10019 // 上报数据的次数
    const val NEARBY_DISTANCE = 10020 // 使用测距工具的次数
    const val NEARBY_NETTYPE = 10021 // 使用看信号功能的次数
    const val NEARBY_RANK = 10022 // 排行榜的次数


    // 关于
    const val ABOUT_SUPPORT = 10077 //支持一下
    const val ABOUT_FEEDBACK = 10026 // 在关于页面问题反馈
    const val ABOUT_JUDGE = 10027 // 在关于页面的评分次数
    const val ABOUT_THEME = 10028 // 在关于界面切换颜色主题次数
    const val ABOUT_SHARE = 10029 // 在关于界面点击分享次数
    const val ABOUT_TIPS = 10023 // 点击查看详情的次数
    const val ABOUT_ACTIVITY = 10024 // 在UU测页面活动页被点击次数
    const val ABOUT_MIGU = 10025 // 在UU测页面看视频赚流量的点击次数
    const val ABOUT_UNIT = 10039 // 在测速单位页面点击次数
    const val ABOUT_DECALR_THANKS = 10041 // 免除声明的感谢连接的点击次数
    const val ABOUT_DECLARE = 10040 // 免除声明被点击的次数
    const val ABOUT_TEST_COUNT = 10071 // 测速次数统计
    const val ABOUT_JION_WECHAT = 10076 // 联系我们（大家来社区）
    const val ABOUT_TELRIREX_URL = 10075 // 关于-访问官网


    /**
     * Unit and theme ids are grouped with the About page because both are switched there.
     */
    const val APP_UNIT_MBS = 10059 // MB/s
    const val APP_UNIT_MBPS = 10060 // mbps
    const val APP_UNIT_KBS = 10061 // kb/s
    const val THEME_SKY = 10062 // 晴空外出
    const val THEME_SHADOW = 10063 // 狂野印痕
    const val THEME_ATHENS = 10064 // 奥兰多
    const val THEME_DARK = 10070 // 暗黑模式

    const val DIGANOSE_START = 10051 // 开始诊断的次数
    const val WIFI_DIGANOSE_START = 10053 // 开始WIFI开始诊断的次数
    const val USER_LOGIN = 10054 // 用户登陆的次数

    // 历史记录
    const val HISTORY_EXPORT = 10083 // 导出

    const val HISTORY_DATE_SORT = 10035 // 根据日期排序被点击的次数
    const val HISTORY_NET_SORT = 10036 // 根据网络排序被点击的次数
    const val HISTORY_UPLOAD_SORT = 10037 // 根据上传排序被点击的次数
    const val HISTORY_DOWNLOAD_SORT = 10038 // 根据下载排序被点击的次数

    const val TOOLS_DIGANOSE = 10050 // 诊断工具
    const val TOOLS_WIFI_DIGANOSE = 10052 // WIFI 工具的诊断的次数
    const val TOOLS_PING_EDIT = 10068 // ping 编辑列表
    const val TOOLS_PING_HISTORY = 10080 // ping 历史记录


    // 广告
    const val ADS_SCREEN = 10030// 开屏广告展示
    const val ADS_ICON = 10031 // ICON广告展示
    const val ADS_BANNER = 10032// BANNER广告展示

    const val APP_WAKE = 10033// Activity再次被唤起的次数

    const val HISTORY_DETAIL = 10034

    /**
     * 83 matches the largest id here, HISTORY_EXPORT = 10083, counted from 10000.
     */
    const val ACTION_SIZE = 83
}
