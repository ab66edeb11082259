/*
 * Keeps the instance field of ModifyUidActivity within instanceLength characters and updates the
 * numberText2 counter, shown as a count over 12, after every edit. onTextChanged records the text
 * that afterTextChanged then measures against the limit.
 */
package com.dallarex.locationbeacon;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * instance监听器.
 */
class ModifyUidInstanceWatcher implements TextWatcher {
    final ModifyUidActivity activity;
    /**
     * Set in onTextChanged before afterTextChanged reads its length.
     */
    private CharSequence lastText; // 存放上次的输入

    private int selStart;
    private int selEnd;

    /**
     * 构造函数.
     */
    ModifyUidInstanceWatcher(ModifyUidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastText = s;
    }

    /**
     * 当输入内容改变后，数字提示改变
     */
    @Override
    public void afterTextChanged(Editable s) {
        int number = s.length();
        activity.numberText2.setText(String.valueOf(number) + "/" + "12");
        selStart = activity.instanceEdit.getSelectionStart();
        selEnd = activity.instanceEdit.getSelectionEnd();

        // When the text grows past the limit, the character just before the cursor is deleted;
        // e.g. typing a 13th character with instanceLength 12 removes that character again.
        if (lastText.length() > activity.instanceLength) {
            // 删除光标前超出长度的字符
            s.delete(selStart - 1, selEnd);
            // The cursor end is saved first because setText below replaces the field's content.
            int tempSelection = selEnd;
            activity.instanceEdit.setText(s);
            activity.instanceEdit.setSelection(tempSelection);
        }

    }

}
