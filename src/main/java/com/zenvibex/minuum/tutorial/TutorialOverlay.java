/*
 * Popup window that sits over the keyboard and draws tutorial hints through its highlight layer.
 * The constructor inflates the overlay layout with the keyboard's themed context and routes
 * touches through a TutorialTouchListener. show sizes the popup to the keyboard's default height
 * and the screen width. The gesture helpers turn a view, a rectangle or a swipe direction into a
 * GestureHint with a box, radius and delay, then pass it on. The overlay mode and ray point go to
 * the same highlight layer.
 */
package com.zenvibex.minuum.tutorial;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

import java.util.ArrayList;

public class TutorialOverlay extends PopupWindow {

    private HighlightView highlightView;
    private View.OnTouchListener touchInterceptor;
    InputController keyboardService;

    protected TutorialOverlay(InputController keyboardService) {
        this.keyboardService = keyboardService;
        // The layout is inflated with a null parent.
        this.setContentView(LayoutInflater.from(this.keyboardService.getThemedContext()).inflate(R.layout.tutorial_overlay, null));
        ViewUtils.setTransparentBackground(this);
        highlightView = (HighlightView) getContentView().findViewById(R.id.highlight_layer);
        touchInterceptor = new TutorialTouchListener(this);
        // Touches on the popup reach TutorialTouchListener before the content view gets them.
        setTouchInterceptor(touchInterceptor);
    }

    public void show() {
        MinuumKeyboardView view = keyboardService.getKeyboardView();
        setHeight(DeviceUtils.getKeyboardHeightDefault(view));
        setWidth(DeviceUtils.getScreenWidth(view));
        // A layout mode of 0 for both sizes means the explicit height and width set above are
        // used.
        setWindowLayoutMode(0, 0);
        setOutsideTouchable(true);
        // Gravity 0 with offset 0, 0 places the popup at the top-left; the keyboard view only
        // supplies the window to attach to.
        showAtLocation(view, 0, 0, 0);
    }

    public void showGesture(Rect from, int radius, SwipeDirection direction, int delay) {
        int x = from.centerX();
        int y = from.centerY();
        // The hint box is a square with half-side 1.5 × radius around the source centre. Radius 40
        // and centre (200, 300) give c = 60 and bounds (140, 240, 260, 360).
        int c = (int) (radius * 1.5);
        Rect bounds = new Rect(x - c, y - c, x + c, y + c);
        showHint(new GestureHint(bounds, HintType.GESTURE, radius, direction, delay));
    }

    public void showGestureOnView(View view, int radius, SwipeDirection direction, int delay) {
        Rect bounds = ViewUtils.getBoundsOnScreen(view);
        showGesture(bounds, radius, direction, delay);
    }

    public void showCandidatesGesture(SwipeDirection direction) {
        MinuumKeyboardView minuumkeyboardview = keyboardService.getKeyboardView();
        View view = minuumkeyboardview.getCandidatesBarContainer();
        // The radius is half the candidates bar height. The delay is the difference between the
        // keyboard heights returned for true and for false.
        showGestureOnView(view, view.getHeight() / 2, direction, minuumkeyboardview.getKeyboardHeight(true) - minuumkeyboardview.getKeyboardHeight(false));
    }

    public void showSwipeUp() {
        showCandidatesGesture(SwipeDirection.UP);
    }

    public void showSwipeDown() {
        showCandidatesGesture(SwipeDirection.DOWN);
    }

    public void showSwipeHorizontal(SwipeDirection swipedirection) {
        View view = keyboardService.getPrimaryKeyboardView();
        Rect bounds = ViewUtils.getBoundsOnScreen(view);
        int radius = view.getHeight() / 3;
        int hHeight = view.getHeight() / 2;
        int delay = view.getWidth() / 2;
        // RIGHT starts a quarter width left of centre; any other direction starts a quarter width
        // right of it. For an 800 by 240 view spanning x 0..800 with RIGHT: centreX = 400 − 200 =
        // 200, bounds x 80..320, radius 80, delay 400. The top and bottom keep the view's bounds.
        int centerX = bounds.centerX() + ((swipedirection == SwipeDirection.RIGHT ? -1 : 1) * (view.getWidth() / 4));
        bounds.left = centerX - hHeight;
        bounds.right = centerX + hHeight;
        showHint(new GestureHint(bounds, HintType.GESTURE, radius, swipedirection, delay));
    }

    public void showSwipeRight() {
        showSwipeHorizontal(SwipeDirection.RIGHT);
    }

    public void showSwipeLeft() {
        showSwipeHorizontal(SwipeDirection.LEFT);
    }

    public void showUpGestureAt(Rect bounds) {
        PrimaryKeyboardView view = keyboardService.getPrimaryKeyboardView();
        // The radius is a third of the primary keyboard height, and the delay is the full height.
        showHint(new GestureHint(bounds, HintType.GESTURE, view.getHeight() / 3, SwipeDirection.UP, view.getHeight()));
    }

    public void showHint(GestureHint hint) {
        highlightView.addHighlight(hint);
    }

    /**
     * The raw list goes straight to the highlight layer; its elements are not checked here.
     */
    public void showHints(ArrayList hints) {
        highlightView.setHighlights(hints);
    }

    public void clearHints() {
        highlightView.clearHighlights();
    }

    public void setOverlayMode(OverlayMode mode) {
        highlightView.setOverlayMode(mode);
    }

    /** Redraws the highlight layer with the current overlay mode. */
    public void applyOverlay() {
        highlightView.invalidate();
    }

    public void setRay(Point point) {
        highlightView.setRayTop(point);
    }
}
