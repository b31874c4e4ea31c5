/*
 * Told when the back key is pressed inside a CustomEditText.
 */
package com.evrarel.lonpic.custom.editText;

public interface EditTextCallBack {

    void onInputHide();
}
