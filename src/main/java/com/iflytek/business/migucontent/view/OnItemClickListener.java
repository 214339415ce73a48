/*
 * Callback for a tapped item, passing both its view and its data.
 */
package com.iflytek.business.migucontent.view;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View itemView, T data);
}
