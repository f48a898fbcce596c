/*
 * Runs a feedback screen where the user writes a message of up to EDIT_MAX_LENGTH characters and
 * sends it through FeedbackPresenter, above a collapsible list of earlier feedback that is loaded
 * page by page. The presenter reports back through the contract callbacks: showReplyData replaces
 * the adapter's data with a first page, addReplyData appends a later page, and feedbackFinish or
 * feedbackFailed ends a send. The list_img tag ("open" or "close") records the toggle state, while
 * total and page decide when scrolling to the bottom asks for more. initView must attach the
 * presenter before any request is made, and onDestroy detaches it.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout

import com.orhanobut.logger.Logger
import com.telrirex.dashboard.DimensionUtils
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.FeedbackContract
import com.telrirex.uuspeed.mvp.model.bean.FeedbackListBean
import com.telrirex.uuspeed.mvp.presenter.FeedbackPresenter
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.view.BottomListenScrollView
import com.telrirex.uuspeed.utils.NoScrollListView as ListScrollView
import kotlinx.android.synthetic.main.activity_about_feedback.*

/**
 * 反馈列表
 */
class AboutFeedbackActivity : BaseActivity(), FeedbackContract.View {


    // Set true only in showReplyData, so once a first page has arrived, reopening the list shows
    // the loaded rows again without a new request.
    var isInit = false
    var listScrollView: ListScrollView? = null
    // Server-reported item count; the scroll-bottom listener keeps requesting pages while the
    // adapter holds fewer rows than this.
    var total = 0
    val mPresenter by lazy { FeedbackPresenter() }
    private val EDIT_MAX_LENGTH = 200
    // Persisted through Preference under "last_reply_time", defaulting to the current time when
    // nothing is stored; every list response overwrites it, and every list request sends it.
    var lastReplyTime: Long by Preference("last_reply_time", System.currentTimeMillis())
    // Only the scroll-bottom listener advances this, and it does so before requesting the next
    // page; first-page requests pass 1 directly.
    var page = 1


    // Built at construction with this activity and no data; the same instance backs the list view
    // created in setFeedbackList.
    var adapter: ReportMsgAdapter = ReportMsgAdapter(this, null)
    private var context: Context? = null

    // Appends a later page; unlike showReplyData it leaves isInit unchanged.
    override fun addReplyData(feedbackListBean: FeedbackListBean) {
        this.total = feedbackListBean.total.toInt()
        lastReplyTime = feedbackListBean.last_reply_time.toLong()

        loading_img.visibility = View.GONE
        listScrollView?.visibility = View.VISIBLE
        adapter.addDatas(feedbackListBean)
        adapter.notifyDataSetChanged()
    }

    // Handles a first-page response by replacing the adapter data and marking the list as loaded.
    override fun showReplyData(feedbackListBean: FeedbackListBean) {
        this.isInit = true
        this.total = feedbackListBean.total.toInt()
        lastReplyTime = feedbackListBean.last_reply_time.toLong()

        loading_img.visibility = View.GONE
        listScrollView?.visibility = View.VISIBLE
        adapter.setDatas(feedbackListBean)
        adapter.notifyDataSetChanged()
    }

    // Restores the send button, then adds a local row built from the sent text with id "-1" and
    // the current formatted time, so the message appears without reloading the list.
    override fun feedbackFinish(feedbackContent: String) {
        setNormalSendingReportBtnUI()
        ToastUtils.showToast(this@AboutFeedbackActivity, getString(R.string.about_report_thanks))
        adapter.addFeedback(FeedbackListBean.Data("-1", Tools.getInstance().formatDayTime(System.currentTimeMillis()), feedbackContent, "01\\/11\\/3", "", ""))
        adapter.notifyDataSetChanged()
    }

    // Only restores the button; the input was already cleared when sending began, so the failed
    // text is not put back.
    override fun feedbackFailed() {
        setNormalSendingReportBtnUI()
        ToastUtils.showToast(this@AboutFeedbackActivity, getString(R.string.about_report_sorry))
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    // A themeType of 4 selects the light image and colour variants here and in every other theme
    // check in this class.
    override fun initData() {
        context = this@AboutFeedbackActivity
        activity_main_toolbar_title.text = getString(R.string.report_title)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener { this@AboutFeedbackActivity.finish() }
        if (UUSpeedApplication.themeType == 4) {
            list_img.setImageResource(R.mipmap.activity_about_btn_feedback_list_open_light)
        }
    }


    // The null guard makes this idempotent, so repeated calls never add a second list view; the
    // list gets a 15-unit top margin converted by DimensionUtils and has no dividers.
    fun setFeedbackList() {
        if (listScrollView != null) {
            return
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, DimensionUtils.getSizeInPixels(15f, this).toInt(), 0, 0)
        listScrollView = ListScrollView(this)
        listScrollView?.setDivider(null)
        listScrollView?.setDividerHeight(DimensionUtils.getSizeInPixels(0f, this).toInt())
        listScrollView?.setLayoutParams(params)
        listScrollView?.setAdapter(adapter)
        main_report_layout.addView(listScrollView)

    }


    override fun initView() {
        mPresenter.attachView(this)

        setFeedbackList()
        // With "hasReply" set, the list stays hidden while the first page loads; otherwise the
        // screen starts in the collapsed state.
        if (intent.getBooleanExtra("hasReply", false)) {
            listScrollView?.visibility = View.GONE
            mPresenter.getFeedbackList(this, lastReplyTime, 1)
        } else {
            showCloseListStatus()
        }

        (loading_img.drawable as AnimationDrawable).start()
        // Length 0 shows the full allowance of 200 remaining characters.
        setReportTextTips(0)
        report_edit.setOnClickListener {
            scroller.scrollTo(0, 0)
        }
        report_send_btn.setOnClickListener {
            // Only an exactly empty text is rejected; whitespace is sent as entered.
            if (report_edit.text.toString() == "") {
                ToastUtils.showToast(this@AboutFeedbackActivity, getString(R.string.about_reprot_string))
            } else {
                // Makes the button unclickable before the request, so further taps send nothing
                // until feedbackFinish or feedbackFailed restores it.
                setSendingReportBtnUI()
                mPresenter.feedback(this, report_edit.text.toString())
                //clear
                report_edit.setText("")
                setReportTextTips(0)
                Tools.getInstance().hindInput(this@AboutFeedbackActivity, this@AboutFeedbackActivity)

            }
        }
        // Enforces EDIT_MAX_LENGTH on every edit and keeps the remaining-characters counter
        // current.
        report_edit.addTextChangedListener(object : TextWatcher {

            /**
             * 记录输入的字符对象
             */
            private var tempChars: CharSequence? = null
            private var editStart: Int = 0
            private var editEnd: Int = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                tempChars = s
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                //记录光标的位置
                editStart = report_edit.selectionStart
                editEnd = report_edit.selectionEnd
                // Lengths up to the limit only refresh the counter; a longer text is trimmed
                // instead.
                val num = tempChars!!.length
                if (num > EDIT_MAX_LENGTH) {
                    ToastUtils.showToast(this@AboutFeedbackActivity, getString(R.string.about_report_text_nomore))
                    // Trims the excess characters just before the cursor end. For example, 198
                    // characters plus 5 pasted at the end gives 203, and deleting 200..203 leaves
                    // exactly 200.
                    val cursor = editEnd - (num - EDIT_MAX_LENGTH)
                    s.delete(cursor, editEnd)
                    // Calling setText runs this watcher again with the trimmed text, which now
                    // falls into the else branch and refreshes the counter that this branch skips.
                    report_edit.setText(s)
                    //设置新光标所在的位置
                    report_edit.setSelection(minOf(cursor, report_edit.text.length))
                } else {
                    setReportTextTips(num)
                }
                // Reaching exactly the limit also shows the warning, though nothing is trimmed.
                if (num == EDIT_MAX_LENGTH) {
                    ToastUtils.showToast(this@AboutFeedbackActivity, getString(R.string.about_report_text_nomore))
                }
            }
        })
        scroller.setScrollBottomListener(object : BottomListenScrollView.ScrollBottomListener {
            override fun scrollBottom() {

                // The isLoading check stops a second page request while one is still pending.
                if (!mPresenter.isLoading) {

                    // For example, with total 25 and 10 rows loaded, page goes from 1 to 2 and is
                    // requested; once the adapter holds 25 rows, no further request is made.
                    if (adapter.count < total) {
                        page += 1
                        mPresenter.loadMoreFeedbackList(this@AboutFeedbackActivity, lastReplyTime, page)
                    }
                }
            }
        })
        list_img_layout.setOnClickListener {
            Logger.d("click img")
            // The "close" tag means the list is collapsed.
            if (list_img.tag == "close") {

                // Before any first page has arrived, the list stays hidden and page 1 is
                // requested; after that, the loaded rows are simply shown again.
                if (!isInit) {
                    listScrollView?.visibility = View.GONE
                    mPresenter.getFeedbackList(this, lastReplyTime, 1)
                } else {
                    showOpenListStatus()
                    loading_img.visibility = View.GONE
                    listScrollView?.visibility = View.VISIBLE
                }


            } else {
                showCloseListStatus()

            }

        }

    }


    // Builds the prefix, the remaining count and the unit word, then colours only the count. For
    // example, length 0 gives 200 and the plural word, and length 199 gives 1 and the singular
    // word.
    fun setReportTextTips(length: Int) {
        val num = getString(R.string.about_report_can_text)
        val word: String = if ((EDIT_MAX_LENGTH - length) > 1) {
            getString(R.string.about_report_words)
        } else {
            getString(R.string.about_report_word)
        }
        val numSpannableString = SpannableString(num + (EDIT_MAX_LENGTH - length) + word)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#ffcc33"))
        // The span runs from the end of the prefix to the start of the word, so it covers exactly
        // the digits.
        numSpannableString.setSpan(if (UUSpeedApplication.themeType == 4) ForegroundColorSpan(Color.parseColor("#80132E7B")) else colorSpan, num.length, (numSpannableString.length - word.length), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        report_txt_num.text = numSpannableString
    }

    // Switches the toggle image to its close variant, tags the state "open" and shows the loading
    // image; showing the list itself is left to the callers.
    override fun showOpenListStatus() {

        if (UUSpeedApplication.themeType == 4) {
            list_img.setImageResource(R.mipmap.activity_about_btn_feedback_list_close_light)
        } else {
            list_img.setImageResource(R.mipmap.activity_about_btn_feedback_list_close)
        }
        list_img.tag = "open"
        loading_img.visibility = View.VISIBLE
    }

    // Collapses the list by hiding both the loading image and the list view.
    override fun showCloseListStatus() {
        if (UUSpeedApplication.themeType == 4) {
            list_img.setImageResource(R.mipmap.activity_about_btn_feedback_list_open_light)
        } else {
            list_img.setImageResource(R.mipmap.activity_about_btn_feedback_list_open)
        }
        list_img.tag = "close"
        loading_img.visibility = View.GONE
        listScrollView?.visibility = View.GONE

    }

    // Puts the button in its sending look and turns off isClickable so it ignores taps until
    // setNormalSendingReportBtnUI runs.
    private fun setSendingReportBtnUI() {
        report_send_btn.setBackgroundResource(R.drawable.about_btn_sending)
        report_send_btn.isClickable = false
        report_send_btn.setText(R.string.about_report_status_sending)
        report_send_btn.setTextColor(Color.WHITE)
    }

    private fun setNormalSendingReportBtnUI() {
        if (UUSpeedApplication.themeType == 4) {
            report_send_btn.setBackgroundResource(R.drawable.activity_about_light_btn_send)
        } else {
            report_send_btn.setBackgroundResource(R.drawable.activity_about_btn_send)
        }
        report_send_btn.isClickable = true
        report_send_btn.setText(R.string.about_report_feedback)
        report_send_btn.setTextColor(Color.WHITE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view attached at the start of initView.
        mPresenter?.detachView()
    }

    override fun start() {
    }

    // Supplies the layout whose views this class reaches through the synthetic properties.
    override fun layoutId() = R.layout.activity_about_feedback

}
