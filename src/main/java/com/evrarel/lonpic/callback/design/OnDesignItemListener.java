/*
 * Callbacks from the long picture. DesignAdapter calls the photo, text and add callbacks on taps,
 * passing the tapped item's holder.
 */
package com.evrarel.lonpic.callback.design;

import com.evrarel.lonpic.adapter.DesignAdapter;

public interface OnDesignItemListener {

    void onWorkspaceScroll(int dx, int oldState, int finalState, int globalState);

    void onPhotoSelected(DesignAdapter.ViewHolder holder);

    void onPhotoTextEdit(DesignAdapter.ViewHolder holder);

    void onPhotoAddRequested(DesignAdapter.ViewHolder holder);
}
