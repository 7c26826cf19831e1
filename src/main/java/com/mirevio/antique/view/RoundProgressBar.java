/*
 * Draws a progress ring: a full circle in the ring colour, then an arc or filled sector for
 * progress/max starting at the top, and in STROKE style the whole-number percentage centred
 * inside. Attributes are read once in the constructor. setProgress clamps the value and requests
 * the redraw.
 */
package com.mirevio.antique.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mirevio.antique.R;

/**
 * A ring with the progress drawn over it as an arc (or, in the FILL style, as a filled sector) and
 * the percentage in the middle. Colours, ring width, text, max and style come from the layout
 * (styleable RoundProgressBar).
 */
public class RoundProgressBar extends View {

    /**
     * The style attribute is compared with these two values in onDraw; any other number draws the
     * arc like STROKE but skips the text.
     */
    private static final int STROKE = 0;
    private static final int FILL = 1;

    /**
     * One Paint serves every step of onDraw, so each step sets the colour, style and width it
     * needs.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int style;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0xe6, 0x5c, 0x2e));
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth1, 5 * density);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.rgb(0xe6, 0x5c, 0x2e));
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style1, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // The stroke is centred on the circle, so half the ring width comes off the radius to keep
        // the ring inside the view: a 100 by 80 view with a 10 px ring gets radius 40 - 5 = 35.
        float radius = Math.min(centreX, centreY) - roundWidth / 2;

        // the ring
        paint.setShader(null);
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centreX, centreY, radius, paint);

        // the progress, clockwise from the top
        paint.setColor(roundProgressColor);
        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        // Progress 25 of max 100 sweeps 90 degrees; start angle -90 is the top, and a positive
        // sweep runs clockwise.
        float sweep = 360f * progress / max;
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // With useCenter true the arc is joined to the centre as a sector, and it is drawn
            // only for non-zero progress.
            if (progress != 0) {
                canvas.drawArc(oval, -90, sweep, true, paint);
            }
        } else {
            canvas.drawArc(oval, -90, sweep, false, paint);
        }

        // the percentage
        int percent = (int) (100f * progress / max);
        if (textIsDisplayable && style == STROKE) {
            // Width 0 and FILL style draw the text as filled glyphs, not outlined with the ring
            // width.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = percent + "%";
            float textWidth = paint.measureText(text);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent + descent puts the middle of the
            // glyphs, not the baseline, on centreY.
            canvas.drawText(text, centreX - textWidth / 2, centreY - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    /**
     * Sets the progress, between 0 and max (100 unless the layout says otherwise), and redraws.
     * Safe to call from any thread.
     */
    public synchronized void setProgress(int progress) {
        // Clamped to 0..max, so -5 becomes 0 and 150 with max 100 becomes 100; postInvalidate
        // queues the redraw on the UI thread.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

}
