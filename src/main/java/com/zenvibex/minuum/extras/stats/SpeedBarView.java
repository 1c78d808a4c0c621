/*
 * Draws a horizontal speed bar whose filled length and colour follow a ratio, with three fixed
 * white markers over it. StatsExtra sets the ratio; setRatio stores it and posts a BarInvalidator,
 * and onDraw reads it on the next pass. The markers at 10%, 50% and 90% of the width line up with
 * where StatsExtra maps the low mark, the average and the high mark.
 */
package com.zenvibex.minuum.extras.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpeedBarView extends View {
    /**
     * -1 until a ratio is set; StatsExtra passes -1 when there is no positive speed.
     */
    float ratio = -1f;
    float minHue, maxHue, saturation, value;
    Paint barPaint;
    Paint markerPaint;

    public SpeedBarView (Context context, AttributeSet as) {
        super(context, as);
        minHue = 15f;
        maxHue = 200f;
        saturation = 0.72f;
        value = 0.6f;
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(0xffffffff);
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
        post(new BarInvalidator(this));
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - (getPaddingLeft() + getPaddingRight());
        float height = getHeight() - (getPaddingTop() + getPaddingBottom());
        // Hue moves linearly from minHue to maxHue: with the defaults, ratio 0 gives hue 15, 0.5
        // gives 107.5 and 1 gives 200.
        float[] color = {minHue + ratio*(maxHue - minHue), saturation, value};
        barPaint.setColor(Color.HSVToColor(color));
        canvas.drawRect(left, top, left + (width*ratio), top + height, barPaint);
        // The side markers are 4px wide and the middle one is 8px wide.
        canvas.drawRect(left + (width*0.1f) - 2, top, left + (width*0.1f) + 2, top + height, markerPaint);
        canvas.drawRect(left + (width*0.5f) - 4, top, left + (width*0.5f) + 4, top + height, markerPaint);
        canvas.drawRect(left + (width*0.9f) - 2, top, left + (width*0.9f) + 2, top + height, markerPaint);
    }
    
}
