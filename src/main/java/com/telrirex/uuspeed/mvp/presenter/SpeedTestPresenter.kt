/*
 * Drives a network speed test screen: it registers the device, then runs the ping, download and
 * upload stages, and turns the server's rank reply into a saved history record. Registration fills
 * the shared RegisterModel with ping, download and upload server lists, which are stored as
 * "id&url" pieces joined by "%%divide%%". Later stages split those strings back apart.
 * startPingTest must run before startUpload, because it calls initUploadData, which fills the urls
 * field and Utils' target list that the upload stage reads. Medal results are compared with the
 * copy kept in UUSpeedApplication to find new awards, and each network reply reaches the view
 * through mRootView.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meituan.android.walle.WalleChannelReader
import com.orhanobut.logger.Logger
import com.stealthcopter.networktools.Ping
import com.stealthcopter.networktools.ping.PingResult
import com.stealthcopter.networktools.ping.PingStats
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.PhoneStatusModel
import com.telrirex.uuspeed.mvp.model.RegisterModel
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.MedalListBean
import com.telrirex.uuspeed.mvp.model.bean.MedalListBean.Data.MedalInfo
import com.telrirex.uuspeed.mvp.model.bean.RankResultBean
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.ui.fragment.SpeedTestFragment
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.utils.JSpeedTestUtils
import com.telrirex.uuspeed.utils.NetworkUtil
import com.telrirex.uuspeed.utils.SpeedTestService
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.UUPinger
import fr.bmartel.speedtest.extra.SpeedtestWorker
import fr.bmartel.speedtest.extra.Utils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.util.Random

/**
 * Also acts as a UUPinger.PingFinishListener, which is why it has the empty onFinish callback.
 */
class SpeedTestPresenter :BasePresenter<SpeedTestContract.View>(),SpeedTestContract.Presenter, UUPinger.PingFinishListener{

    /**
     * Built on first use and shared by every request. It also holds the server lists that
     * registration writes and the test stages read.
     */
    val registerModel : RegisterModel by lazy { RegisterModel() }
    /**
     * Replaced with a fresh list on each handleDatas call, then filled with the medal rows counted
     * as new.
     */
    var allWards : ArrayList<MedalListBean.Data.MedalInfo.MedalRow>? = null
    /**
     * Holds the reward rows read back from UUSpeedApplication.lastRewardMedal; handleDatas appends
     * them after the new rows.
     */
    var hisoryLastReward : ArrayList<MedalListBean.Data.MedalInfo.MedalRow>? = null
    /**
     * Starts as one null slot. initUploadData replaces it with the upload URLs, and startUpload
     * passes it to the native upload.
     */
    var urls : Array<String?> = arrayOfNulls<String?>(1)


    /**
     * Returns at once if ident or token is empty, so no request is made for a user who is not
     * logged in.
     */
    fun getmedallist(context: Context, ident: String, token: String) {
        if(token.isEmpty()|| ident.isEmpty()) return
        val disposable = registerModel.getmedallist(context,ident,token).subscribe({
            // Status 0 is the failure branch. Only error code "3010", compared as a string, shows
            // a message and logs the user out; any other failure is only logged.
            if(it.status == 0) {
                if(it.error_code == 3010.toString()) {
                    mRootView?.showFailed("登录已过期!请重新登录")
                    logout(context,ident,token)
                }
                Logger.d("get medalist failed..")

            } else {
                // The comparison must come before the new JSON overwrites medalresult, because
                // compareLastMedal reads the earlier copy from that same field.
                compareLastMedal(it)
                val jsonstr = Gson().toJson(it)
                UUSpeedApplication.medalresult = jsonstr
            }
        },{
            Logger.d("get medalist throwable:")
            Logger.d(it)
        })
        addSubscription(disposable)
    }


    private fun compareLastMedal(medalListBean: MedalListBean) {
        // Parses the result stored by the previous successful getmedallist call, so new medals can
        // be found by comparing it with the fresh one.
        val lastresult = UUSpeedApplication.medalresult
        val gson = Gson()
        val lastMedalListBean = gson.fromJson(lastresult,MedalListBean::class.java)
        handleDatas(medalListBean,lastMedalListBean)

    }
    /**
     * The current result is required, and the !! on its data throws if it is null. The last result
     * may be null or lack data; then every current medal row counts as new.
     */
    private fun handleDatas(currentMedalListBean: MedalListBean?, lastMedalListBean: MedalListBean?) {
        allWards = arrayListOf()
        // Destructures data by position into four MedalInfo groups, so the order of the data
        // class's properties decides which group is which.
        val (park,follow,community,city) = currentMedalListBean!!.data

        if(lastMedalListBean?.data == null) {
            addMedal(park)
            addMedal(follow)
            addMedal(community)
            addMedal(city)
        } else {
            // Groups are compared pairwise with the same positional destructuring; the order of
            // the handMedal calls only changes the order rows land in allWards.
            val (lpark,lfollow,lcommunity,lcity) = lastMedalListBean.data
            handMedal(follow,lfollow)
            handMedal(park,lpark)
            handMedal(city,lcity)
            handMedal(community,lcommunity)
        }

        // The saved reward list is rewritten only when this pass found new rows. It then holds the
        // new rows followed by the previously saved ones, so it grows across passes.
        if(allWards!!.size != 0) {
            if(UUSpeedApplication.lastRewardMedal.isNotEmpty()) {
                val tt = object :TypeToken<List<MedalListBean.Data.MedalInfo.MedalRow>>(){}.type
                hisoryLastReward = Gson().fromJson(UUSpeedApplication.lastRewardMedal,tt)
                allWards!!.addAll(hisoryLastReward!!)
            }
            val jsonstr = Gson().toJson(allWards)
            UUSpeedApplication.lastRewardMedal = jsonstr
        }
    }

    // Collects medals of the current result whose level is not in the previous result
    private fun handMedal(cmedal: MedalInfo?, lmedal: MedalInfo?) {
        // A null or empty current group adds nothing.
        if(cmedal!=null&&cmedal.row != null && cmedal.row.size > 0) {
            for(row in cmedal.row) {
                var hisHava = true
                // When the previous group has no rows, every current row counts as new. Here
                // hisHava stays true to mean "level not seen before".
                if(lmedal?.row == null || lmedal.row.size == 0) {
                    allWards!!.add(row)
                    continue
                }
                // Matches by medal_lev alone. For example, current levels [1, 2, 3] against
                // previous [1, 2] add only the row with level 3.
                for(lrow in lmedal.row) {
                    if(row.medal_lev==lrow.medal_lev) {
                        hisHava = false
                        break
                    }
                }
                if(hisHava) {
                    allWards!!.add(row)
                }
            }

        }
    }

    /**
     * Used when there is no previous result: it copies every row of a non-empty group into
     * allWards.
     */
    private fun addMedal(medal: MedalInfo?) {
        if(medal!=null&&medal.row != null && medal.row.size > 0) {
            for(row in medal.row) {
                allWards!!.add(row)
            }
        }
    }

    /**
     * Every outcome clears the local user data: status 0, any other status, or an error. It is
     * skipped only when the view is detached or ident or token is empty.
     */
    override fun logout(context: Context, ident: String, token: String) {
        if(token.isEmpty() || ident.isEmpty()) return
        val disposable = registerModel.logout(context,ident,token).subscribe({
            if (mRootView != null) {
                if(it.status==0) {
                    mRootView!!.deleteLocalUserData()
                }else {
                    mRootView!!.deleteLocalUserData()
                }
            }
        },{
            if(mRootView!=null) {
                mRootView!!.deleteLocalUserData()
            }
        })
        addSubscription(disposable)
    }
    /**
     * 建立连接
     */
    override fun registerDevice(context : Context, longitude: Double, latitude: Double,ident : String,token :String) {
        // Throws if no view is attached; this runs before any view call or request.
        checkViewAttached()
        mRootView?.showConnectingView()
        // Without a network connection the request is skipped and the ready view is shown anyway,
        // so the user can start a test with empty server lists.
        if (NetworkUtil.isNetworkAvailable(context)) {
            val cellInfo = PhoneStatusModel.getCellInfo(context)
            // Sends the current network type, a fixed "0", the location, the cell's lac and cid,
            // and the channel read by Walle, which falls back to "other".
            val disposable = registerModel.requestRegisterData(context,
                    (context.applicationContext as UUSpeedApplication).currentNetworktype,
                    "0",
                    longitude,latitude,cellInfo.lac,cellInfo.cid, WalleChannelReader.getChannel(context,"other")!!,ident,token)
                    .subscribe({
                        // Medals are refreshed after every registration reply, whatever its
                        // status.
                        getmedallist(context,ident,token)

                        // Status 0 only logs. The model's ping URL and server lists stay as they
                        // were, and the ready view is still shown below.
                        if(it.status == 0) {
                            Logger.d("Register Failed, But Show ReadyView..")
                        }else {
                            Logger.d("Register Success, Show ReadyView..")
                            Logger.d("activity:" + it.activity)

                            UUSpeedApplication.updateActivityConfig(it.activity)
                            registerModel.lastUpdateTime = it.data.last_update
                            registerModel.pingUrl = it.data.ping_url
                            // Entries are stored as "server_id&url" joined by "%%divide%%"
                            var server_ids = ""
                            var downloads = ""
                            // The app version decides the download list: version 43 or lower uses
                            // download_url, and newer versions use download_url2. IDs are appended
                            // to the model's lists, and nothing here clears them first.
                            if(Tools.getInstance().getAPPVersion(context) <= 43) {
                                for(url in it.data.download_url) {
                                    registerModel.downloadServerIDs.add(url.server_id)
                                    downloads += "${url.server_id}&${url.url}%%divide%%"
                                }
                            } else {
                                //use new download urls
                                for(url in it.data.download_url2) {
                                    registerModel.downloadServerIDs.add(url.server_id)
                                    downloads += "${url.server_id}&${url.url}%%divide%%"
                                }
                            }

                            registerModel.downloadUrls = downloads
                            registerModel.v2upload = it.v2Upload

                            // Upload entries from upload_url, upload_url2 and upload_url3 are
                            // joined into one string in that order. For example, ids 1 and 2 give
                            // "1&a%%divide%%2&b%%divide%%".
                            for(url in it.data.upload_url) {
                                registerModel.uploadServerIDs.add(url.server_id)
                                server_ids += "${url.server_id}&${url.url}%%divide%%"
                            }
                            for(url in it.data.upload_url2) {
                                registerModel.uploadServerIDs.add(url.server_id)
                                server_ids += "${url.server_id}&${url.url}%%divide%%"
                            }

                            for(url in it.data.upload_url3) {
                                registerModel.uploadServerIDs.add(url.server_id)
                                server_ids += "${url.server_id}&${url.url}%%divide%%"
                            }
                            registerModel.uploadUrls = server_ids
                        }
                        // Reached for both statuses. The error handler below also shows the ready
                        // view, so registration never blocks the test from starting.
                        mRootView?.showConnectReadyView(true)
                    },{
                        Logger.d("Register Exception, But Show ReadyView..")
                        mRootView?.showConnectReadyView(true)
                    })

            addSubscription(disposable)
        }else {
            Logger.d("Network Not Available, But Show Ready..")
            mRootView?.showConnectReadyView(true)
        }
    }

    /**
     * Ping
     */
    override fun startPingTest(index :Int,retry: Boolean) {
        // Prepares the upload URL array and Utils target list now, before the ping. startUpload
        // depends on this call having happened.
        initUploadData()
        Observable.create(Observable.OnSubscribe<PingStats> {
            subscriber ->
            Logger.d("PingTest start at :" + System.currentTimeMillis() + " " + registerModel.pingUrls[index])
            // Index must be within registerModel.pingUrls. The failure callbacks report the same
            // index back to the view.
            val ping = Ping.onAddress(registerModel.pingUrls[index])

            // Sends five pings with a 5000 ms timeout and no delay between them. Only the final
            // statistics are emitted, followed by completion.
            ping?.setTimeOutMillis(5000)?.setDelayMillis(0)?.setTimes(5)?.doPing(object :Ping.PingListener {
                override fun onResult(pingResult: PingResult?) {
                    Logger.d(" ping onR:" + pingResult)
                }
                override fun onFinished(pingStats: PingStats?) {
                    Logger.d(" ping onF:" + pingStats)
                    subscriber.onNext(pingStats)
                    subscriber.onCompleted()
                }
                override fun onError(e: Exception?) {
                    Logger.d(" ping onE:" + e)
                    // An error becomes stats filled with -1. That fails the positive-value check
                    // below, so errors and failed pings both reach pingFailed.
                    val stats = PingStats(null,-1,-1,-1f,-1f,-1f)
                    subscriber.onNext(stats)
                    subscriber.onCompleted()
                }
            })
        }
        ).subscribeOn(Schedulers.io())
                .doOnSubscribe({
                    // 这里要重现刷新
                    if (!retry) {
                        // With two subscribeOn calls, RxJava 1 runs the ping source on the io
                        // scheduler and runs this doOnSubscribe on the main thread. A retry keeps
                        // the current ping view instead of showing it again.
                        mRootView?.showPingView()
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    stats -> Logger.d("Ping with result:" + stats.toString() + " at:" + System.currentTimeMillis() + " on:" + registerModel.pingUrls[index])
                    // All three timings must be positive. The second value is max minus min; for
                    // example, avg 32.6, max 40 and min 25 give 32 and 15.0.
                    if (stats.averageTimeTaken > 0f && stats.maxTimeTaken > 0f && stats.minTimeTaken > 0f) {
                        mRootView?.updatePingResult(stats.averageTimeTaken.toLong(), stats.maxTimeTaken - stats.minTimeTaken)
                    } else {
                        mRootView?.pingFailed(index)
                    }
                },{
                    Logger.d("Error at Ping Test!!")
                    mRootView?.pingFailed(index)
                })
    }

    /**
     * 测试下载
     */
    override fun startDownload(maxThread: Int) {
        // The dashboard is reset before any parsing or library checks, so it happens even when the
        // method returns early.
        mRootView?.initDashBoard()
        // The trailing "%%divide%%" leaves an empty last piece. For example,
        // "1&a%%divide%%2&b%%divide%%" splits into ["1&a", "2&b", ""], and the loop below stops
        // before that piece.
        val downloadUrls = registerModel.downloadUrls.split("%%divide%%")
        Logger.d("download:" + registerModel.downloadUrls + " " + downloadUrls.size)
        // The array is sized by the non-empty pieces. Only entries whose index is below maxThread
        // get a URL; the others stay null but are still passed with urls.size.
        var urls = arrayOfNulls<String>(downloadUrls.filter { it.isNotEmpty() }.size)
        val ids = ArrayList<String>()
        for (i in 0 until downloadUrls.size-1) {
            if(downloadUrls[i].isNotEmpty() && i < maxThread) {
                ids.add(downloadUrls[i].split("&")[0])
                urls[i] = downloadUrls[i].split("&")[1]
                Logger.d(ids[i] + " " + urls[i])
            }
        }



        // The native library is initialised with the app's signature string. Code -2 shows a toast
        // and stops, any other non-zero code is logged and stops, and 0 continues.
        val code = SpeedTestService.getInstance().export_speed_init(Tools.getInstance().signatureStr)
        when(code) {
            0 -> {
            }
            -2 -> {
                mRootView?.showToast(UUSpeedApplication.context.getString(R.string.speed_test_pirate_tips))
                return
            }
            else -> {
                Logger.d("库下载异常")
                return
            }
        }

        Logger.d("download init...[urls-" + urls.size + "]")
        // The URL array, its length and 10 are passed on. A non-zero start code is only logged:
        // the callback is still registered and the testing view still shown.
        val downloadcode = SpeedTestService.getInstance().export_speed_start_download(urls,urls.size,10)
        if(downloadcode != 0) Logger.d("库下载异常")

        // These strings give the SpeedTestService class path in slash form and a method name.
        // Renaming or moving that class or method means these strings must change with it.
        SpeedTestService.getInstance().export_speed_callback("com/telrirex/uuspeed/utils/SpeedTestService","callback_fun_download")

        mRootView?.showTestingDownload(0)
    }

    /**
     * Public and called from startPingTest. Its results go to the urls field and to Utils.init,
     * which later supplies Utils.targetUrls to the fallback upload worker.
     */
    fun initUploadData() {
        Logger.d("upload init...")
        Logger.d("upload:" + registerModel.uploadUrls + " " + registerModel.uploadUrls.split("%%divide%%").size)
        val uploadUrls = registerModel.uploadUrls.split("%%divide%%")
        // Unlike startDownload, this array has one slot per split piece, so the trailing empty
        // piece leaves a null last slot.
        urls = arrayOfNulls<String>(uploadUrls.size)
        val ids = ArrayList<String>()
        // Walks every piece except the trailing empty one, taking the id before "&" and the URL
        // after it.
        for (i in 0 until uploadUrls.size-1) {
            if(uploadUrls[i].isNotEmpty())  {
                ids.add(uploadUrls[i].split("&")[0])
                urls[i] = uploadUrls[i].split("&")[1]
            }
            Logger.d(ids[i] + " " + urls[i])
        }
        // Hands the same array, null slots included, to the fallback worker's Utils.
        Utils.init(urls)
    }

    /**
     * 上传测试
     */
    override fun startUpload() {

        // Performs the same signature-based library initialisation as startDownload, with the same
        // handling of -2 and other non-zero codes.
        val code = SpeedTestService.getInstance().export_speed_init(Tools.getInstance().signatureStr)
        when(code) {
            0 -> {

            }
            -2 -> {
                mRootView?.showToast(UUSpeedApplication.context.getString(R.string.speed_test_pirate_tips))
                return
            }
            else -> {
                Logger.d("库上传异常")
                return
            }
        }

        // getInstance is called for its effect before the static checks; its return value is not
        // kept.
        JSpeedTestUtils.getInstance()
        JSpeedTestUtils.log("v2 upload:" + registerModel.v2upload + " " + JSpeedTestUtils.hasRandomFile() + " " +
                JSpeedTestUtils.isRandomFileExits)
        // The native upload is used only when the server enabled v2 upload and both random-file
        // checks pass. Otherwise SpeedtestWorker uploads to the targets that initUploadData set.
        if (registerModel.v2upload && JSpeedTestUtils.hasRandomFile() && JSpeedTestUtils.isRandomFileExits) {
            val uploadcode = SpeedTestService.getInstance().export_speed_start_upload(urls,urls.size,10)
            if(uploadcode !=0) Logger.d("库上传异常")
            SpeedTestService.getInstance().export_speed_callback("com/telrirex/uuspeed/utils/SpeedTestService","callback_fun_upload")
        }else {
            val workerTask = SpeedtestWorker()
            workerTask.init(Utils.targetUrls)
            workerTask.start()
        }
        mRootView?.showTestingUpload(0)
    }


    /**
     * Required by UUPinger.PingFinishListener; ping results here come from startPingTest instead.
     */
    override fun onFinish(result: MutableList<Long>?) {
    }

    /**
     * Status 1 stores the rank in historyData, saves it and shows the final result. Any other
     * status writes an error text into share_url, logs it and shows the failure view.
     */
    private fun handleRankView(context : Context,historyData :HistoryData,rankResult :RankResultBean) {
        if (rankResult.status == 1) {
            // Copies the reply into the record. Note the mapping: percent goes to rate, and the
            // reply's rate goes to score.
            historyData.update = 1
            historyData.rdid = rankResult.data.rdid
            historyData.event_status = rankResult.data.event_status
            historyData.time = System.currentTimeMillis()
            Log.i("HMtest","time==>" + historyData.time)
            historyData.rank = rankResult.data.rank.toLong()
            historyData.rate = rankResult.data.percent.toDouble()
            historyData.animate = rankResult.data.animate.toInt()
            historyData.operator = rankResult.data.isp_name
            mRootView?.updateIsp(historyData.operator)
            historyData.score = rankResult.data.rate.toLong()
            historyData.share_url = rankResult.data.share_url
            historyData.outer_ip = rankResult.data.ip


            // put returns the stored id. It is null only when the box store or box is null, and
            // the final result then falls back to id 0.
            val boxStore = UUSpeedApplication.getObjectBox(context)
            val historyDataListBox = boxStore?.boxFor(HistoryData::class.java)
            val id = historyDataListBox?.put(historyData)

            try {
                val boxStore = UUSpeedApplication.getObjectBox(context)
                val userDataBox = boxStore?.boxFor(UserData::class.java)
                // The first stored UserData gets the reply's user count. Any exception is
                // swallowed, including one from get(0) on an empty box or from a context that is
                // not MainActivity.
                val userData : UserData? = userDataBox?.all?.get(0)
                Logger.d("Update user data..")
                if (userData != null) {
                    userData.reportUserCount = "${rankResult.data.test_user_count}"
                    Logger.d("User Report Count:" + userData.reportUserCount)
                    userDataBox?.put(userData)
                    (context as MainActivity).refreshAboutLoginView()
                }else {
                    Logger.d("User is Login?")
                }
            }catch (e : Exception) {
            }

            // The rank passed here is the one parsed from the reply's rank string above.
            mRootView?.showFinalResult(historyData.rank,id ?: 0L)
        }else {
            Logger.d("upload failed.")
            // share_url doubles as the error text that Tools.initErrorLog records. It combines
            // server_status and the reply message.
            historyData.share_url = "上传-服务器失败:" + historyData.server_status + "\n" + rankResult.message
            Tools.initErrorLog(historyData)
            mRootView?.showRankLoadingFailedView()
        }
    }

    // Placeholder rank shown when the rank request fails
    private fun initFakerRankResult() : RankResultBean {
        // Status is 1 in this JSON, so handleRankView takes its success path and saves the record.
        var rankResult =  Gson().fromJson("{\n" +
                "\"status\": 1,\n" +
                "\"data\": {\n" +
                "\"rate\": \"27736\",\n" +
                "\"ads\": {\n" +
                "\"start_date\": \"2016-10-01 16:00:01\",\n" +
                "\"end_date\": \"2016-11-30 23:59:59\",\n" +
                "\"link_url\": \"http://view.speedrank.example/ads/bbk?type\\u003dcs30\",\n" +
                "\"amount\": 30,\n" +
                "\"is_show\": 0\n" +
                "},\n" +
                "\"rdid\": 93623882,\n" +
                "\"animate\": \"4\",\n" +
                "\"event_status\": 0,\n" +
                "\"event_open_share\": 0,\n" +
                "\"percent\": \"11.03\",\n" +
                "\"isp_name\": \"电信\",\n" +
                "\"rank\": \"226879\",\n" +
                "\"test_time\": \"2018-08-13 13:59:57\",\n" +
                "\"share_url\": \"http://view.speedrank.example/share/93623882\",\n" +
                "\"test_address\": \"UNKNOWN\",\n" +
                "\"device_name\": \"vivov3maxa\"\n" +
                "},\n" +
                "\"message\": \"SUCCESS\",\n" +
                "\"timestamp\": 1534139997,\n" +
                "\"error_code\": \"\"\n" +
                "}",RankResultBean::class.java)


        val randomRank = Random()
        // nextInt(8138) returns 0 to 8137, so the rank falls between 48000 and 56137; for example,
        // 100 gives "48100".
        val rank = 48000 + randomRank.nextInt(8138)
        rankResult.data.rank = rank.toString()
        val rankPerc = randomRank.nextDouble()
        // nextDouble is in [0, 1), so this is in [2, 10); for example, 0.5 gives 6.0. The value is
        // then passed to toScaleBitDouble with 2.
        val rankPerc2 = 2 + rankPerc * 8
        rankResult.data.percent = Tools.getInstance().toScaleBitDouble(rankPerc2,2).toString()
        rankResult.data.isp_name = ""
        rankResult.data.share_url = "http://app.speedrank.example"
        rankResult.data.ip = "未知"

        return rankResult
    }
    // Rank shown when the server reports error code 8001
    private fun initFakerNo1RankResult() : RankResultBean {
        // Parses the same JSON layout as the other placeholder, with status 1, so it is saved and
        // shown as a success.
        var rankResult =  Gson().fromJson("{\n" +
                "\"status\": 1,\n" +
                "\"data\": {\n" +
                "\"rate\": \"1\",\n" +
                "\"ads\": {\n" +
                "\"start_date\": \"2016-10-01 16:00:01\",\n" +
                "\"end_date\": \"2016-11-30 23:59:59\",\n" +
                "\"link_url\": \"http://view.speedrank.example/ads/bbk?type\\u003dcs30\",\n" +
                "\"amount\": 30,\n" +
                "\"is_show\": 0\n" +
                "},\n" +
                "\"rdid\": 93623882,\n" +
                "\"animate\": \"1\",\n" +
                "\"event_status\": 0,\n" +
                "\"event_open_share\": 0,\n" +
                "\"percent\": \"99\",\n" +
                "\"isp_name\": \"电信\",\n" +
                "\"rank\": \"226879\",\n" +
                "\"test_time\": \"2018-08-13 13:59:57\",\n" +
                "\"share_url\": \"http://view.speedrank.example/share/93623882\",\n" +
                "\"test_address\": \"UNKNOWN\",\n" +
                "\"device_name\": \"vivov3maxa\"\n" +
                "},\n" +
                "\"message\": \"SUCCESS\",\n" +
                "\"timestamp\": 1534139997,\n" +
                "\"error_code\": \"\"\n" +
                "}",RankResultBean::class.java)

        // These fixed values override the parsed ones, so this result always reports rank "1" and
        // percent "99".
        rankResult.data.rank = "1"
        rankResult.data.percent = "99"
        rankResult.data.isp_name = "未知"
        rankResult.data.share_url = "http://app.speedrank.example"
        rankResult.data.ip = "未知"

        return rankResult
    }

    /**
     * The rank view is shown on completion or on error, after any red packet dialog. A status
     * other than 1 is only logged and then still completes into the rank view.
     */
    fun getTakeRedPacket(context : Context, historyData: HistoryData, resultBean : RankResultBean, red_packet_token : String,
                         ident :String, token :String) {
        val disposable = registerModel.takeRedPacket(context,red_packet_token,ident,token).
                subscribe({
                    // The dialog is shown from onNext; handleRankView runs afterwards from the
                    // completion callback.
                    if(it.status == 1) {
                        mRootView?.showRedPacketDailog(red_packet_token)
                    }else {
                        Logger.d("take redpacket failed:")
                        Logger.d(it)
                    }
                },{
                    Logger.d("take redpacket throwable:")
                    Logger.d(it)
                    // A failed red packet request still saves and shows the rank it was given.
                    handleRankView(context,historyData,resultBean)
                },{
                    handleRankView(context,historyData,resultBean)
                })
        addSubscription(disposable)
    }
    /**
     * 获取排名
     */
    override fun getResultRank(context : Context, historyData: HistoryData, extraWifiBean : ExtraWifiBean, red_packet : String,
                               ident :String, token :String) {
        Logger.d(extraWifiBean.toString())
        // Sends the record's measurements as strings, plus the Wi-Fi details, the red packet
        // value, the login and the application's region and city.
        val disposable = registerModel.getResultRankData(context, historyData.netType, historyData.netSignal.toString(),
                historyData.up.toString(),
                historyData.down.toString(),
                historyData.ping.toString(),
                historyData.server_status,
                historyData.addr,
                historyData.lac.toString(),
                historyData.cid.toString(),
                historyData.longitude.toDouble(),
                historyData.latitude.toDouble(),
                extraWifiBean,
                red_packet,
                ident,
                token,
                (UUSpeedApplication.context as UUSpeedApplication).region,
                (UUSpeedApplication.context as UUSpeedApplication).city)
                .subscribe({
                    val status = it.status
                    // On success medals are refreshed. A non-empty red_packet_token sends the flow
                    // through getTakeRedPacket, which shows the rank afterwards; otherwise the
                    // rank is shown at once.
                    if (status == 1) {
                        getmedallist(context,ident,token)
                        if(it.data.red_packet_token.isNotEmpty()) {
                            getTakeRedPacket(context,historyData,it,it.data.red_packet_token,ident,token)
                        }else {
                            handleRankView(context,historyData,it)
                        }
                    }else if (it.error_code.toInt() == 8001) {
                        var rankResult = initFakerNo1RankResult()
                        handleRankView(context,historyData,rankResult)
                    }else {
                        // Thrown on purpose: it reaches the error handler, which logs the stack
                        // trace and shows the placeholder rank.
                        throw NullPointerException(" show upload error with code:" + it.error_code)
                    }

                },{
                    Logger.d("upload throwable:")
                    Logger.d(it)
                    // The stack trace is stored in share_url so initErrorLog records it before the
                    // placeholder rank replaces the result.
                    historyData.share_url = "上传-异常:" + Log.getStackTraceString(it)
                    Tools.initErrorLog(historyData)
                    handleRankView(context,historyData,initFakerRankResult())
                })
        addSubscription(disposable)
    }

    /**
     * The report does not include path. The file at path is deleted only after a reply with status
     * 1, and failures are ignored, which keeps the file.
     */
    fun error( context : Context, path: String, device_network: String, device_signal_value: String, ping_value: String, download_value: String,
                        upload_value: String, remark: String) {
        val disposable = registerModel.error(context,device_network,device_signal_value,ping_value,download_value,upload_value,remark)
                .subscribe({
                    if (it.status == 1) {
                        val file = File(path)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                },{

                })
        addSubscription(disposable)
    }



    override fun saveHistoryBean(context: Context) {
    }

    /**
     * Inserts 30 sample HistoryData rows, one second apart from now, into the ObjectBox store.
     */
    fun testHistory(context: Context) {
        val objectBox = UUSpeedApplication.getObjectBox(context)
        val historyDataBox = objectBox?.boxFor(HistoryData::class.java)
        for (i in 0 until 30) {
            // Even i gives 10240.0 and 81920.0, and odd i gives 10340.0 and 82120.0; for example,
            // i = 1 adds 100 and 200.
            var historyData = HistoryData(0L, System.currentTimeMillis() + i * 1000, "UNKNOWN", 13.0,
                10240.0 + i % 2 * 100, i % 2 * 200 + 81920.0, 0.0f, 0.0f, "WIFI", i.toString() + "test",
                -120, 0, 0, 1235L, "UNKNOWN", "UNKNOWN", 1, 0.1, 12345L, "UNKNOWN", "UNKNOWN", "移动", -1,
                0, 4)
            var id = historyDataBox?.put(historyData)
            Logger.d("insert id:$id")

        }
    }

    /**
     * 评级
     */
    override fun comment(context : Context, device_network: String, device_type: String, download_value: String, mobile: String,
                         ping_value: String, signal_value: String, star: String, test_address: String, upload_value: String) {

        // The result only goes to the log; the view is never told whether the rating was accepted.
        val disposable = registerModel.comment(context,device_network,device_type,download_value,mobile,
                ping_value,signal_value,star,test_address,upload_value)
                .subscribe({
                            Logger.d(it)
                },{
                    Logger.d("upload throwable:")
                    Logger.d(it)
                })
        addSubscription(disposable)
    }

    /**
     * The outcome is sent as a Message to the view's handler. Only the success message carries the
     * ISP name in obj.
     */
    override fun iprequest(context: Context) {
        val disposable = registerModel.iprequest(context).subscribe({
            Logger.d(it)
            // Message.obtain takes a message from Android's shared pool, so a new one is obtained
            // on each path instead of one being reused.
            val msg = android.os.Message.obtain()
            if(it.status == 1) {
                Logger.d(it.data.isp)
                msg.what = SpeedTestFragment.OP_SEND_MSG_SUCCESS
                msg.obj = it.data.isp
                mRootView?.sendHandler(msg)
            }else {
                msg.what = SpeedTestFragment.OP_SEND_MSG_FAILED
                mRootView?.sendHandler(msg)
            }
        },{
            Logger.d("upload throwable:")
            Logger.d(it)
            val msg = android.os.Message.obtain()
            // A request error is reported the same way as a reply whose status is not 1.
            msg.what = SpeedTestFragment.OP_SEND_MSG_FAILED
            mRootView?.sendHandler(msg)
        })

        addSubscription(disposable)
    }

}
