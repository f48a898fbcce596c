/*
 * Shows saved speed-test history as a sortable list and acts as the view for HistoryListPresenter.
 * initView attaches the presenter and asks it to load; the presenter then calls back
 * showLoadingView, showEmptyView or setListData, which switch between three panes. setListData
 * installs the adapter and wires the row and column-header listeners, and those listeners re-sort
 * the adapter using the shared compareType and compareWay fields. Deletes go through showDialog to
 * the presenter, and initCvs writes the adapter's rows to a CSV file that exportCvs then shares.
 * The hosting context is cast to MainActivity throughout, so the fragment only works inside that
 * activity.
 */
package com.telrirex.uuspeed.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.HistoryListContract
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.presenter.HistoryListPresenter
import com.telrirex.uuspeed.ui.activity.HistoryDetailActivity
import com.telrirex.uuspeed.ui.activity.HistoryListAdapter
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.HistoryComparator
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.csv.CsvWriter

import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.util.Collections

class HistoryListFragment : BaseFragment(), HistoryListContract.View {

    companion object {
        /**
         * The arguments bundle stays empty; the title is stored directly in mTitle on the new
         * instance rather than passed through the bundle.
         */
        fun getInstance(title: String): HistoryListFragment {
            val fragment = HistoryListFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    /**
     * Built on first access, which is normally the attachView call in initView.
     */
    private val mPresenter by lazy { HistoryListPresenter() }
    /**
     * Selects the sort column passed to HistoryComparator. The header handlers map time to 1,
     * network to 0, upload to 3 and download to 4, and the field starts on time.
     */
    private var compareType = 1
    /**
     * Sort direction flag for HistoryComparator. It resets to true when a different column is
     * chosen and flips when the same column is tapped again.
     */
    private var compareWay = true
    /**
     * Action counters read and written through the Preference delegate with these keys and a
     * default of 0. Each counter is incremented by the handler for its own action.
     */
    private var history_click_action: Int by Preference(10034.toString(), 0)
    private var history_net_sort_action: Int by Preference(10036.toString(), 0)
    private var history_up_sort_action: Int by Preference(10037.toString(), 0)
    private var history_down_sort_action: Int by Preference(10038.toString(), 0)
    private var history_date_sort_action: Int by Preference(10035.toString(), 0)
    private var history_export_action: Int by Preference(10083.toString(), 0)
    /**
     * Unit label shown in the upload and download headers, also used as the target unit for the
     * CSV speed columns.
     */
    private var app_unit: String by Preference("app_unit", "Mbps")

    override fun getLayoutId(): Int {
        return R.layout.fragment_history_list
    }

    /**
     * Nothing is deferred here; loading starts from initView instead.
     */
    override fun lazyLoad() {
    }

    /**
     * Resets sorting to the time column with compareWay true. With reload true, the presenter
     * fetches the data again and answers through setListData or showEmptyView. With reload false,
     * the existing adapter is re-sorted in place and no data is fetched.
     */
    fun refreshList(reload: Boolean) {
        compareType = 1
        showSeletedComparator(compareType)
        compareWay = true
        if (reload)
            mPresenter.loadHistoryDataLists(UUSpeedApplication.context, false)
        else {
            // Every lookup uses getView()?, so this branch does nothing when the fragment has no
            // view yet or has already lost it.
            if (getView()?.findViewById<ListView>(R.id.listView) != null) {
                if (getView()?.findViewById<ListView>(R.id.listView)!!.adapter != null) {
                    //获取ListView对应的Adapter
                    val listAdapter: ListAdapter? = getView()?.findViewById<ListView>(R.id.listView)?.adapter
                    Logger.d("list :" + listAdapter!!.count)
                    // The delete-all title button is only shown when the current adapter holds at
                    // least one row.
                    if (getView()?.findViewById<ListView>(R.id.listView)?.adapter!!.count > 0) {
                        (context as MainActivity).showTitleBarDeleteAll()
                    }
                    if (getView()?.findViewById<ListView>(R.id.listView)?.adapter != null) {
                        (getView()?.findViewById<ListView>(R.id.listView)?.adapter as HistoryListAdapter).sort(
                            HistoryComparator(
                                compareType,
                                compareWay
                            )
                        )
                    }
                }
            }
        }
        // Runs on both branches so the header unit labels pick up any change to app_unit.
        showTitleContent()
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun checkSpeedTestDash() {
        (context as MainActivity).refreshSpeedTestBoard()
    }

    /**
     * Copies app_unit into both header unit labels; the safe calls make this a no-op while
     * rootView is null.
     */
    private fun showTitleContent() {
        rootView?.findViewById<TextView>(com.telrirex.speed.R.id.text_up_unit)?.text = app_unit
        rootView?.findViewById<TextView>(com.telrirex.speed.R.id.text_down_unit)?.text = app_unit
    }

    override fun initView() {
        // The presenter has to be attached before the load request so that its callbacks reach
        // this view.
        mPresenter.attachView(this)
        showTitleContent()
        mPresenter.loadHistoryDataLists(requireContext(), true)
    }

    override fun showLoadingView() {
        // Loading, empty and content are mutually exclusive panes; each show method makes exactly
        // one of them visible.
        requireView().findViewById<LinearLayout>(R.id.historyLoading).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.historyEmpty).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.historyContent).visibility = View.GONE

    }

    override fun showEmptyView() {
        (context as MainActivity).goneTitleBarDeleteAll()
        // An empty HistoryListAdapter replaces the old one, so later code that casts the adapter
        // still finds a HistoryListAdapter and stale rows disappear.
        requireView().findViewById<ListView>(R.id.listView).adapter = HistoryListAdapter(requireContext(), ArrayList())
        requireView().findViewById<LinearLayout>(R.id.historyLoading).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.historyEmpty).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.historyContent).visibility = View.GONE
    }

    /**
     * Errors from the presenter are ignored; no pane changes.
     */
    override fun showError(msg: String, errorCode: Int) {

    }

    /**
     * Highlights the header that matches type and dims the other three, choosing colours by
     * whether themeType is 4. For example, type 3 highlights the upload icon and unit while time,
     * network and download are dimmed. A type that matches no header, such as 2, dims all four.
     */
    private fun showSeletedComparator(type: Int) {
        if (type == 1) {
            if (UUSpeedApplication.themeType == 4) {
                requireView().findViewById<TextView>(R.id.text_time).setTextColor(Color.parseColor("#FF000000"))
            } else {
                requireView().findViewById<TextView>(R.id.text_time).setTextColor(Color.parseColor("#FF0091FF"))
            }
        } else {
            if (UUSpeedApplication.themeType == 4) {
                requireView().findViewById<TextView>(R.id.text_time)
                    .setTextColor(Color.parseColor("#88333333"))
            } else {
                requireView().findViewById<TextView>(R.id.text_time)
                    .setTextColor(Color.parseColor("#99FFFFFF"))
            }
        }
        if (type == 0) {
            if (UUSpeedApplication.themeType == 4) {
                requireView().findViewById<TextView>(R.id.text_net).setTextColor(Color.parseColor("#FF000000"))
            } else {
                requireView().findViewById<TextView>(R.id.text_net).setTextColor(Color.parseColor("#FF0091FF"))
            }
        } else {
            if (UUSpeedApplication.themeType == 4) {
                requireView().findViewById<TextView>(R.id.text_net)
                    .setTextColor(Color.parseColor("#88333333"))
            } else {
                requireView().findViewById<TextView>(R.id.text_net)
                    .setTextColor(Color.parseColor("#99FFFFFF"))
            }
        }
        if (type == 3) {
            if (UUSpeedApplication.themeType == 4) {
                // With themeType 4 the icons are swapped through setImageResource; otherwise they
                // are swapped through setBackgroundResource.
                requireView().findViewById<ImageView>(R.id.layout_up_iv)
                    .setImageResource(R.mipmap.history_detail_upload_b_light)
                requireView().findViewById<TextView>(R.id.text_up_unit).setTextColor(Color.parseColor("#FF000000"))
            } else {
                requireView().findViewById<ImageView>(R.id.layout_up_iv)
                    .setBackgroundResource(R.mipmap.history_detail_upload_b)
                requireView().findViewById<TextView>(R.id.text_up_unit).setTextColor(Color.parseColor("#FF0091FF"))
            }
        } else {
            if (UUSpeedApplication.themeType == 4) {
                requireView().findViewById<ImageView>(R.id.layout_up_iv)
                    .setImageResource(R.mipmap.history_detail_upload_light)
                requireView().findViewById<TextView>(R.id.text_up_unit)
                    .setTextColor(Color.parseColor("#88333333"))
            } else {
                requireView().findViewById<ImageView>(R.id.layout_up_iv)
                    .setBackgroundResource(R.mipmap.history_detail_upload)
                requireView().findViewById<TextView>(R.id.text_up_unit)
                    .setTextColor(Color.parseColor("#99FFFFFF"))
            }
        }
        if (type == 4) {
            if (UUSpeedApplication.themeType == 4) {
                requireView().findViewById<ImageView>(R.id.layout_down_iv)
                    .setImageResource(R.mipmap.history_detail_download_b_light)
                requireView().findViewById<TextView>(R.id.text_down_unit)
                    .setTextColor(Color.parseColor("#FF000000"))
            } else {
                requireView().findViewById<ImageView>(R.id.layout_down_iv)
                    .setBackgroundResource(R.mipmap.history_detail_download_b)
                requireView().findViewById<TextView>(R.id.text_down_unit)
                    .setTextColor(Color.parseColor("#FF0091FF"))
            }
        } else {
            if (UUSpeedApplication.themeType == 4) {
                requireView().findViewById<ImageView>(R.id.layout_down_iv)
                    .setImageResource(R.mipmap.history_detail_download_light)
                requireView().findViewById<TextView>(R.id.text_down_unit)
                    .setTextColor(Color.parseColor("#88333333"))
            } else {
                requireView().findViewById<ImageView>(R.id.layout_down_iv)
                    .setBackgroundResource(R.mipmap.history_detail_download)
                requireView().findViewById<TextView>(R.id.text_down_unit)
                    .setTextColor(Color.parseColor("#99FFFFFF"))
            }
        }
    }

    override fun setListData(historyDatas: MutableList<HistoryData>) {
        (context as MainActivity).showTitleBarDeleteAll()
        // The list is sorted with the current comparator before the adapter is built, so the first
        // display already follows compareType and compareWay.
        Collections.sort(historyDatas, HistoryComparator(compareType, compareWay))
        requireView().findViewById<LinearLayout>(R.id.historyLoading).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.historyEmpty).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.historyContent).visibility = View.VISIBLE
        // The count label shows the full size of the list received from the presenter.
        requireView().findViewById<TextView>(R.id.listCount).text =
            historyDatas.size.toString()
        requireView().findViewById<ListView>(R.id.listView).adapter = HistoryListAdapter(requireContext(), historyDatas)
        showSeletedComparator(1)
        // Tapping a row increments its counter and reads the row's item as a Long database id.
        // That id is sent to HistoryDetailActivity as "dbId", and MainActivity runs the
        // transition.
        requireView().findViewById<ListView>(R.id.listView).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                history_click_action += 1
                val intent = Intent(context, HistoryDetailActivity::class.java)
                intent.putExtra(
                    "dbId",
                    parent.adapter.getItem(position) as Long
                )
                (activity as MainActivity).fadeAwayBottomBarTo(intent)
            }
        // A long press asks for confirmation with action 2 for that row's id. Returning true
        // consumes the gesture, so the item-click listener does not also fire.
        requireView().findViewById<ListView>(R.id.listView).setOnItemLongClickListener { parent, _, position, _ ->
            val showText = getString(R.string.history_dialog_delete_item)
            showDialog(showText, 2, parent.getItemAtPosition(position) as Long)
            true
        }
        // All four header handlers follow one pattern. Choosing a new column selects it,
        // re-highlights the headers and sets compareWay to true; tapping the same column again
        // only flips compareWay. For example, with time selected, tapping network gives
        // compareType 0 and compareWay true, and tapping network again gives compareWay false.
        requireView().findViewById<LinearLayout>(R.id.layout_net).setOnClickListener {
            history_net_sort_action += 1
            if (compareType != 0) {
                compareType = 0
                showSeletedComparator(compareType)
                compareWay = true
            } else {
                compareWay = !compareWay
            }
            // Sorting is applied to the adapter in place, so the rows are reordered without a
            // reload.
            val adapter: HistoryListAdapter = requireView().findViewById<ListView>(R.id.listView).adapter as HistoryListAdapter
            adapter.sort(HistoryComparator(compareType, compareWay))
        }
        requireView().findViewById<LinearLayout>(R.id.layout_time).setOnClickListener {
            history_date_sort_action += 1
            if (compareType != 1) {
                compareType = 1
                showSeletedComparator(compareType)
                compareWay = true
            } else {
                compareWay = !compareWay
            }
            val adapter: HistoryListAdapter = requireView().findViewById<ListView>(R.id.listView).adapter as HistoryListAdapter
            adapter.sort(HistoryComparator(compareType, compareWay))
        }
        requireView().findViewById<LinearLayout>(R.id.layout_up).setOnClickListener {
            history_up_sort_action += 1
            if (compareType != 3) {
                compareType = 3
                showSeletedComparator(compareType)
                compareWay = true
            } else {
                compareWay = !compareWay
            }
            val adapter: HistoryListAdapter = requireView().findViewById<ListView>(R.id.listView).adapter as HistoryListAdapter
            adapter.sort(HistoryComparator(compareType, compareWay))
        }
        requireView().findViewById<LinearLayout>(R.id.layout_down).setOnClickListener {
            history_down_sort_action += 1
            if (compareType != 4) {
                compareType = 4
                showSeletedComparator(compareType)
                compareWay = true
            } else {
                compareWay = !compareWay
            }
            val adapter: HistoryListAdapter = requireView().findViewById<ListView>(R.id.listView).adapter as HistoryListAdapter
            adapter.sort(HistoryComparator(compareType, compareWay))
        }
    }

    /**
     * Clears all history with no confirmation dialog; showDialog with action 1 is the confirmed
     * route.
     */
    fun deleteAll() {
        mPresenter.clearHistoryData(requireContext())
    }

    /**
     * Action 1 clears all history and action 2 deletes the single row dbId; any other value just
     * closes the dialog. dbId is ignored for action 1.
     */
    fun showDialog(showText: String, actionNum: Int, dbId: Long) {
        //初始化AlertDialog
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.custom_dialog)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        val window = dialog.window!!
        // The dialog's window exists only after create, and its content is replaced with
        // history_dialog after show, so the buttons are looked up in that window.
        window.setContentView(R.layout.history_dialog)
        val buttonClear = window.findViewById<Button>(R.id.buttonClear)
        buttonClear.text = showText
        buttonClear.setOnClickListener {
            when (actionNum) {
                1 -> {
                    mPresenter.clearHistoryData(requireContext())
                }
                2 -> {
                    mPresenter.deleteHistoryData(requireContext(), dbId)
                }
            }
            // The dialog closes after either action; Cancel and a touch outside close it without
            // acting.
            dialog.cancel()
        }
        val buttonCancel = window.findViewById<Button>(R.id.buttonCancel)
        buttonCancel.setOnClickListener { dialog.cancel() }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("History List Detach")
        // Ends the attachment made in initView so the presenter stops holding this view.
        mPresenter?.detachView()
    }

    /**
     * Rebuilds uuspeed_export.csv in the app's files directory. It deletes any old copy, creates
     * an empty file and opens it in append mode, so writing starts from an empty file. It writes a
     * header row, then one row per list item, and finally shares the file. Any exception is logged
     * and the share is skipped.
     */
    fun initCvs() {
        history_export_action += 1
        val filePath: String = requireContext().filesDir.absolutePath
        val csv: File = File(filePath, "uuspeed_export.csv")
        try {
            if (csv.exists()) {
                csv.delete()
            }
            csv.createNewFile()
            val fileOutputStream: FileOutputStream = FileOutputStream(csv, true)
            val cs: Charset = Charset.forName("UTF-8")
            val csvWriter = CsvWriter(fileOutputStream, ',', cs)
            // The inner finally closes the writer even if a row fails to write; the outer catch
            // then logs the error, so exportCvs is not reached.
            try {
            val adapter: ListAdapter? = getView()?.findViewById<ListView>(R.id.listView)?.adapter
            // Rows come from the adapter, so the CSV follows the list's current sort order.
            val datas: MutableList<HistoryData>? = (adapter as HistoryListAdapter).historyDatas
            csvWriter.write("日期")
            csvWriter.write("网络")
            csvWriter.write("时延")
            csvWriter.write("下载 " + app_unit)
            csvWriter.write("上传 " + app_unit)
            csvWriter.write("内部IP")
            csvWriter.write("外部IP")
            csvWriter.endRecord()
            csvWriter.flush()
            // With no rows, only a toast is shown; the header-only file is still shared
            // afterwards.
            if (datas == null || datas.isEmpty()) {
                ToastUtils.showToast(context, "")
            } else {
                for (data in datas) {
                    csvWriter.write(Tools.getInstance().formatAllTime(data.time))
                    val netName: CharSequence? = data.netName
                    val networkStr: String
                    // Builds the network column. A WIFI row becomes the prefix plus "WIFI - " plus
                    // its name, or just the prefix plus "WIFI" when the name is null or empty. Any
                    // other type uses its operator instead, for example netType "4G" with operator
                    // "X" gives the prefix plus "4G - X".
                    if (data.netType == "WIFI") {
                        networkStr = if (netName == null || netName.isEmpty()) {
                            getString(R.string.detail_network) + data.netType
                        } else {
                            getString(R.string.detail_network) + data.netType + " - " + data.netName
                        }
                    } else {
                        networkStr = getString(R.string.detail_network) + data.netType + " - " + data.operator
                    }
                    csvWriter.write(networkStr)
                    csvWriter.write(data.ping.toString())
                    // Both speeds go through Tools.formateKbpsToTarget with app_unit, so the
                    // values match the unit written in the header row.
                    csvWriter.write(Tools.formateKbpsToTarget(data.down.toString(), app_unit))
                    csvWriter.write(Tools.formateKbpsToTarget(data.up.toString(), app_unit))
                    csvWriter.write(data.inner_ip)
                    csvWriter.write(data.outer_ip)
                    csvWriter.endRecord()
                    csvWriter.flush()
                }
            }
            } finally {
                csvWriter.close()
            }
            exportCvs(csv)

        } catch (e: java.lang.Exception) {
            Logger.d(e)
            e.printStackTrace()
        }
    }

    /**
     * Removes the same export file; it does nothing when the file is missing and only logs an
     * exception.
     */
    fun deleteCvs() {
        val filePath: String = requireContext().filesDir.absolutePath
        val csv: File = File(filePath, "uuspeed_export.csv")
        try {
            if (csv.exists()) {
                csv.delete()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun exportCvs(csv: File) {
        Logger.d(" file:" + csv.absolutePath)
        Logger.d(" size:" + csv.length())
        val fileUri: Uri
        if (csv.exists()) {
            val intent = Intent(Intent.ACTION_SEND)
            if (Build.VERSION.SDK_INT >= 24) {
                fileUri = FileProvider.getUriForFile(
                    UUSpeedApplication.context,
                    "com.telrirex.uuspeed.csvfileprovider",
                    csv
                )
                Logger.d(fileUri.path)
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            } else {
                fileUri = Uri.fromFile(csv)
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            }
            intent.type = "*/*"
            // The read grant lets the receiving app open the content URI; NEW_TASK is added to the
            // intent itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            requireContext().startActivity(Intent.createChooser(intent, "分享到:"))
        } else {
            // When the file is missing, only a toast is shown and no chooser opens.
            ToastUtils.showToast(context, "分享文件不存在")
        }
    }

}
