/*
 * Flips pages about their horizontal centre line, 180 degrees around the X axis per unit of
 * position.
 */
package com.iflytek.ggread.widget.read.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class FlipVerticalTransformer extends BaseTransformer {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onTransform(View page, float position) {
        final float rotation = -180f * position;
        // Once a page is rotated past 90 degrees either way it is hidden. Position 0.6 gives -108
        // degrees, so alpha 0.
        page.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationX(rotation);
    }

}
