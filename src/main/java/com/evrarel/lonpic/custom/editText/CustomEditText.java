/*
 * An EditText that starts read-only and is switched on and off through setEditable, which also
 * moves focus. A callback set on it hears the back key before the input method does.
 */
package com.evrarel.lonpic.custom.editText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * A text box that is a plain clickable box until it is made editable.
 */
public class CustomEditText extends EditText {

    private EditTextCallBack callBack;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEditable(false);
    }

    /**
     * While not focusable, taps reach click listeners instead of placing a cursor. Turning editing
     * on requests focus, and turning it off clears focus.
     */
    public void setEditable(boolean editable) {
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
        if (editable)
            requestFocus();
        else
            clearFocus();
    }

    public void setEditTextCallBack(EditTextCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        //返回键收起键盘
        if (keyCode == KeyEvent.KEYCODE_BACK && callBack != null)
            callBack.onInputHide();
        // The key is still passed on, so normal back handling continues after the callback.
        return super.onKeyPreIme(keyCode, event);
    }
}
