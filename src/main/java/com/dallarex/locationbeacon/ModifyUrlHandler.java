/*
 * Maps result codes from ModifyUrlReceiver for the URL screen. Message 0 shows the wrong-password
 * toast, and message 1 calls writeUrlSettings. Other codes are ignored.
 */
package com.dallarex.locationbeacon;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 处理消息的类.
 */
class ModifyUrlHandler extends Handler {

    final ModifyUrlActivity activity;

    /**
     * 构造函数.
     */
    ModifyUrlHandler(ModifyUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // 密码错误
            Toast.makeText(activity, activity.getString(R.string.toast_password_error), Toast.LENGTH_SHORT).show();
            break;
        case 1:
            // 密码正确
            if (activity.resumed) {
                activity.writeUrlSettings();
            }
            break;
        default:
            break;
        }
    }
}
