package com.mirevio.antique.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Click listener for list row views. It reads the positions stored as tags on convertView under
 * the given tag keys and passes them to onClickCallBack in the same order.
 */
public abstract class OnConvertViewClickListener implements View.OnClickListener {

    private View convertView;
    private Integer[] positionIds;

    public OnConvertViewClickListener(View convertView, Integer... positionIds) {
        this.convertView = convertView;
        this.positionIds = positionIds;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    @Override
    public void onClick(View v) {
        int[] positions = new int[positionIds.length];
        int len = positionIds.length;
        for (int i = 0; i < len; i++) {
            // Each key must hold an Integer tag; a missing tag unboxes null and throws.
            positions[i] = (Integer) convertView.getTag(positionIds[i]);
        }
        onClickCallBack(v, positions);
    }

    public abstract void onClickCallBack(View v, int... positions);
}
