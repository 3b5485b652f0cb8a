/*
 * Clips an ImageView's drawing to a rounded rectangle whose corner radius is a fixed dp value,
 * turned into px once at construction; onDraw rebuilds the path on every draw from the current
 * width and height.
 */
package com.selvivo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is drawn with rounded corners.
 */
public class RoundAngleImageView extends ImageView {

    private static final int RADIUS_DP = 6;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundAngleImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // At density 2.0, 6 dp gives a 12 px radius.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything the ImageView draws is clipped to a rounded rectangle of the view's size.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring to this save count after super.onDraw removes the clip again, so later drawing
        // on the same canvas is not cut to the rounded shape.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
