/*
 * Lets the user edit a nickname and returns it to the caller. The caller's current value arrives
 * as the "nick" string extra and is prefilled, unless it is null, empty or equal to the
 * `user_detail_default` string. Tapping the toolbar text returns the edited text under the same
 * "nick" key with `RESULT_OK`, but only when the text is non-empty. Otherwise a toast asks for
 * input and the screen stays open. A clear button is shown only while the field has text.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_nickname_input.*

public class UserNicknameInputActivity : BaseActivity() {

    companion object {
        /**
         * Other code can read this value, but only this class can change it.
         */
        var NICKNAME_INPUT = 1102
            private set
    }

    override fun layoutId(): Int {
        return R.layout.activity_nickname_input
    }

    override fun initData() {
        activity_main_toolbar_title.text = getString(R.string.user_detail_nickname_input_title)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener {
            finish()
        }
        activity_main_toolbar_share.visibility = View.GONE
        activity_main_toolbar_share_bg.visibility = View.GONE
        activity_main_toolbar_share_tv.visibility = View.VISIBLE
        activity_main_toolbar_share_tv.text = getString(R.string.user_detail_nickname_input_finish)
        activity_main_toolbar_share_tv.setOnClickListener {
            // Empty input is rejected here, so a caller receiving `RESULT_OK` always gets a
            // non-empty "nick" extra.
            if (activity_nick_input_et.text.toString().length == 0) {
                ToastUtils.showToast(this, getString(R.string.user_detail_nickname_input_tips))
            } else {
                var intent = Intent();
                intent.putExtra("nick", activity_nick_input_et.text.toString());
                setResult(Activity.RESULT_OK, intent);
                finish()
            }
        }

        var oldNick = getIntent().getStringExtra("nick")
        if (oldNick == null || oldNick!!.length == 0 || oldNick!!.equals(getString(R.string.user_detail_default))) {
            activity_nick_input_et.setText("")
            user_nick_name_input_clear.visibility = View.GONE
        } else {
            activity_nick_input_et.setText(oldNick)
            // Places the cursor after the prefilled text.
            activity_nick_input_et.setSelection(activity_nick_input_et.text.toString().length)
            user_nick_name_input_clear.visibility = View.VISIBLE
        }

        activity_nick_input_et.addTextChangedListener(object : TextWatcher {
            // Keeps the clear button's visibility in step with whether the field holds any text.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    user_nick_name_input_clear.visibility = View.VISIBLE
                } else {
                    user_nick_name_input_clear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        user_nick_name_input_clear.setOnClickListener {
            // Setting empty text triggers the watcher above, which hides this button.
            activity_nick_input_et.setText("")
        }
    }

    override fun initView() {}

    override fun start() {}
}
