/*
 * Clips everything the ImageView draws to a rounded rectangle the size of the view. The corner
 * radii are read once from the layout in the constructor.
 */
package com.mirevio.antique.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirevio.antique.R;

/**
 * An ImageView with rounded corners; the corner radii are roundWidth (across) and roundHeight
 * (down) from the layout (styleable RoundAngleImageView).
 */
public class RoundAngleImageView extends ImageView {

    private float roundWidth;
    private float roundHeight;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    /**
     * Both shorter constructors pass through to the three-argument one, so the attributes are read
     * on every path.
     */
    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView, defStyle, 0);
        // Unset radii default to 5 dp in pixels, for example 10 px on a density-2 screen.
        roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, 5 * density);
        roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, 5 * density);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path and rectangle are reused on each draw, so reset clears the last frame's shape
        // before the current size is added.
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        // restoreToCount removes the clip again, so nothing drawn after this view is cut by it.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

}
