/*
 * Draws a coloured speech-bubble shape behind its child views: a rectangle with a small downward
 * triangle at the bottom centre. Its colour follows the same ratio-to-hue mapping as SpeedBarView,
 * and setRatio stores the ratio, then posts a BubbleInvalidator so onDraw runs again. StatsExtra
 * moves the bubble sideways through its left margin.
 */
package com.zenvibex.minuum.extras.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class SpeedBubbleView extends LinearLayout {
    float ratio = -1f;
    Context context;
    float minHue, maxHue, saturation, value;
    Paint paint;
    Path path;

    public SpeedBubbleView (Context context, AttributeSet as) {
        super(context, as);
        this.context = context;
        minHue = 15f;
        maxHue = 200f;
        saturation = 0.72f;
        value = 0.6f;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // A LinearLayout, being a ViewGroup, skips its own onDraw by default; this turns drawing
        // back on so the bubble shape is painted.
        setWillNotDraw(false);
        path = new Path();
    }

    public float getMinHue () {
        return minHue;
    }

    public float getMaxHue () {
        return maxHue;
    }

    public void setMinHue (float mH) {
        minHue = mH;
    }

    public void setMaxHue (int mH) {
        maxHue = mH;
    }

    public float getRatio () {
        return ratio;
    }

    public void setRatio (float ratio) {
        this.ratio = ratio;
        post(new BubbleInvalidator(this));
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - (getPaddingLeft() + getPaddingRight());
        float height = getHeight() - (getPaddingTop() + getPaddingBottom());
        // 4dp converted to pixels for the screen density; the rectangle stops this far above the
        // bottom and the triangle fills the gap.
        float distancePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        float[] color = {minHue + ratio*(maxHue - minHue), saturation, value};
        paint.setColor(Color.HSVToColor(color));
        canvas.drawRect(left, top, left + width, top + height - distancePx, paint);

        // The one Path is reused and reset on each draw; the triangle is 20px wide where it meets
        // the rectangle, with its tip at the bottom centre.
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(left + width/2 - 10, top + height - distancePx);
        path.lineTo(left + width/2 + 10, top + height - distancePx);
        path.lineTo(left + width/2, top + height);
        path.lineTo(left + width/2 - 10, top + height - distancePx);
        path.close();
        canvas.drawPath(path, paint);
    }
}
