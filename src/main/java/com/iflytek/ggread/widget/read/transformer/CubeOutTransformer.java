/*
 * Rotates pages about the edge facing the centre page, at 90 degrees per unit of position, so
 * pages turn like the outside of a cube.
 */
package com.iflytek.ggread.widget.read.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class CubeOutTransformer extends BaseTransformer {

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onTransform(View view, float position) {
        // The pivot is vertically centred. Position -0.5 gives a Y rotation of -45 degrees about
        // the right edge.
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

}
