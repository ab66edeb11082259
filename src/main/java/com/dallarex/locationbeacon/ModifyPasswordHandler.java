/*
 * Turns result codes posted by ModifyPasswordReceiver into actions on ModifyPasswoedActivity.
 * Message 0 shows the wrong-password toast, message 1 calls modifyPassword, and other codes are
 * ignored. The handler is built with Handler's no-argument constructor, so messages run on the
 * looper of the thread that created it.
 */
package com.dallarex.locationbeacon;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 处理消息的类.
 */
class ModifyPasswordHandler extends Handler {

    /**
     * Screen used both for the toast and for the password change.
     */
    final ModifyPasswoedActivity activity;

    /**
     * 构造函数.
     */
    ModifyPasswordHandler(ModifyPasswoedActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // 密码错误
            Toast.makeText(activity, activity.getString(R.string.toast_password_error), Toast.LENGTH_SHORT).show();
            break;
        case 1:
            // 密码正确
            activity.modifyPassword();
            break;
        default:
            break;
        }
    }
}
