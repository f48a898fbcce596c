/*
 * Lists feedback messages with any reply, and shows a single placeholder row when there are none,
 * with the placeholder text chosen from the response state. setDatas replaces the response,
 * addDatas appends a page, and addFeedback inserts one message at the top, creating an empty
 * container if needed. None of them calls notifyDataSetChanged, so callers must refresh the list
 * themselves.
 */
package com.telrirex.uuspeed.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.mvp.model.bean.FeedbackListBean;

import java.util.ArrayList;

public class ReportMsgAdapter extends BaseAdapter {

    private Context context;
    private FeedbackListBean datas;

    public ReportMsgAdapter(Context context, FeedbackListBean datas) {
        this.context = context;
        this.datas = datas;
    }

    public void addDatas(FeedbackListBean bean){
        // A new page is appended only when both the current and the incoming lists exist;
        // otherwise it is dropped. bean itself must not be null.
        if (datas != null && datas.getData() != null && bean.getData() != null){
            datas.getData().addAll(bean.getData());
        }
    }

    public void setDatas(FeedbackListBean datas) {
        this.datas = datas;
    }

    public void addFeedback(FeedbackListBean.Data feedMsg) {
        if (datas == null || datas.getData() == null){
            // Builds a fresh container with an empty list, so the new message has a list to go
            // into.
            datas = new FeedbackListBean(1,new ArrayList<FeedbackListBean.Data>(),"SUCCESS",(int)System.currentTimeMillis(),"0",""+System.currentTimeMillis(),10,"");
        }

        // Inserting at index 0 keeps the newest message first.
        datas.getData().add(0,feedMsg);
    }

    private int getDataCount(){
        if (datas != null && datas.getData() != null){
            return datas.getData().size();
        }
        return 0;
    }

    @Override
    public int getCount() {

        // Reports one row when there is no data, so getView can supply the placeholder.
        if (getDataCount() == 0) {
            //数据为0，显示空界面
            return 1;
        }
        return getDataCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every branch under an empty count returns a placeholder: null data gives the no-content
        // text, status 0 gives the retry text, and any other status gives no-content again.
        if (getDataCount() == 0) {
            //数据为0，显示空界面
            View nullView = LayoutInflater.from(context).inflate(R.layout.about_feedback_report_null, null);
            TextView textView = nullView.findViewById(R.id.feedback_report_null);

            if (datas == null){
                //datas为null显示，无内容提示文字
                textView.setText(R.string.about_report_my_feedback_null);
                return nullView;
            }else {

                // Status 0 is treated as a failed response, so the user is offered a retry instead
                // of an empty message.
                if (datas.getStatus() == 0) {
                    //返回数据处理错误，显示重试提示文字
                    textView.setText(R.string.about_report_my_feedback_retest);
                    return nullView;
                } else {

                    if (datas.getData() == null || datas.getData().size() == 0) {
                        //服务器请求返回成功，显示无内容提示文字
                        textView.setText(R.string.about_report_my_feedback_null);
                        return nullView;
                    }

                }
            }
        }

        // No convertView reuse: each row is inflated fresh, so no earlier state carries over.
        View inflate = LayoutInflater.from(context).inflate(R.layout.about_feedback_report_item, null);

        TextView timeTextView = inflate.findViewById(R.id.feedback_report_time);
        TextView msgTextView = inflate.findViewById(R.id.feedback_report_msg);
        ImageView imageView = inflate.findViewById(R.id.feedback_divider);
        TextView ansTextView = inflate.findViewById(R.id.feedback_report_answer);

        FeedbackListBean.Data data = datas.getData().get(position);

        timeTextView.setText(data.getDate_time());
        msgTextView.setText(data.getFeedback_content());

        // Comparing with "1".equals on the literal handles a null is_reply, and any value other
        // than "1" hides the divider and the answer.
        if ("1".equals(data.is_reply())) {
            //已回复
            imageView.setVisibility(View.VISIBLE);
            ansTextView.setVisibility(View.VISIBLE);

            ansTextView.setText(data.getReply_content());
        } else {
            //未回复
            imageView.setVisibility(View.GONE);
            ansTextView.setVisibility(View.GONE);

        }


        return inflate;
    }

}
