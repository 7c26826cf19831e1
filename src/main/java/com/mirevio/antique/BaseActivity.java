package com.mirevio.antique;

import android.app.Activity;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Common base of the screens. Each screen calls initView() and setOnClickListner() itself in
 * onCreate, after setContentView, so this class does not call them.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Options for the pictures a screen loads: the default logo while loading, for an empty URI
     * and on failure; cached in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_logo)
            .showImageForEmptyUri(R.drawable.default_logo)
            .showImageOnFail(R.drawable.default_logo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** Looks up the views of the screen's layout. */
    public abstract void initView();

    /** Sets the listeners of the screen's views. */
    public abstract void setOnClickListner();

}
