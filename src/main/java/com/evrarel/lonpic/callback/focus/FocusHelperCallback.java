/*
 * Told by FocusHelper once for each change of the soft keyboard between shown and hidden.
 */
package com.evrarel.lonpic.callback.focus;

public interface FocusHelperCallback {

    void onInputShow();

    void onInputHide();
}
