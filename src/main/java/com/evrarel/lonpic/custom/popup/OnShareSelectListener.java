/*
 * Callback through which the share grid hands back the tapped target.
 */
package com.evrarel.lonpic.custom.popup;

import com.evrarel.lonpic.bean.ShareInfo;

public interface OnShareSelectListener {
    void onShareSelected(ShareInfo info);
}
