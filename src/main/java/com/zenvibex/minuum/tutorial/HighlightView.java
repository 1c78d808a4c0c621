/*
 * Draws a tutorial overlay that can tint the whole view and then paints animated hints over it:
 * gesture trails, a ray to a target circle, highlight boxes and tap glows. Each onDraw first
 * advances the animation clock in updateAnimation, which sets the shared alpha and translate
 * values and calls invalidate, so the view keeps redrawing. Callers pass hints through
 * addHighlight or setHighlights, and both restart the clock. setRayTop and setOverlayMode change
 * what the next frame draws, and computeTangentPoints gives the two edge points of the ray
 * triangle.
 */
package com.zenvibex.minuum.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zenvibex.minuumfree.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class HighlightView extends View{

	private List highlights;
	
	private Paint holePaint, backgroundPaint, highlightPaint, glowPaint, rayPaint;
	
	private int lightColor, darkColor;
	
	private OverlayMode overlayMode;
	
	private Rect bounds;

	/**
	 * Current overlay alpha on the 0..fullAlpha scale, recomputed each frame from the elapsed
	 * time.
	 */
	private int alpha;
	private final int fullAlpha = 100;
	/**
	 * Pixel offset applied to gesture hints along their direction, recomputed each frame from the
	 * position within the current cycle.
	 */
	private int translate;
	private final long cycleDuration = 1000;
	long fadeInDuration, fadeOutDuration, holdDuration, idleDuration;
	float fadeInRate, translateRate;
	/**
	 * Phase boundaries in milliseconds since startTime. With the constructor values, idle is 1000
	 * - 500 - 500 - 0 = 0, so idleEnd is 0, fadeInEnd is 500, and fadeOutEnd is also 500 because
	 * the hold is zero.
	 */
	long idleEnd, fadeInEnd, fadeOutEnd;
	private int maxTranslate = 300;
	/**
	 * Long.MAX_VALUE marks "not started"; the first updateAnimation after a reset replaces it with
	 * the current uptime.
	 */
	long startTime;
	double halfPi;
	int easingMode;
	int flag;
	
	/**
	 * Apex of the triangle drawn for RAY hints; when it is null, only the ray circle is drawn.
	 */
	Point rayTop;
	
	public HighlightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		halfPi = Math.PI/2;
		translate = 0;
		
		// fade in, fade out, hold, idle duration configuration
		fadeInDuration =  500; 	
		fadeOutDuration = 500;
		holdDuration = 0;
		idleDuration = cycleDuration - fadeInDuration - fadeOutDuration - holdDuration;
		easingMode = 0; //0 = swing, other = linear
		flag = 0;
		
		// With these values fadeInRate is 100 / 500 = 0.2 alpha per ms, used only by the linear
		// mode. translateRate is 300 / 500 = 0.6 px per ms until setMaxTranslate changes it.
		fadeInRate = fullAlpha/(float)fadeInDuration;
		translateRate = maxTranslate/(float)fadeInDuration;
		idleEnd = idleDuration;
		fadeInEnd = idleEnd + fadeInDuration;
		fadeOutEnd = fadeInEnd + holdDuration;
		
		startTime = Long.MAX_VALUE;
		
		
		alpha = 0;
		
		darkColor = getResources().getColor(R.color.transp_black);
		lightColor = getResources().getColor(R.color.transp_white);

		overlayMode = OverlayMode.DISABLED;
		initPaints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Rebuilding the paints here also resizes bounds to the measured size; in the constructor
		// the measured size is still 0 by 0.
		initPaints();
	}
	
	private void initPaints(){
		
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		holePaint = new Paint();
		// CLEAR mode makes shapes drawn with this paint erase pixels instead of painting them,
		// which hollows out the RAY circle.
		holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		holePaint.setStyle(Paint.Style.FILL);
		holePaint.setAntiAlias(true);
		
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setAlpha(100);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.FILL);
		
		rayPaint = new Paint();
		rayPaint.setColor(0xfff6921e);
		rayPaint.setAlpha(100);
		rayPaint.setAntiAlias(true);
		rayPaint.setStyle(Paint.Style.FILL);
		
		glowPaint = new Paint();
		glowPaint.setColor(Color.WHITE);
		glowPaint.setAlpha(100);
		glowPaint.setAntiAlias(true);
		glowPaint.setStyle(Paint.Style.FILL);
		
		
		bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());

	}
	
	/**
	 * Scales the three hint paints from their base alpha of 100, so a rate of 0.5 gives alpha 50.
	 */
	private void setPaintFadeOut(float rate){
		highlightPaint.setAlpha((int) (100 * rate));
		rayPaint.setAlpha((int) (100 * rate));
		glowPaint.setAlpha((int) (100 * rate));
	}
	
	private void updateAnimation(){
		if(startTime == Long.MAX_VALUE){
			startTime = SystemClock.uptimeMillis();
		}
		// The fade uses the total elapsed time, so it runs once per restart. Translate uses the
		// elapsed time modulo cycleDuration, so it repeats every second.
		long delta = SystemClock.uptimeMillis() - startTime;
		long cycleTime = (SystemClock.uptimeMillis() - startTime) % cycleDuration;
		
		// Past fadeInEnd the hold phase is empty, so no branch matches and alpha keeps the value
		// set on the last fade-in frame.
		if(delta <= idleEnd){
			alpha = 0;
		}else if(delta > idleEnd && delta <= fadeInEnd){
			// Sine easing: at 250 ms into the fade the angle is 250 * (pi/2) / 500 = pi/4, which
			// gives (int)(0.707 * 100) = 70.
			if(easingMode == 0){
				//fade in
				int a = (int) (Math.sin((delta - idleEnd) * ( halfPi/fadeInDuration)) * fullAlpha);
				alpha = a;
			}else{
				int a = Math.round((delta - idleEnd) * fadeInRate);
				alpha = a;
			}
		}else if(delta > fadeInEnd && delta <= fadeOutEnd){
			//hold 100% alpha
			alpha = fullAlpha;
		}
		// With translateRate 0.6, a cycle time of 250 ms gives round(250 * 0.6) = 150 px. Past
		// fadeInEnd no branch matches, so translate keeps its last value until the cycle wraps.
		if(cycleTime <= idleEnd){
			//nothing here. this is the idle state
			translate = 0;
		}else if(cycleTime > idleEnd && cycleTime <= fadeInEnd){
			int t = Math.round((cycleTime - idleEnd) * translateRate);
			translate = t;
		}else if(cycleTime > fadeInEnd && cycleTime <= fadeOutEnd){
			//hold 100% translate
			translate = maxTranslate;
		}
		
		// Requesting another draw from inside onDraw keeps the animation running frame after
		// frame.
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		updateAnimation();
		switch(overlayMode){
		case DARKEN:
			backgroundPaint.setColor(darkColor);
			// Calling setAlpha after setColor replaces the colour resource's own alpha with the
			// animated one, so the tint fades in from 0.
			backgroundPaint.setAlpha(alpha);
			canvas.drawRect(bounds, backgroundPaint);
			break;
		case LIGHTEN:
			backgroundPaint.setColor(lightColor);
			backgroundPaint.setAlpha(alpha);
			canvas.drawRect(bounds, backgroundPaint);
			break;
		case DISABLED:
			break;
		}
		
		if(highlights != null){
			// Each hint is drawn with its own scale applied to the shared paints, and the paints
			// are restored to full alpha after the loop.
			for(GestureHint hint : (List<GestureHint>) highlights){
				int cx = hint.bounds.centerX();
				int cy = hint.bounds.centerY();
				RectF rect = new RectF(hint.bounds);
				
				//set fade amount for this hint
				setPaintFadeOut(hint.scale);
				
				switch(hint.type){
				case GESTURE:
					//decide type of translate animation
					setMaxTranslate(hint.delay);
					
					//set direction of translate animation
					switch(hint.direction){
					// Moving the glow centre and stretching only the leading edge of the rectangle
					// makes the box grow as a trail in the gesture direction.
					case UP:
						cy -= translate;
						rect.top -= translate;
						break;
					case DOWN:
						cy += translate;
						rect.bottom += translate;
						break;
					case LEFT:
						cx -= translate;
						rect.left -= translate;
						break;
					case RIGHT:
						cx += translate;
						rect.right += translate;
						break;
					}
					
					glowPaint.setMaskFilter(new BlurMaskFilter(hint.radius / 2, BlurMaskFilter.Blur.SOLID));
					canvas.drawCircle(cx, cy, hint.radius, glowPaint);
					canvas.drawRoundRect(rect, hint.radius * 1.5f, hint.radius * 1.5f, highlightPaint);
					break;
				case RAY:
					canvas.drawCircle(cx, cy, hint.radius, rayPaint);
	
					// The triangle runs from rayTop to the two points where lines from rayTop
					// touch the circle, so its sides meet the circle tangentially.
					if(rayTop != null){
						Point rayBottom = new Point(cx, cy);
						
						Point[] points = computeTangentPoints(rayTop, rayBottom, hint.radius); //tangentPoints
						
						Path p = new Path();
						p.moveTo(rayTop.x, rayTop.y);
						p.lineTo(points[0].x, points[0].y);
						p.lineTo(points[1].x, points[1].y);
						p.setFillType(Path.FillType.EVEN_ODD);
						
						canvas.drawPath(p, rayPaint);
						
					}
					//clear the center of the circle
					canvas.drawCircle(cx, cy, hint.radius - 10, holePaint);
					break;
				case HIGHLIGHT:
					canvas.drawRect(hint.bounds, highlightPaint);
					break;
				case TAP:			
					// The glow is a smaller circle (radius / 1.5) with a blur of radius / 3. It is
					// drawn before the translucent full-size disc, which covers it.
					glowPaint.setMaskFilter(new BlurMaskFilter(hint.radius / 3, BlurMaskFilter.Blur.SOLID));
					canvas.drawCircle(cx, cy, hint.radius / 1.5f, glowPaint);	
					canvas.drawCircle(cx, cy, hint.radius, highlightPaint);	
					break;
				}
			}
			
			//restore full paint alpha
			setPaintFadeOut(1f);
		}
		
	}
	
	/**
	 * Replaces any existing list with a new one-element list instead of appending, and restarts
	 * the fade and translate cycle.
	 */
	public void addHighlight(GestureHint hint){
		highlights = new ArrayList<GestureHint>();
		highlights.add(hint);
		startTime = Long.MAX_VALUE;
		translate = 0;
	}
	
	/**
	 * Keeps the caller's list reference, so later changes to that list show up on the next frame.
	 */
	public void setHighlights(ArrayList highlights){
		this.highlights = highlights;
		startTime = Long.MAX_VALUE;
		translate = 0;
	}
	
	private void setMaxTranslate(int d){
		maxTranslate = d;
		translateRate = maxTranslate/(float)fadeInDuration;
	}
	
	/**
	 * Leaves startTime and the overlay untouched; only the drawing of hints stops.
	 */
	public void clearHighlights(){
		highlights = null;
	}
	
	public void setOverlayMode(OverlayMode mode){
		overlayMode = mode;
	}
	
	public void setRayTop(Point p){
		rayTop = p;
	}
	
	/**
	 * Returns the two points where tangents from c touch the circle. theta flips y into math
	 * orientation, and acos(r / d) is the angle between the centre line and each tangent. Example:
	 * c (0,0), centre (10,0) and r 5 give theta pi and offset pi/3, which yield (7, 4) and (7, -4)
	 * after truncation. If c is inside the circle, the acos argument is above 1 and the result is
	 * NaN, which casts to int 0.
	 */
	public static Point[] computeTangentPoints(Point c, Point circleCenter, int circleRadius) {
	    double theta = Math.atan2(circleCenter.y - c.y, (double)(c.x - circleCenter.x)); // Angle in radians between horizontal line through c and line from c to circleCenter.
	    double offset = Math.acos(circleRadius / distanceBetween(c, circleCenter)); // Angle in radians between (c --> circleCenter) and (c --> tangent points).  tangent is 90 degrees.
	   
	    double angle1 = theta - offset; // Angle in radians from horizontal to first tangent point (---> is positive x-axis).
	    double angle2 = theta + offset; // Angle in radians from horizontal to second tangent point (---> is positive x-axis).
		   
	    Point[] pArray = new Point[]{new Point(),new Point()};
	    
	    // Subtracting the sine converts back from math orientation to screen y, which grows
	    // downward.
	    pArray[0].x = (int) (circleCenter.x + circleRadius * Math.cos(angle2));
	    pArray[0].y = (int) (circleCenter.y - circleRadius * Math.sin(angle2));
	    pArray[1].x = (int) (circleCenter.x + circleRadius * Math.cos(angle1));
	    pArray[1].y = (int) (circleCenter.y - circleRadius * Math.sin(angle1));

	    return pArray;
	}
	
	/**
	* Returns distance between two Points.
	*/
	public static double distanceBetween(Point a, Point b) {
	    return Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
	}
}
