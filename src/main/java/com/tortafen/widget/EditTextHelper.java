/*
 * Two static helpers that edit an EditText at the cursor: one inserts text, the other simulates a
 * delete key press.
 */
package com.tortafen.widget;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;

public abstract class EditTextHelper {
    public static void insertText(EditText editText, CharSequence text) {
        // With a range selected, the text goes in before it and nothing is replaced.
        int index = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        editable.insert(index, text);
    }

    // Sends a KEYCODE_DEL key-down event.
    public static void deleteChar(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(0, 67));
    }
}
