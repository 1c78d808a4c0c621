/*
 * Static helpers for views and dialogs: screen size and dp conversions, API-level compatibility
 * choices, touch bounds checks, coordinate mappers, screen bounds and button setup.
 */
package com.zenvibex.minuum.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.logging.MinuumLogger;

public class ViewUtils {

	/**
	 * Diagonal in inches from pixels over densityDpi: 1080 by 1920 at 480 dpi gives 2.25 and 4
	 * inches, about 4.59 inches diagonal.
	 */
	public static float getScreenSizeInches(Resources res) {
		DisplayMetrics m = res.getDisplayMetrics();
		float x = m.widthPixels/(float)m.densityDpi;
		float y = m.heightPixels/(float)m.densityDpi;
		return (float)Math.sqrt(x*x + y*y);
	}
	
	/**
	 * Width in dp is pixels divided by the density scale, and it is logged at debug level on each
	 * call.
	 */
	public static float getWidthDp(Resources res) {
		DisplayMetrics m = res.getDisplayMetrics();
		MinuumLogger.instance.debug("width (dp):" + (m.widthPixels/m.density));
		return m.widthPixels/m.density;
	}
	
	@SuppressWarnings("deprecation")
	public static void setTransparentBackground(PopupWindow target) {
		target.setBackgroundDrawable(new BitmapDrawable());
	}
	
	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View target, Drawable background) {
	    // setBackground exists only from API 16; older levels use the deprecated
	    // setBackgroundDrawable.
	    if (android.os.Build.VERSION.SDK_INT < 16) {
	        target.setBackgroundDrawable(background);
	    } else {
	        target.setBackground(background);
	    }
	}
	
	
    /**
     * The pointer index is read from the pointer bits of the action and turned into that pointer's
     * stable ID.
     */
    public static int getPointerId(MotionEvent event) {
        return event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
    }
	
	/**
	 * Coordinates are local to target, and the padding widens each side: with hPadding 10, any x
	 * from -10 to width+10 passes.
	 */
	public static boolean isInsideBounds(View target, int x, int y, int hPadding, int vPadding) {
		return isWithinWidth(target, x, hPadding) && (y >= 0 - vPadding) && (y <= target.getHeight() + vPadding);
	}
	
	public static boolean isWithinWidth(View target, int x, int padding) {
		return (x >= 0 - padding) && (x <= target.getWidth() + padding);
	}
	
	/**
	 * A view that implements CoordinateMapper maps itself; any other view gets a new
	 * ViewPositionTracker on each call.
	 */
	public static CoordinateMapper getPositionTracker(MinuumKeyboardService service, View target) {
		if (target instanceof CoordinateMapper) {
			return (CoordinateMapper)target;
		} else {
			return new ViewPositionTracker(service, target);
		}
	}
	
	public static AlertDialog.Builder createAlertBuilder(Context context) {
	    return isHoneycombOrLater() ? HoneycombDialogs.createAlertBuilder(context) : LegacyDialogs.createAlertBuilder(context);
	}
	
	public static ProgressDialog createProgressDialog(Context context) {
	    return isHoneycombOrLater() ? HoneycombDialogs.createProgressDialog(context) : LegacyDialogs.createProgressDialog(context);
	}
	
	/**
	 * True from API 11 on, since GINGERBREAD_MR1 is level 10.
	 */
	static boolean isHoneycombOrLater() {
	    return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}
	
	public static float dpToPixels(Context context, int dp) {
	    Resources r = context.getResources();
	    // For example, 16 dp at density 2 gives 32 px.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
	
	/**
	 * The status bar height is subtracted from y, so the rect is measured from below the status
	 * bar.
	 */
	public static Rect getBoundsOnScreen(final View target) {
        int[] windowPos = new int[2];
        target.getLocationOnScreen(windowPos);
        int statusBarHeight = DeviceUtils.getStatusBarHeight(target);
        int width = target.getWidth();
        int height = target.getHeight();
        
        int x = windowPos[0];
        int y = windowPos[1] - statusBarHeight;
        return new Rect(x, y, x + width, y + height);
	}
	
	/**
	 * Posts the work so that the parent's size is read later on the UI thread, after layout may
	 * have run; a view with no parent is left unchanged.
	 */
	public static void expandTouchArea(final View child) {
	    final View parent = (View) child.getParent();
	    if (parent == null || child == null) {
	        return;
	    }
	    parent.post(new TouchDelegateExpander(parent, child));
	}

	// Keyboard buttons play the keyboard's own click and vibration, and take the touches of their container
	public static void setupButton(View button) {
		button.setSoundEffectsEnabled(false);
		button.setHapticFeedbackEnabled(false);
		expandTouchArea(button);
	}
}
