/*
 * Keeps the UUID field of ModifyiBeaconActivity within uuidLength characters and updates
 * numberText, shown as a count over 32, after every edit. onTextChanged records the text that
 * afterTextChanged then measures against the limit.
 */
package com.dallarex.locationbeacon;

import android.text.Editable;
import android.text.TextWatcher;

class ModifyiBeaconTextWatcher implements TextWatcher {
    final ModifyiBeaconActivity activity;
    /**
     * Set in onTextChanged before afterTextChanged reads its length.
     */
    private CharSequence lastText;
    private int selStart;
    private int selEnd;

    ModifyiBeaconTextWatcher(ModifyiBeaconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.lastText = charSequence;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int length = editable.length();
        // The count comes from the edited text, e.g. 16 characters show "16/32".
        this.activity.numberText.setText(String.valueOf(length) + "/" + "32");
        this.selStart = this.activity.uuidText.getSelectionStart();
        this.selEnd = this.activity.uuidText.getSelectionEnd();
        // Past uuidLength, the character before the cursor is removed and the cursor is put
        // back at its old end.
        if (this.lastText.length() > this.activity.uuidLength) {
            editable.delete(this.selStart - 1, this.selEnd);
            // The cursor end is saved first because setText below replaces the field's content.
            int tempSelection = this.selEnd;
            this.activity.uuidText.setText(editable);
            this.activity.uuidText.setSelection(tempSelection);
        }
    }
}
