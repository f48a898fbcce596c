package com.telrirex.uuspeed.utils

import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.ApiResultBean
import com.telrirex.uuspeed.mvp.model.bean.CommentBean
import com.telrirex.uuspeed.mvp.model.bean.FeedbackListBean
import com.telrirex.uuspeed.mvp.model.bean.FeedbackResult
import com.telrirex.uuspeed.mvp.model.bean.FootmarkBean
import com.telrirex.uuspeed.mvp.model.bean.IPBean
import com.telrirex.uuspeed.mvp.model.bean.LoginResultBean
import com.telrirex.uuspeed.mvp.model.bean.MedalListBean
import com.telrirex.uuspeed.mvp.model.bean.NearPointData
import com.telrirex.uuspeed.mvp.model.bean.NewReplyData
import com.telrirex.uuspeed.mvp.model.bean.NewTopRankBean
import com.telrirex.uuspeed.mvp.model.bean.OrderQueryBean
import com.telrirex.uuspeed.mvp.model.bean.RankResultBean
import com.telrirex.uuspeed.mvp.model.bean.RewardPackageBean
import com.telrirex.uuspeed.mvp.model.bean.RewardQueryListBean
import com.telrirex.uuspeed.mvp.model.bean.SendCodeBean
import com.telrirex.uuspeed.mvp.model.bean.ServerConfigBean
import com.telrirex.uuspeed.mvp.model.bean.SmsResultBean
import com.telrirex.uuspeed.mvp.model.bean.UnifiedOrderBean
import com.telrirex.uuspeed.mvp.model.bean.UpdateBean
import com.telrirex.uuspeed.mvp.model.bean.UploadIconBean
import com.telrirex.uuspeed.mvp.model.bean.VIPPackageBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit turns each method here into an HTTP POST. The path is appended to the base URL of the
 * Retrofit instance that creates this interface. A path starting with "/", such as
 * "/home/rewardquerylist_rsa", is the exception: it resolves from the host root and drops any path
 * segment of the base URL.
 */
interface ApiService {
    /**
     * 注册设备
     * app_from -  string  应用程序来源标示
     * app_type - string 应用类型，标示哪款app的统称
     * cell - string 小区ID号
     * lang - string zh
     * last_update - string 最后更新时间
     * data_type - String json或者serialize
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * device_lat - string 系统定位纬度信息，空或者0为未开启、拒绝授权或者无法获取到位置
     * device_lng - string 系统定位经度信息，空或者0为未开启、拒绝授权或者无法获取到位置
     * device_network - string 设备网络信息，目前为wifi、2G、3G、4G以及None
     * device_signal_value - string 设备信号强度值，当为4G时候为rsrp的值
     * device_type - string 设备型号（Android根据brand+product获取具体型号，如Samsung+SM-G9300为三星s8）
     * device_version - string 系统版本，如7.1，8.0.0
     * lac - string 小区码
     * soft_version - string 软件版本号，标示为第几个版本
     * sign - string 验证密钥
     *
     * @return android注册返回的数据
     */
    @FormUrlEncoded
    @POST("register/v2")
    fun registerDevice(
        @Field("app_from") app_from: String,
        @Field("app_type") app_type: String,
        @Field("cell") cell: String,
        @Field("data_type") data_type: String,
        @Field("device_brand") device_brand: String,
        @Field("device_imei") device_imei: String,
        @Field("device_lat") device_lat: String,
        @Field("device_lng") device_lng: String,
        @Field("device_network") device_network: String,
        @Field("device_os_type") device_os_type: String,
        @Field("device_signal_value") device_signal_value: String,
        @Field("device_type") device_type: String,
        @Field("device_version") device_version: String,
        @Field("lac") lac: String,
        @Field("lang") lang: String,
        @Field("last_update") last_update: String,
        @Field("soft_version") soft_version: String,
        @Field("sign") sign: String
    ): Observable<ServerConfigBean>


    /**
     * 注册设备
     * app_from -  string  应用程序来源标示
     * app_type - string 应用类型，标示哪款app的统称
     * cell - string 小区ID号
     * lang - string zh
     * last_update - string 最后更新时间
     * data_type - String json或者serialize
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * device_lat - string 系统定位纬度信息，空或者0为未开启、拒绝授权或者无法获取到位置
     * device_lng - string 系统定位经度信息，空或者0为未开启、拒绝授权或者无法获取到位置
     * device_network - string 设备网络信息，目前为wifi、2G、3G、4G以及None
     * device_signal_value - string 设备信号强度值，当为4G时候为rsrp的值
     * device_type - string 设备型号（Android根据brand+product获取具体型号，如Samsung+SM-G9300为三星s8）
     * device_version - string 系统版本，如7.1，8.0.0
     * lac - string 小区码
     * soft_version - string 软件版本号，标示为第几个版本
     * sign - string 验证密钥
     *
     * @return android注册返回的数据
     */
    @FormUrlEncoded
    @POST("register/v2_rsa")
    fun registerDevice(
        @Field("rsa_data") rsaData: String
    ): Observable<ServerConfigBean>


    /**
     * 测试结果排行
     * app_type -  string  应用类型，标示
     * download_value - string 下载速度 0 为未知
     * device_network - string 网络类型，目前为 wifi、2G、3G、4G
     * test_address - string 检测点地址
     * device_signal_value - string 信号强度
     * wifi_channel - string wifi频率
     * wifi_ssid - string 当前wifi名称
     * wifi_type - string wifi调制类型
     * hgw_ping_ip - string 网关ip
     * ping_value - string 延时
     * upload_value - string 上传速度
     * wifi_link_speed - string wifi连接速度
     * hgw_ping_value - string 网关延时
     * device_lng - string 经度
     * lac - string 建站码
     * lang - string 标示语言
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * data_type - string/serialize json数据或者序列化数据
     * wifi_dns_ip - string wifi dns地址
     * server_status - string 服务器状态
     * cell - string 基站
     * soft_version - string 版本号
     * sign - string 验证密钥
     *
     * @return 测试结果排行的数据
     */
    @FormUrlEncoded
    @POST("upload_result/v2")
    fun resultRank(
        @Field("app_type") app_type: String,
        @Field("cell") cell: String,
        @Field("city_name") city_name: String,
        @Field("data_type") data_type: String,
        @Field("device_imei") device_imei: String,
        @Field("device_lat") device_lat: String,
        @Field("device_lng") device_lng: String,
        @Field("device_network") device_network: String,
        @Field("device_signal_value") device_signal_value: String,
        @Field("download_value") download_value: String,
        @Field("hgw_ping_ip") hgw_ping_ip: String,
        @Field("hgw_ping_value") hgw_ping_value: String,
        @Field("ident") ident: String,
        @Field("lac") lac: String,
        @Field("lang") lang: String,
        @Field("ping_value") pingValue: String,
        @Field("red_packet") red_packet: String,
        @Field("region_name") region_name: String,
        @Field("server_status") server_status: String,
        @Field("soft_version") soft_version: String,
        @Field("sign") sign: String,
        @Field("test_address") test_address: String,
        @Field("token") token: String,
        @Field("upload_value") upload_value: String,
        @Field("wifi_channel") wifi_channel: String,
        @Field("wifi_dns_ip") wifi_dns_ip: String,
        @Field("wifi_nearby_ssid") wifi_nearby_ssid: String,
        @Field("wifi_link_speed") wifi_link_speed: String,
        @Field("wifi_ssid") wifi_ssid: String,
        @Field("wifi_type") wifi_type: String
    ): Observable<RankResultBean>

    /**
     * 测试结果排行
     * app_type -  string  应用类型，标示
     * download_value - string 下载速度 0 为未知
     * device_network - string 网络类型，目前为 wifi、2G、3G、4G
     * test_address - string 检测点地址
     * device_signal_value - string 信号强度
     * wifi_channel - string wifi频率
     * wifi_ssid - string 当前wifi名称
     * wifi_type - string wifi调制类型
     * hgw_ping_ip - string 网关ip
     * ping_value - string 延时
     * upload_value - string 上传速度
     * wifi_link_speed - string wifi连接速度
     * hgw_ping_value - string 网关延时
     * device_lng - string 经度
     * lac - string 建站码
     * lang - string 标示语言
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * data_type - string/serialize json数据或者序列化数据
     * wifi_dns_ip - string wifi dns地址
     * server_status - string 服务器状态
     * cell - string 基站
     * soft_version - string 版本号
     * sign - string 验证密钥
     *
     * @return 测试结果排行的数据
     */
    @FormUrlEncoded
    @POST("upload_result/v2_rsa")
    fun resultRank(
        @Field("rsa_data") rsaData: String
    ): Observable<RankResultBean>

    /**
     * 附近测速点
     * app_type -  string  应用类型，标示
     * distance - string 距离
     * device_lng - string 经度
     * lang - string 标示语言
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * data_type - string/serialize json数据或者序列化数据
     * network - string 网络类型，目前为 wifi、2G、3G、4G
     * device_lat - string 纬度
     * soft_version - string 版本号
     * sign - string 验证密钥
     *
     * @return android附近检测点的数据
     */
    @FormUrlEncoded
    @POST("near")
    fun getNearPointData(
        @Field("app_type") app_type: String,
        @Field("data_type") data_type: String,
        @Field("device_imei") device_imei: String,
        @Field("device_lat") device_lat: String,
        @Field("device_lng") device_lng: String,
        @Field("distance") distance: String,
        @Field("lang") lang: String,
        @Field("network") network: String,
        @Field("soft_version") soft_version: String,
        @Field("sign") sign: String
    ): Observable<NearPointData>

    /**
     * 附近测速点
     * app_type -  string  应用类型，标示
     * distance - string 距离
     * device_lng - string 经度
     * lang - string 标示语言
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * data_type - string/serialize json数据或者序列化数据
     * network - string 网络类型，目前为 wifi、2G、3G、4G
     * device_lat - string 纬度
     * soft_version - string 版本号
     * sign - string 验证密钥
     *
     * @return android附近检测点的数据
     */
    @FormUrlEncoded
    @POST("near/index_rsa")
    fun getNearPointData(
        @Field("rsa_data") rsa_data: String
    ): Observable<NearPointData>

    /**
     * 获取广告配置
     */
    @FormUrlEncoded
    @POST("ads/index")
    fun getAdsData(
        @Field("ad_type") ad_type: Int,
        @Field("app_type") app_type: String,
        @Field("data_type") data_type: String,
        @Field("sign") sign: String
    ): Observable<AdsConfigBean>

    /**
     * 获取广告配置
     */
    @FormUrlEncoded
    @POST("ads/index_rsa")
    fun getAdsData(
        @Field("rsa_data") rsa_data: String
    ): Observable<AdsConfigBean>

    /**
     * 测试排行
     * app_type -  string  应用类型，标示
     * data_type - string/serialize json数据或者序列化数据
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * device_lat - string 纬度
     * device_lng - string 经度
     * lang - string 标示语言
     * soft_version - string 版本号
     * sign - string 验证密钥
     *
     * @return android排行的数据
     */
    @FormUrlEncoded
    @POST("top")
    fun getTopTestBean(
        @Field("app_type") app_type: String,
        @Field("ctype") ctype: String,
        @Field("data_type") data_type: String,
        @Field("device_imei") device_imei: String,
        @Field("device_lat") device_lat: String,
        @Field("device_lng") device_lng: String,
        @Field("lang") lang: String,
        @Field("soft_version") soft_version: String,
        @Field("sign") sign: String
    ): Observable<ApiResultBean>

    /**
     * @Description: 排行榜的data
     * app_type -  string  应用类型，标示
     * data_type - string/serialize json数据或者序列化数据
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * lang - string 标示语言
     * soft_version - string 版本号
     * sign - string 验证密钥
     */
    @FormUrlEncoded
    @POST("top/network")
    fun getNewTopTestBean(
        @Field("app_type") app_type: String,
        @Field("data_type") data_type: String,
        @Field("device_imei") device_imei: String,
        @Field("lang") lang: String,
        @Field("soft_version") soft_version: String,
        @Field("sign") sign: String
    ): Observable<NewTopRankBean>

    /**
     * @Description: 排行榜的data   rsa加密
     */
    @FormUrlEncoded
    @POST("top/network_rsa")
    fun getNewTopTestBean(
        @Field("rsa_data") rsa_data: String
    ): Observable<NewTopRankBean>

    /**
     * @Description: 用户中心
     */
    @POST("my/footmark")
    fun footmark(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<FootmarkBean>

    /**
     * @Description: 用户中心   rsa加密
     */
    @FormUrlEncoded
    @POST("my/footmark_rsa")
    fun footmark(
        @Field("rsa_data") rsa_data: String
    ): Observable<FootmarkBean>

    /**
     * @Description: 发送验证码
     * mobile - 移动端用户的手机号
     */
    @POST("user/send_code")
    fun sendCode(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("mobile") mobile: String,
        @Query("sign") sign: String
    ): Observable<SendCodeBean>

    /**
     * @Description: 发送验证码   rsa加密
     */
    @POST("user/send_code_rsa")
    fun sendCode(
        @Query("rsa_data") rsa_data: String
    ): Observable<SendCodeBean>

    /**
     * @Description: 短信验证
     */
    @POST("user/smscaptcha")
    fun smscaptcha(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("mobile") mobile: String,
        @Query("code") code: String,
        @Query("sign") sign: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 短信验证   rsa加密
     */
    @POST("user/smscaptcha_rsa")
    fun smscaptcha(
        @Query("rsa_data") rsa_data: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 手机发送一键登录按钮逻辑
     */
    @POST("user/smscaptcha")
    fun smscaptchaWithoutCode(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("mobile") mobile: String,
        @Query("sign") sign: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 手机发送一键登录按钮逻辑   rsa加密
     */
    @POST("user/smscaptcha_rsa")
    fun smscaptchaWithoutCode(
        @Query("rsa_data") rsa_data: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 用户登录 验证码登录
     */
    @POST("user/login")
    fun loginWithCode(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("mobile") mobile: String,
        @Query("code") code: String,
        @Query("sign") sign: String
    ): Observable<LoginResultBean>

    /**
     * @Description: 用户登录 验证码登录   rsa加密
     */
    @POST("user/login_rsa")
    fun loginWithCode(
        @Query("rsa_data") rsa_data: String
    ): Observable<LoginResultBean>

    /**
     * @Description: 用户登录 三方登录
     */
    @POST("user/login")
    fun loginThird(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("open_code") open_code: String,
        @Query("sign") sign: String
    ): Observable<LoginResultBean>

    /**
     * @Description: 用户登录 三方登录   rsa加密
     */
    @POST("user/login_rsa")
    fun loginThird(
        @Query("rsa_data") rsa_data: String
    ): Observable<LoginResultBean>

    /**
     * @Description: 退出登录
     */
    @POST("home/logout")
    fun logout(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 退出登录   rsa加密
     */
    @POST("home/logout_rsa")
    fun logout(
        @Query("rsa_data") rsa_data: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 绑定手机号
     */
    @POST("home/bind_account")
    fun bind_phone_account(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") ident: String,
        @Query("token") token: String,
        @Query("type") type: String,
        @Query("mobile") mobile: String,
        @Query("code") code: String,
        @Query("sign") sign: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 绑定手机号   rsa加密
     */
    @POST("home/bind_account_rsa")
    fun bind_phone_account(
        @Query("rsa_data") rsa_data: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 绑定微信号
     */
    @POST("home/bind_account")
    fun bind_wechat_account(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") ident: String,
        @Query("token") token: String,
        @Query("type") type: String,
        @Query("open_code") open_code: String,
        @Query("sign") sign: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 绑定微信号   rsa加密
     */
    @POST("home/bind_account_rsa")
    fun bind_wechat_account(
        @Query("rsa_data") rsa_data: String
    ): Observable<SmsResultBean>

    /**
     * @Description: 提交评论
     * device_network - string 网络类型，目前为 wifi、2G、3G、4G
     * ping_value - string 延时
     * upload_value - string 上传速度
     * star - string 评级
     * test_address - string 用户所在的场景地址
     * download_value - string 下载速度
     * device_type - string 设备型号（Android根据brand+product获取具体型号，如Samsung+SM-G9300为三星s8）
     * mobile - string 要提交评论的手机号
     * signal_value - string rsrp的值
     * device_imei - string 设备唯一标示，android为imei号，ios则为idfa
     * sign - string 验证密钥
     *
     * @return android提交评论的数据
     */
    @POST("comment/index")
    fun comment(
        @Query("device_imei") device_imei: String,
        @Query("device_network") device_network: String,
        @Query("device_type") device_type: String,
        @Query("download_value") download_value: String,
        @Query("mobile") mobile: String,
        @Query("ping_value") ping_value: String,
        @Query("signal_value") signal_value: String,
        @Query("star") star: String,
        @Query("test_address") test_address: String,
        @Query("upload_value") upload_value: String,
        @Query("sign") sign: String
    ): Observable<CommentBean>

    /**
     * @Description: 提交评论
     */
    @POST("comment/index_rsa")
    fun comment(
        @Query("rsa_data") rsaData: String //rsa加密数据
    ): Observable<CommentBean>

    /**
     * feedback 反馈
     */
    @FormUrlEncoded
    @POST("feedback")
    fun feedback(
        @Field("app_type") app_type: String,
        @Field("data_type") data_type: String,
        @Field("device_brand") device_brand: String,
        @Field("device_imei") device_imei: String,
        @Field("device_type") device_type: String,
        @Field("feedback_content") feedback_content: String,
        @Field("lang") lang: String,
        @Field("soft_version") soft_version: String,
        @Field("sign") sign: String
    ): Observable<FeedbackResult?>?

    /**
     * feedback 反馈
     */
    @FormUrlEncoded
    @POST("feedback/index_rsa")
    fun feedback(
        @Field("rsa_data") rsaData: String //rsa加密数据
    ): Observable<FeedbackResult>


    /**
     * 上传头像
     */
    @POST("home/upload_avatar")
    fun upload_avatar(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("token") token: String,
        @Query("sign") sign: String,
        @Body avatar: RequestBody
    ): Observable<UploadIconBean>

    /**
     * 上传头像   rsa加密
     */
    @POST("home/upload_avatar_rsa")
    fun upload_avatar(
        @Query("rsa_data") rsa_data: String,
        @Body avatar: RequestBody
    ): Observable<UploadIconBean>

    /**
     * Every profile key (avatar, nickname, sex, birthday, area_id, region_id, city_id,
     * district_id) is a non-null String, so all of them go out on each call even when only one of
     * them changed. An empty value is sent as the bare key, for example "nickname=". All of these
     * travel in the URL query string together with ident, token and sign.
     */
    @POST("home/update_user")
    fun update_user(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") ident: String,
        @Query("token") token: String,
        @Query("avatar") avatar: String,
        @Query("nickname") nickname: String,
        @Query("sex") sex: String,
        @Query("birthday") birthday: String,
        @Query("area_id") area_id: String,
        @Query("region_id") region_id: String,
        @Query("city_id") city_id: String,
        @Query("district_id") district_id: String,
        @Query("sign") sign: String
    ): Observable<SmsResultBean>

    /**
     * This is the encrypted counterpart of update_user, posted to "home/update_user_rsa". Only
     * rsa_data is sent, so the profile values have to be inside it. Because rsa_data is a query
     * parameter, the whole ciphertext sits in the URL.
     */
    @POST("home/update_user_rsa")
    fun update_user(
        @Query("rsa_data") rsa_data: String
    ): Observable<SmsResultBean>

    /**
     * The Kotlin parameter mobile is sent under the key "ident", as in footmark and logout. ident,
     * token and sign are passed as query parameters, not in a body.
     */
    @POST("home/del_user")
    fun del_user(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<SmsResultBean>

    /**
     * This is the encrypted counterpart of del_user, posted to "home/del_user_rsa". Only rsa_data
     * is sent, so any other value this request needs has to be carried inside it.
     */
    @POST("home/del_user_rsa")
    fun del_user(
        @Query("rsa_data") rsa_data: String
    ): Observable<SmsResultBean>

    /**
     * 检查更新
     *  data_type 数据类型 json 或者 serialize
     *  device_imei 设备唯一标识
     *  app_type 应用类型
     *  soft_version 软件版本号
     *  sign 验证密钥
     */
    @POST("check_update")
    @FormUrlEncoded
    fun checkUpdate(
        @Field("app_type") app_type: String,
        @Field("data_type") data_type: String,
        @Field("device_imei") device_imei: String,
        @Field("soft_version") soft_version: String,
        @Field("sign") sign: String
    ): Observable<UpdateBean>

    /**
     * 检查更新
     *  data_type 数据类型 json 或者 serialize
     *  device_imei 设备唯一标识
     *  app_type 应用类型
     *  soft_version 软件版本号
     *  sign 验证密钥
     */
    @POST("check_update/index_rsa")
    @FormUrlEncoded
    fun checkUpdate(
        @Field("rsa_data") rsaData: String
    ): Observable<UpdateBean>


    /**
     * 上报报错信息
     * app_type 应用类型
     * device_imei android为imei号,ios则为idfa
     * device_network 网络类型 wifi、2G、3G、4G
     * device_signal_value 信号强度，如果是4G, 就是rsrp的值
     * ping_value 延时
     * download_value 下载速度
     * upload_value 上传速度
     * remark 报错类型
     * sign 验证密钥
     */
    @POST("error")
    fun error(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("device_network") device_network: String,
        @Query("device_signal_value") device_signal_value: String,
        @Query("ping_value") ping_value: String,
        @Query("download_value") download_value: String,
        @Query("upload_value") upload_value: String,
        @Query("remark") remark: String,
        @Query("sign") sign: String
    ): Observable<SmsResultBean>

    /**
     * 上报报错信息rsa加密
     * rsa_data rsa加密数据
     */
    @POST("error/index_rsa")
    fun error(
        @Query("rsa_data") rsa_data: String
    ): Observable<SmsResultBean>


    /**
     * 获取IP信息
     */
    @POST("api/index")
    fun iprequest(
        @Query("device_imei") device_imei: String,
        @Query("sign") sign: String
    ): Observable<IPBean>

    /**
     * 获取IP信息   rsa加密
     */
    @POST("api/index_rsa")
    fun iprequest(
        @Query("rsa_data") rsa_data: String
    ): Observable<IPBean>

    /**
     * 上报用户事件
     */
    @POST("event_all")
    fun sendUserEvents(
        @Query("app_type") app_type: String,
        @Query("data_type") data_type: String,
        @Query("device_imei") device_imei: String,
        @Query("soft_version") soft_version: String,
        @Query("sign") sign: String,
        @Body user_events: RequestBody
    ): Observable<FeedbackResult?>?

    /**
     * 上报用户事件   rsa加密
     */
    @POST("event_all/index_rsa")
    fun sendUserEvents(
        @Query("rsa_data") rsa_data: String,
        @Body user_events: RequestBody
    ): Observable<FeedbackResult>

    /**
     * vip套餐包
     */
    @POST("home/package")
    fun vippackage(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<VIPPackageBean>

    /**
     * vip套餐包
     */
    @POST("home/package_rsa")
    fun vippackage(
        @Query("rsa_data") rsa_data: String
    ): Observable<VIPPackageBean>


    /**
     * 奖励套餐包
     */
    @POST("home/reward")
    fun reward(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<RewardPackageBean>

    /**
     * 奖励套餐包
     */
    @POST("home/reward_rsa")
    fun reward(
        @Query("rsa_data") rsa_data: String
    ): Observable<RewardPackageBean>

    /**
     * 奖励订单查询列表
     */
    @POST("/home/rewardquerylist_rsa")
    fun rewardquerylist(
        @Query("rsa_data") rsa_data: String
    ): Observable<RewardQueryListBean>

    /**
     * vip服务端订单查询
     */
    @POST("home/rewardquery")
    fun rewardquery(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("prepay_id") prepay_id: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<OrderQueryBean>

    /**
     * vip服务端订单查询
     */
    @POST("home/rewardquery_rsa")
    fun rewardquery(
        @Query("rsa_data") rsa_data: String
    ): Observable<OrderQueryBean>

    /**
     * vip服务端获取订单号接口
     */
    @POST("home/rewardorder")
    fun rewardorder(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("package_id") package_id: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<UnifiedOrderBean>

    /**
     * vip服务端获取订单号接口
     */
    @POST("home/rewardorder_rsa")
    fun rewardorder(
        @Query("rsa_data") rsa_data: String
    ): Observable<UnifiedOrderBean>

    /**
     * 服务端订单
     */
    @POST("home/unifiedorder")
    fun unifiedorder(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("package_id") package_id: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<UnifiedOrderBean>

    /**
     * 服务端订单
     */
    @POST("home/unifiedorder_rsa")
    fun unifiedorder(
        @Query("rsa_data") rsa_data: String
    ): Observable<UnifiedOrderBean>

    /**
     * 订单查询
     */
    @POST("home/orderquery")
    fun orderquery(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("prepay_id") prepay_id: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<OrderQueryBean>

    /**
     * 订单查询
     */
    @POST("home/orderquery_rsa")
    fun orderquery(
        @Query("rsa_data") rsa_data: String
    ): Observable<OrderQueryBean>

    /**
     * 获取勋章列表
     */
    @POST("home/medal_list")
    fun getmedallist(
        @Query("app_type") app_type: String,
        @Query("device_imei") device_imei: String,
        @Query("ident") mobile: String,
        @Query("token") token: String,
        @Query("sign") sign: String
    ): Observable<MedalListBean>

    /**
     * 获取勋章列表
     */
    @POST("home/medal_list_rsa")
    fun getmedallist(
        @Query("rsa_data") rsa_data: String
    ): Observable<MedalListBean>


    /**
     * 反馈历史列表
     */
    @FormUrlEncoded
    @POST("feedback/get_list")
    fun feedbackHistoryData(
        @Field("app_type") app_type: String,
        @Field("data_type") data_type: String,
        @Field("device_imei") device_imei: String,
        @Field("device_type") device_type: String,
        @Field("lang") lang: String,
        @Field("last_reply_time") last_reply_time: String,
        @Field("page") page: String,
        @Field("sign") sign: String
    ): Observable<FeedbackListBean>

    /**
     * 反馈历史列表
     */
    @FormUrlEncoded
    @POST("feedback/get_list_rsa")
    fun feedbackHistoryData(
        @Field("rsa_data") rsa_data: String
    ): Observable<FeedbackListBean>


    /**
     * 回复通知
     */
    @FormUrlEncoded
    @POST("feedback/new_reply")
    fun newReply(
        @Field("app_type") app_type: String,
        @Field("data_type") data_type: String,
        @Field("device_imei") device_imei: String,
        @Field("device_type") device_type: String,
        @Field("last_reply_time") last_reply_time: String,
        @Field("sign") sign: String
    ): Observable<NewReplyData>

    /**
     * 回复通知
     */
    @FormUrlEncoded
    @POST("feedback/new_reply_rsa")
    fun newReply(
        @Field("rsa_data") rsa_data: String
    ): Observable<NewReplyData>

    /**
     * 领取红包
     */
    @FormUrlEncoded
    @POST("home/redpacket")
    fun takeRedPacket(
        @Field("app_type") app_type: String,
        @Field("device_imei") device_imei: String,
        @Field("ident") ident: String,
        @Field("red_packet_token") red_packet_token: String,
        @Field("sign") sign: String,
        @Field("token") token: String
    ): Observable<SmsResultBean>
}
