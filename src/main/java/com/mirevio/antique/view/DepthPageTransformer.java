package com.mirevio.antique.view;

import android.view.View;

/**
 * Page turn "into depth": the page leaving to the left slides away as usual, the page coming from
 * the right rises from behind it, fading in and growing from 75% to full size.
 */
public class DepthPageTransformer implements ChildViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1) {
            // Off screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) {
            // The page moving out to the left: the plain slide.
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            // The page coming in from the right: held in place behind, fading in and growing.
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // Off screen to the right.
            view.setAlpha(0);
        }
    }

}
