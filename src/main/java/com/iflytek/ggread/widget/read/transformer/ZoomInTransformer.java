/*
 * Scales pages around their centre as they move, shrinking both neighbours by their distance from
 * the centre, and hides pages beyond one width away.
 */
package com.iflytek.ggread.widget.read.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ZoomInTransformer extends BaseTransformer {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onTransform(View view, float position) {
        // Position -0.5 and 0.5 both give a scale of 0.5, and 0 gives 1. Beyond 1, the absolute
        // value makes the scale grow again.
        final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        // Alpha is 0 outside [-1, 1]; inside that range it is 2 - scale.
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }

}
