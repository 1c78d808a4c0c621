/*
 * Tutorial view that draws a set of rotating rings around its centre, a pointer to an icon below
 * it, and icon particles released from that icon. Layout and paints are recomputed lazily in
 * onDraw whenever the canvas size differs from the cached one. The animator sweeps 0 to 360 over
 * 7.2 s, looping linearly, and decorCount limits both the ring count (up to five) and the particle
 * cap (twice the count). The view stops animating when hidden or shorter than 100 dp.
 */
package com.zenvibex.minuum.tutorial;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationView extends View {

	/**
	 * Two colour stops; with null positions SweepGradient spreads them evenly round the circle.
	 */
	public static final int[] SWEEP_COLORS = new int[] { 0x50f6921e, 0x00f6921e };

	int angle;

	int radius;

	int spawnDelay = 1000;

	int outerRadius;

	private int height;

	private int width;

	private int centerX;

	private int centerY;

	private int iconX;

	private int iconY;

	private int decorCount = 5;

	private int dotRadius;

	private Rect iconRect;

	private Paint ringPaint;

	private Paint fillPaint;

	private Paint dotPaint;

	private Bitmap starBitmap;

	private Bitmap lightningBitmap;

	private Bitmap iconBitmap;

	private Path pointerPath;

	// Animated icons released from the primary icon.
	ArrayList<Particle> decors = new ArrayList<Particle>();

	public AnimationView(Context context) {
		this(context, null);
	}

	public AnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animator.addUpdateListener(new AnimationUpdater(this));
		animator.addListener(new AnimatorEndListener(this));
		animator.setIntValues(0, 360);
		animator.setDuration(7200);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
	}

	public Point getRaySource() {
		if (!isShown()) {
			return null;
		}
		Rect boundsOnScreen = ViewUtils.getBoundsOnScreen(this);
		return new Point(boundsOnScreen.left + centerX, boundsOnScreen.top + centerY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Cached height and width start at 0, so the first draw always computes layout; paints are
		// rebuilt because the ring shader is centred on the new centre.
		if (canvas.getHeight() != height || canvas.getWidth() != width) {
			computeLayout(canvas.getHeight(), canvas.getWidth());
			initPaints();
		}
		drawFrame(canvas);
	}

	ValueAnimator animator = new ValueAnimator();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float thresholdDP = 100;
		float thresholdPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thresholdDP, getResources().getDisplayMetrics());
		// Views shorter than 100 dp are hidden and their animation halted.
		if (getHeight() < thresholdPixels) {
			setVisibility(View.INVISIBLE);
			stopAnimation();
		}        
	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility != View.VISIBLE) {
			stopAnimation();
		}
	}

	private void computeLayout(int height, int width) {
		this.height = height;
		this.width = width;
		// Example: 1000 x 700 gives radius min(100, 100) = 100, dotRadius 10, centre (500, 350),
		// icon centre (500, 500), iconRect 400..600 on both axes and outerRadius 350.
		radius = Math.min(this.width / 10, this.height / 7);
		dotRadius = radius / 10;
		centerX = this.width / 2;
		centerY = this.height / 2;
		iconX = centerX;
		iconY = (int) (centerY + (radius * 1.5));
		iconRect = new Rect(iconX - radius, iconY - radius, iconX + radius, iconY + radius);
		outerRadius = Math.min(this.height, this.width) / 2;
	}

	private void initPaints() {
		SweepGradient ringShader = new SweepGradient(centerX, centerY, SWEEP_COLORS, null);
		{
			ringPaint = new Paint();
			ringPaint.setAntiAlias(true);
			ringPaint.setShader(ringShader);
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(5f);
		}
		{
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setColor(0xff119bd7);
			fillPaint.setStyle(Paint.Style.FILL);
		}
		{
			dotPaint = new Paint();
			dotPaint.setAntiAlias(true);
			dotPaint.setColor(0x50f6921e);
			dotPaint.setStyle(Paint.Style.FILL);
		}
		pointerPath = new Path();
		pointerPath.setFillType(Path.FillType.EVEN_ODD);
		pointerPath.moveTo(centerX, centerY); // Anchor at center point.
		pointerPath.lineTo(iconX - 10, iconY); // Bottom left.
		pointerPath.lineTo(iconX + 10, iconY); // Bottom right.
		pointerPath.close(); // Back to center point.
		// Bitmaps are decoded once and reused across later layout changes.
		if (starBitmap == null) {
			starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
		}
		if (lightningBitmap == null) {
			lightningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lightning);
		}
		if (iconBitmap == null) {
			iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minuum_icon);
		}
	}

	private void drawFrame(Canvas canvas) {
		drawSpokes(canvas);
		canvas.drawPath(pointerPath, fillPaint);
		canvas.drawCircle(centerX, centerY, dotRadius, fillPaint);
		canvas.drawBitmap(iconBitmap, null, iconRect, null);
		maybeSpawnDecor();
		drawDecors(canvas);

	}

	private void drawSpokes(Canvas canvas) {
		canvas.save();

		// Rotations add up between rings since restore happens only at the end: with angle 10,
		// rings are turned by -10, -20, -30 and so on degrees.
		if (decorCount >= 1) {
			drawSpoke(canvas, angle, 30);
		}
		if (decorCount >= 2) {
			drawSpoke(canvas, angle, 50);
		}
		if (decorCount >= 3) {
			drawSpoke(canvas, angle, 70);
		}
		if (decorCount >= 4) {
			drawSpoke(canvas, angle, 150);
		}
		if (decorCount >= 5) {
			drawSpoke(canvas, angle, 250);
		}
		canvas.restore();
	}

	private void drawSpoke(Canvas canvas, int rot, int offset) {
		canvas.rotate(-rot, centerX, centerY);
		canvas.drawCircle(centerX, centerY, offset, ringPaint);
		// The dot sits on the ring at its rotated zero-degree point.
		canvas.drawCircle(centerX + offset, centerY, 8f, dotPaint);
	}

	private void maybeSpawnDecor() {
		// Random chance of spawning a decor at each frame. 
		if (Math.random() < 0.05) {
			// About a 5% chance per frame, capped at twice decorCount (10 by default).
			if (decors.size() < decorCount * 2) {
				decors.add(new Particle(this));
			}
		}
	}

	private void drawDecors(Canvas canvas) {
		Iterator<Particle> iter = decors.iterator();
		while (iter.hasNext()) {
			Particle decor = iter.next();
			if (decor.isFinished()) {
				iter.remove();
				continue;
			}
			canvas.save();
			// Each particle is turned about the icon centre and drawn with its top-left corner
			// currentRadius below that centre.
			canvas.rotate(decor.rotation, iconX, iconY);
			Bitmap decorBitmap = decor.type == ParticleType.STAR ? starBitmap : lightningBitmap;
			canvas.drawBitmap(decorBitmap, iconX, iconY + decor.currentRadius(), null);
			canvas.restore();
		}
	}

	public void setMaxDecorSize(int size) {
		if (size > decorCount) {
			int delta = size - decorCount;
			// Raising the limit releases two particles per added step at once; lowering it keeps
			// existing particles and only lowers the spawn cap.
			for (int i = 0; i < delta * 2; i++) {
				decors.add(new Particle(this));
			}
		}
		decorCount = size;
	}

	public void startAnimation() {
		// Guarded so repeated calls do not restart a running sweep.
		if (!animator.isRunning()) {
			animator.start();
		}
	}

	public void stopAnimation() {
		animator.cancel();
	}
}
