/*
 * Receives the item view whose delete button was tapped in ContentListAdapter, not its position.
 */
package com.evrarel.lonpic.callback.item;

import android.view.View;

public interface OnItemDeleteListener {

    void onItemDelete(View view);
}
