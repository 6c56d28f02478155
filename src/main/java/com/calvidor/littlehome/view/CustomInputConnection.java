/*
 * Turns a one-character backward delete from the keyboard into a DEL key press and release, so
 * views that handle key events see a backspace. Other deletions keep the default behaviour.
 */
package com.calvidor.littlehome.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;

public class CustomInputConnection extends BaseInputConnection implements InputConnection {
    public CustomInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (beforeLength == 1 && afterLength == 0) {
            // The non-short-circuit & makes sure the key-up is sent even if the key-down returns
            // false.
            return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    & super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }

        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
