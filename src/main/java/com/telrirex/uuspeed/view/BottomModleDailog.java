/*
 * Builds a bottom-anchored dialog from a layout with two buttons and reports which one was tapped
 * through a callback. The constructor inflates the view once and routes both buttons to this
 * object's onClick. onClick forwards 1 for open or 0 for cancel to the listener when one is set,
 * then dismisses. show, cancel, isShowing and dismiss delegate to the dialog and swallow
 * exceptions, with isShowing reporting false on failure.
 */
package com.telrirex.uuspeed.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrirex.uuspeed.R;

public class BottomModleDailog implements View.OnClickListener{
    private Dialog bottomDialog = null;
    Context mContext;
    View mView;
    TextView model_open;
    TextView model_cancel;
    private BottomDailogClick mBottomDailogClick;
    public BottomModleDailog(Context context){
        this.mContext = context;
        initView();
    }

    public BottomDailogClick getmBottomDailogClick() {
        return mBottomDailogClick;
    }

    public void setmBottomDailogClick(BottomDailogClick mBottomDailogClick) {
        this.mBottomDailogClick = mBottomDailogClick;
    }

    private void initView(){
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        // Neither outside taps nor the back key close the dialog, so only the two buttons end it.
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.setCancelable(false);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        mView = LayoutInflater.from(mContext).inflate(R.layout.modle_dailog_view, null);
        bottomDialog.setContentView(mView);

        // The cast assumes the inflated root got margin layout params from setContentView; the
        // width is then forced to the full screen width in pixels.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels;
        mView.setLayoutParams(params);

        model_open = mView.findViewById(R.id.model_open);
        model_cancel = mView.findViewById(R.id.model_cancel);
        model_open.setOnClickListener(this);
        model_cancel.setOnClickListener(this);
    }

    public void show(){
        try{
            bottomDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancel(){
        try{
            bottomDialog.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isShowing(){
        try{
            return bottomDialog.isShowing();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public void dismiss(){
        try{
            bottomDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is optional, so each branch checks it before calling.
        if(v.getId() == R.id.model_open && mBottomDailogClick != null){
            mBottomDailogClick.next(1);
        }
        if(v.getId() == R.id.model_cancel && mBottomDailogClick != null){
            mBottomDailogClick.next(0);
        }
        // Dismisses after any click, even with no listener set.
        dismiss();
    }

    public interface BottomDailogClick{
        void next(int id);
    }
}
