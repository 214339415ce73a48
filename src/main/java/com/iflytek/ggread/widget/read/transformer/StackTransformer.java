/*
 * Leaves pages on the left scrolling normally while pinning pages on the right to the centre, so
 * each new page appears stacked in place.
 */
package com.iflytek.ggread.widget.read.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class StackTransformer extends BaseTransformer {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onTransform(View view, float position) {
        // For position > 0, -width * position cancels the scroll offset exactly.
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }

}
