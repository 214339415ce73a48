/*
 * Tilts pages in the screen plane about their top centre, at -15 degrees per unit of position.
 */
package com.iflytek.ggread.widget.read.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class RotateUpTransformer extends BaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        // Position 1 gives -15 degrees and -0.5 gives 7.5 degrees.
        final float rotation = ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0f);
        // Horizontal translation is reset to zero on every call, so no earlier offset remains.
        view.setTranslationX(0f);
        view.setRotation(rotation);
    }

}
