/*
 * Builds a share popup anchored at the bottom with Wechat, Wechat Moments and QQ buttons, and
 * sends one Platform.ShareParams through ShareSDK. Either constructor fills params with an image,
 * title, text and links, inflates the popup layout, looks up the buttons and wires them in
 * initClickEvent. show then displays the popup at the bottom of mainView's window. Each button
 * checks that the matching client is installed and passes params to the ShareSDK platform with
 * this object as listener. The listener callbacks only log the result. The first constructor
 * builds the text from a HistoryData record; the second takes the caller's title and text with a
 * fixed link.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.orhanobut.logger.Logger;
import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.mvp.model.bean.HistoryData;

import java.util.HashMap;

public class SharePopupWindowUtils implements PlatformActionListener {

  private static final String TAG = "SharePopupUtils";
  private PopupWindow sharePopup = null;
  private Context context;
  private View shareView;
  private View mainView;
  private View shareContent;
  private LinearLayout share_btn_weixin;
  private LinearLayout share_btn_weixin_friend;
  private LinearLayout share_btn_qq;
  private LinearLayout share_btn_weibo;
  private String shareString = "";
  private HistoryData shareInfo = null;
  /**
   * Shared by all buttons and filled once by the constructor, so every platform receives the same
   * content.
   */
  private Platform.ShareParams params = new Platform.ShareParams();

  public SharePopupWindowUtils(Context context, HistoryData history, View shareView, View view) {
    this.context = context;
    this.shareView = shareView;
    this.mainView = view;
    this.shareInfo = history;

    // Both constructors attach the same logo bitmap as image data and pass share type 4 to
    // ShareSDK unchanged.
    params.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share));
    params.setShareType(4);
    params.setTitle(context.getString(R.string.share_main_title));
    // Joins localized fragments with the record's operator, network type, the rounded speed from
    // getSpeedMsg and its rate followed by a percent sign.
    shareString = context.getString(R.string.detail_share_my)+history.getOperator()+history.getNetType()+context.getString(R.string.detail_share_speed_is)+ getSpeedMsg(history)+","+
    context.getString(R.string.detail_share_fast_than)+history.getRate()+"%"+context.getString(R.string.detail_share_users)+","+
    context.getString(R.string.detail_share_ask);
    params.setText(shareString);
    // The same share link serves as both the title link and the content link.
    params.setTitleUrl(history.getShare_url());
    params.setUrl(history.getShare_url());
    Logger.d("share url:" + history.getShare_url());

    final LayoutInflater fatherLayout = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    shareContent = fatherLayout.inflate(R.layout.popup_share_dailog, null);
    // Full width, with height fitted to the inflated layout.
    sharePopup = new PopupWindow(shareContent,
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    // An empty background drawable, which PopupWindow relies on to react to outside touches on
    // older Android versions.
    sharePopup.setBackgroundDrawable(new BitmapDrawable());
    sharePopup.setAnimationStyle(android.R.style.Animation_Dialog);
    sharePopup.setTouchable(true);
    // Focusable, so the popup receives key input such as Back.
    sharePopup.setFocusable(true);
    sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      public void onDismiss() {
        Logger.d("share pop dismiss.");
      }
    });
    share_btn_weixin = (LinearLayout) shareContent
        .findViewById(R.id.share_weixin);
    share_btn_weixin_friend = (LinearLayout) shareContent
        .findViewById(R.id.share_weixinpengyou);
    share_btn_qq = (LinearLayout) shareContent.findViewById(R.id.share_qq);

    // Must come after the three button lookups above, because it sets listeners on those views.
    initClickEvent();

  }

  public SharePopupWindowUtils(Context context, String title, String content, View shareView,
      View view) {
    this.context = context;
    this.shareView = shareView;
    this.mainView = view;


    params.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share));
    params.setShareType(4);
    params.setTitle(title);
    shareString = content;
    params.setText(shareString);
    // With no HistoryData record, this constructor uses a fixed link and leaves shareInfo null.
    params.setTitleUrl("http://share.example/");
    params.setUrl("http://share.example/");

    final LayoutInflater fatherLayout = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    shareContent = fatherLayout.inflate(R.layout.popup_share_dailog, null);
    sharePopup = new PopupWindow(shareContent,
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    sharePopup.setBackgroundDrawable(new BitmapDrawable());
    sharePopup.setAnimationStyle(android.R.style.Animation_Dialog);
    sharePopup.setTouchable(true);
    sharePopup.setFocusable(true);
    sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      public void onDismiss() {
        Logger.d("share pop dismiss.");
      }
    });

    share_btn_weixin = (LinearLayout) shareContent
        .findViewById(R.id.share_weixin);
    share_btn_weixin_friend = (LinearLayout) shareContent
        .findViewById(R.id.share_weixinpengyou);
    share_btn_qq = (LinearLayout) shareContent.findViewById(R.id.share_qq);

    initClickEvent();

  }

  private void initClickEvent() {
    share_btn_weixin.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Both Wechat buttons check for the Wechat client, and they close the popup whether or not
        // sharing started.
        if (Tools.Companion.getInstance().isInstallWechat(context)) {
          Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
          weixin.setPlatformActionListener(SharePopupWindowUtils.this);
          weixin.share(params);
        } else {
          ToastUtils.showToast(context, "微信客户端没有安装!");
        }
        cancelPopupWindow();
      }
    });
    share_btn_weixin_friend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Tools.Companion.getInstance().isInstallWechat(context)) {
          Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
          weixin.setPlatformActionListener(SharePopupWindowUtils.this);
          weixin.share(params);
        } else {
          ToastUtils.showToast(context, "微信客户端没有安装!");
        }
        cancelPopupWindow();
      }
    });

    share_btn_qq.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Unlike the Wechat buttons, this one dismisses the popup only after a share starts; if QQ
        // is missing, the popup stays open behind the toast.
        if (Tools.Companion.getInstance().isInstallMobileQQ(context)) {
          Platform qq = ShareSDK.getPlatform(QQ.NAME);
          qq.setPlatformActionListener(SharePopupWindowUtils.this);
          qq.share(params);
          cancelPopupWindow();
        } else {
          ToastUtils.showToast(context, "QQ客户端没有安装!");

        }

      }
    });
  }

  /**
   * Values below 1024 become "1M". Otherwise the value divided by 1024 goes through Tools.Number2,
   * 1 is added, and the sum is truncated to an int. For example, if Number2 returns 2.5, the text
   * is "3M".
   */
  private String getSpeedMsg(HistoryData data) {

    if(data.getDown()<1024){
      return "1M";
    }else{
      return (int)(Tools.Companion.Number2(data.getDown()/1024)+1)+"M";
    }


  }

  /**
   * Call after construction to choose whether touches outside the popup close it.
   */
  public void setSharePopupOutside(boolean touch) {
    sharePopup.setOutsideTouchable(touch);
  }

  /**
   * 关闭弹窗
   */
  public void cancelPopupWindow() {
    if (sharePopup != null) {
      sharePopup.dismiss();
    }
  }

  public void show() {
    if (sharePopup != null) {
      // mainView only supplies the window; the popup sits at the bottom edge, centered
      // horizontally, with no offset.
      sharePopup.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
  }

  /**
   * All three ShareSDK callbacks only write a log line, so success, error and cancel look the same
   * to the user.
   */
  @Override
  public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    Logger.d("onComplete");
  }

  @Override
  public void onError(Platform platform, int i, Throwable throwable) {
    Logger.d("onError");
  }

  @Override
  public void onCancel(Platform platform, int i) {
    Logger.d("onCancel");
  }
}
