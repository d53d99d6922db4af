/*
 * Click and long-click callbacks for a list item, given its view and position.
 */
package com.fenvelio.vidyoads.callback;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
