/*
 * Keeps the namespace field of ModifyUidActivity within namespaceLength characters and updates the
 * numberText1 counter, shown as a count over 20, after every edit. onTextChanged records the text
 * that afterTextChanged then measures against the limit.
 */
package com.dallarex.locationbeacon;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * namespace监听器.
 */
class ModifyUidNamespaceWatcher implements TextWatcher {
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
    ModifyUidNamespaceWatcher(ModifyUidActivity activity) {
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
        activity.numberText1.setText(String.valueOf(number) + "/" + "20");
        selStart = activity.namespaceEdit.getSelectionStart();
        selEnd = activity.namespaceEdit.getSelectionEnd();

        // When the text grows past the limit, the character just before the cursor is deleted;
        // e.g. typing a 21st character with namespaceLength 20 removes that character again.
        if (lastText.length() > activity.namespaceLength) {
            // 删除光标前超出长度的字符
            s.delete(selStart - 1, selEnd);
            // The cursor end is saved first because setText below replaces the field's content.
            int tempSelection = selEnd;
            activity.namespaceEdit.setText(s);
            activity.namespaceEdit.setSelection(tempSelection);
        }

    }

}
