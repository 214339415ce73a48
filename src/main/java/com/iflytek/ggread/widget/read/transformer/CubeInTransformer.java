/*
 * Rotates pages about their vertical outer edge around the Y axis, at -90 degrees per unit of
 * position, so neighbouring pages meet like the inside of a cube.
 */
package com.iflytek.ggread.widget.read.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class CubeInTransformer extends BaseTransformer {

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onTransform(View view, float position) {
        // A page to the right pivots on its left edge, any other on its right edge. Position 0.5
        // gives a Y rotation of -45 degrees.
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }

}
