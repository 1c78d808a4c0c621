/*
 * Layout that draws the input controller's current keyboard row, sizes itself from configured
 * heights, and maps screen points to keys, columns and normalized coordinates. Nearly every method
 * goes through getRenderer, which builds a renderer for the current model and mode and caches it
 * until either one changes. Touches are handed straight to the input controller. initialize must
 * run before measuring, drawing or touching, because all of these dereference service. In
 * one-dimensional mode, x positions are measured inside side margins whose width comes from the
 * renderer; two-dimensional mode uses the full width.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.Keyboard;
import com.zenvibex.minuum.layout.Keyboard2;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.feedback.ZoomViewInfo;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public class PrimaryKeyboardView extends AbsoluteLayout implements View.OnTouchListener, CoordinateMapper {
    /**
     * Together with cachedFreeformMode, this is the key of the renderer cache in getRenderer.
     */
    private Keyboard2 cachedModel;
    private boolean cachedFreeformMode;
    private BaseKeyRenderer renderer;

    private MinuumKeyboardService service;
    private ThemeCatalog theme;
    private ZoomViewInfo zoomViewInfo1D;

    private Point offset = new Point(0, 0);
    private Point stretch = new Point(0, 0);

    /**
     * These defaults are replaced in initialize. Despite the orientation-like names,
     * computeKeyboardHeight uses the first for one-dimensional layouts and the second for
     * two-dimensional ones, in both orientations.
     */
    private float portraitKeyboardHeight = 160f;
    private float landscapeKeyboardHeight = 300f;
    private int offsetY;
    private int offsetX;
    private boolean redrawPending = false;

    /**
     * Read once at construction, and handed to every renderer that getRenderer builds, through
     * setEnabled.
     */
    private boolean compactLayout = AppSettings.isSecondaryRendered();

    public PrimaryKeyboardView(Context context) {
        super(context);
    }

    public PrimaryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers this view as its own touch listener, so touches reach onTouch below, and loads
     * both heights from AppSettings.
     */
    public void initialize(MinuumKeyboardService service, ThemeCatalog theme) {
        this.service = service;
        this.setOnTouchListener(this);
        this.theme = theme;
        portraitKeyboardHeight = AppSettings.getKeyboardHeight();
        landscapeKeyboardHeight = AppSettings.getKeyboardHeight2D();
        setBackgroundResource(android.R.color.transparent);


        // Clear cached model & renderer
        cachedModel = null;
        // Clearing the cache key makes the next getRenderer call build a fresh renderer that uses
        // the new theme and service.
        renderer = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int scaledWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores heightMeasureSpec and comes entirely from the configured keyboard
        // height for the current mode.
        int scaledHeight = (int) getKeyboardRealHeight();


        // Screens larger than 7.5 inches switch the controller to tablet layout; nothing here
        // switches it back on smaller screens.
        if (ViewUtils.getScreenSizeInches(getResources()) > 7.5) {
            service.getInputController().setTabletLayout(true);
        }

        setMeasuredDimension(scaledWidth, scaledHeight);
        // The renderer learns of the new size on every measure pass, not only when the size
        // changes.
        getRenderer().onSizeChanged(scaledWidth, scaledHeight);

        MinuumLogger.instance.debug(String.format("onMeasure: width:%d scaledHeight:%d", scaledWidth, scaledHeight));
    }

    @Override
    public void onSizeChanged(int pixelWidth, int pixelHeight, int oldw, int oldh) {
        super.onSizeChanged(pixelWidth, pixelHeight, oldw, oldh);

        // The scale is the width-to-height ratio: for example, 1080 by 400 pixels gives 2.7.
        service.getInputController().setKeyboardScale((float) pixelWidth / (float) pixelHeight);

        MinuumLogger.instance.debug("onSizeChanged: " + String.format("onSizeChanged: %d %d %d %d", pixelWidth, pixelHeight, oldw, oldh));
    }

    public void relayout() {
        // Reassigning the same layout params requests a new layout pass, which re-runs onMeasure
        // with the current height.
        setLayoutParams(getLayoutParams());
        MinuumLogger.instance.debug("on2DChanged");
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        getRenderer().draw(getCurrentPrimaryKeyboardModel(), canvas);
    }

    public Keyboard2 getCurrentPrimaryKeyboardModel() {
        return service.getInputController().getKeyboardLayout().getCurrentRow();
    }

    private MinuumKeyboardView getMinuumKeyboardView() {
        return service.getInputController().getKeyboardView();
    }

    public void addHighlight(TouchTrace touchTrace) {
        getRenderer().onKeyDown(touchTrace);
    }

    public void clearHighlights() {
        getRenderer().onShow();
    }

    public void removeHighlight(TouchTrace touchTrace) {
        getRenderer().onKeyUp(touchTrace);
    }

    public void resetRenderer() {
        getRenderer().reset();
    }

    public Button2 getKeyAt(Point point) {
        // findKeyAt takes fractions of the view size: for example, point (540, 100) on a 1080 by
        // 400 view becomes (0.5, 0.25).
        return getCurrentPrimaryKeyboardModel().getKeyboard2D().findKeyAt(point.x / (float) this.getWidth(), point.y / (float) this.getHeight());
    }

    public void highlightKey(Button2 key) {
        setKeyHighlighted(key, true);
    }

    public void unhighlightKey(Button2 key) {
        setKeyHighlighted(key, false);
    }

    private void setKeyHighlighted(Button2 key, boolean highlighted) {
        // The key only changes when its state really differs, and only that key's pixel rectangle
        // is invalidated rather than the whole view.
        if (key != null && key.isPressed() != highlighted) {
            key.setPressed(highlighted);
            this.invalidate(key.leftPx, key.topPx, key.rightPx, key.bottomPx);
        }
    }

    /**
     * Touches inside the left margin clamp to column 0, and touches inside the right margin clamp
     * to the last column; between them, the width is split evenly. For example, width 1000, margin
     * 50 and 10 letters give 90 pixels per letter, so x = 200 gives (200 - 50) / 90 = 1.66, which
     * is column 1.
     */
    public int getColumnIndex(int layoutRow, Point point) {
        int letterCount = getCurrentPrimaryKeyboardModel().getKeyboard1D().getRows()[layoutRow].size();
        int keyboardWidth = super.getWidth();
        int letterSideSpaceWidth = getMarginWidth();

        if (point.x <= letterSideSpaceWidth) {
            return 0;
        } else if (point.x >= (keyboardWidth - letterSideSpaceWidth)) {
            return letterCount - 1;
        } else {
            float availableWidth = keyboardWidth - (2f * letterSideSpaceWidth);
            float letterWidth = availableWidth / (float) letterCount;
            float availableX = (float) (point.x - letterSideSpaceWidth);

            return (int) (availableX / letterWidth);
        }
    }

    /**
     * This always uses the letter count of row 0. With width 1000, margin 50 and 10 letters, i = 3
     * gives 3 * 90 + 50 = 320.
     */
    public int getColumnX(int i) {
        int letterCount = getCurrentPrimaryKeyboardModel().getKeyboard1D().getRows()[0].size();
        int keyboardWidth = super.getWidth();
        int letterSideSpaceWidth = getMarginWidth();

        // Column 0 starts at the view's left edge rather than after the margin, so the first
        // column covers the margin too.
        if (i == 0) {
            return 0;
        }

        float availableWidth = keyboardWidth - (2f * letterSideSpaceWidth);
        float letterWidth = availableWidth / (float) letterCount;

        return (int) (letterWidth * i) + letterSideSpaceWidth;
    }

    /**
     * A column ends where the next one starts. For the last column this is width minus margin: 950
     * in the example above.
     */
    public int getColumnEndX(int column) {
        return getColumnX(column + 1);
    }

    /**
     * In two-dimensional mode, every column reports the width of the top-left key.
     */
    public int getColumnWidth(int column) {
        if (service.getInputController().isTwoDimensional()) {
            Button2 button = getCurrentPrimaryKeyboardModel().getKeyboard2D().getKeys()[0][0];

            return button.rightPx - button.leftPx;
        }

        // rows holds the letter count of row 0. The division is integer, and the outer columns
        // absorb a margin: 1000 wide, margin 50 and 10 letters give 90 for inner columns and 140
        // for columns 0 and 9.
        int rows = getCurrentPrimaryKeyboardModel().getKeyboard1D().getRows()[0].size();
        int pixelWidth = super.getWidth();
        int leftMargin = getMarginWidth();

        int columnWidth = (pixelWidth - leftMargin * 2) / rows;
        if (column == 0 || column == rows - 1) {
            columnWidth += leftMargin;
        }

        return columnWidth;
    }

    /**
     * The margin width is whatever the current renderer's getRows returns, so it can change
     * whenever getRenderer rebuilds the renderer.
     */
    public int getMarginWidth() {
        return getRenderer().getRows();
    }

    public float normalizeX(int screenX) {
        int w = super.getWidth();
        if (service.getInputController().isTwoDimensional()) {
            return screenX / (float) w;
        }

        // Calculate x for compressed keyboard
        float margin = getMarginWidth();

        // This maps the span between the margins to the range 0 to 1. With width 1000 and margin
        // 50, x = 50 gives 0 and x = 950 gives 1, while x = 0 gives about -0.056, so margin
        // touches fall outside that range.
        return (screenX - margin) / (w - 2f * margin);
    }

    public float normalizeY(int y) {
        int h = super.getHeight();

        if (service.getInputController().isTwoDimensional()) {
            return y / (float) h;
        }

        // Calculate y for compressed keyboard
        float margin = 0;

        // The margin is fixed at 0, so this equals y / h, the same as the two-dimensional branch.
        return (y - margin) / (h - 2f * margin);
    }

    /**
     * Fraction 0 lands on the centre of the first letter and fraction 1 on the centre of the last.
     * Here letterWidth uses the full width, unlike getColumnX. Example: width 1000, 10 letters,
     * margin 50 gives 100, 500 and 900 for 0, 0.5 and 1.
     */
    public int getXForFraction(float xFraction) {
        int letterCount = getCurrentPrimaryKeyboardModel().getKeyboard1D().getRows()[0].size();
        int keyboardWidth = super.getWidth();
        float letterWidth = (float) keyboardWidth / (float) letterCount;
        float letterSideSpaceWidth = getMarginWidth();

        return (int) ((keyboardWidth - (2f * letterSideSpaceWidth) - letterWidth) * xFraction
                + letterSideSpaceWidth + letterWidth / 2f);
    }

    public void onKeyboardChanged() {
        MinuumLogger.instance.debug("CHANGED KEYBOARD!");

        service.getInputController().getKeyboardView().updateNumAndSymbolsButtons();

        // Clearing the flag through the setter also re-applies the renderer's theme.
        if (redrawPending) {
            setRedrawPending(false);
        }

        // The getRenderer call may build a new renderer if the current row changed; it is then
        // laid out for that row before the full redraw.
        getRenderer().layout(getCurrentPrimaryKeyboardModel());

        invalidate();
    }

    /**
     * The current renderer picks up the flag at once, and renderers built later receive it in
     * getRenderer.
     */
    public void setCompactLayout(boolean compact) {
        compactLayout = compact;
        getRenderer().setEnabled(compact);
        invalidate();
    }

    public BaseKeyRenderer getRenderer() {
        Keyboard2 model = getCurrentPrimaryKeyboardModel();
        // The cache check compares the model by reference. A different row object, or a change of
        // mode, replaces the renderer with a new instance.
        boolean freeform = service.getInputController().isTwoDimensional();

        // Renderer is cached according to both model & mode
        if (model == cachedModel && freeform == cachedFreeformMode) {
            return renderer;
        }

        BaseKeyRenderer renderer = null;

        // Two-dimensional mode always uses KeyRenderer. In one-dimensional mode, the row's
        // declared renderer kind chooses: numbers get the compact renderer and letters the large
        // one.
        if (freeform) {
            renderer = new KeyRenderer(getContext(), theme);
        } else {
            Keyboard keyboard = model.getKeyboard1D();
            switch (keyboard.getRenderer()) {
                case RENDERER_NUMBERS:
                    renderer = new CompactKeyRenderer(getContext(), theme);
                    break;
                case RENDERER_LETTERS:
                    renderer = new LargeKeyRenderer(getContext(), theme);
                    break;
            }
        }

        renderer.setService(service);
        // Set on every renderer update
        renderer.setEnabled(compactLayout);

        // Update cached stuff
        cachedFreeformMode = freeform;
        cachedModel = model;
        this.renderer = renderer;
        return renderer;
    }

    public ZoomViewInfo getZoomViewInfo1D() {
        return zoomViewInfo1D;
    }

    public void setZoomViewInfo1D(ZoomViewInfo zoomViewInfo1D) {
        this.zoomViewInfo1D = zoomViewInfo1D;
    }

    public Point getOffset() {
        return offset;
    }

    public Point getStretch() {
        return stretch;
    }

    /**
     * Caches the view's position as reported by the input controller. The to-local and to-screen
     * conversions below simply subtract or add it, so call this after the view moves: with offsetX
     * 20, toLocalX(120) is 100.
     */
    @Override
    public final void updateOrigin() {
        int[] location = new int[2];
        service.getInputController().getViewLocation(this, location);
        offsetX = location[0];
        offsetY = location[1];
    }

    @Override
    public final int toLocalX(int x) {
        return x - offsetX;
    }

    @Override
    public final int toScreenX(int x) {
        return x + offsetX;
    }


    @Override
    public final int toScreenY(int y) {
        return y + offsetY;
    }


    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch on this view goes to the input controller, which decides whether it is
        // consumed.
        return service.getInputController().handleTouch(view, event);
    }

    /**
     * Height gained by switching from one-dimensional to two-dimensional mode, with both heights
     * scaled and rounded as in getKeyboardHeight.
     */
    public float getKeyboardRealHeightDifference() {
        return getKeyboardHeight(true) - getKeyboardHeight(false);
    }

    public float getKeyboardHeight(boolean is2D) {
        float mainKeyboardHeight = computeKeyboardHeight(is2D, service.isLandscape());
        float candidateBarHeight = getMinuumKeyboardView().getHalfScale();

        // Adding 0.5 before the cast rounds to the nearest pixel: a base of 161 at scale 0.75
        // gives 120.75, then 121.25, which becomes 121. The value is returned as a whole-number
        // float.
        return (int) ((mainKeyboardHeight * candidateBarHeight) + 0.5f);
    }

    public float getKeyboardRealHeight() {
        return getKeyboardHeight(service.getInputController().isTwoDimensional());
    }

    /**
     * In portrait, this returns the two-dimensional or one-dimensional height as configured. In
     * landscape it shrinks them to 80 percent and 90 percent: a two-dimensional height of 300
     * becomes 240.
     */
    public float computeKeyboardHeight(boolean is2D, boolean isLandscape) {
        float realHeight;

        if (isLandscape) {
            if (is2D) {
                realHeight = 0.8f * landscapeKeyboardHeight;
            } else {
                realHeight = 0.9f * portraitKeyboardHeight;
            }
        } else {
            realHeight = is2D ? landscapeKeyboardHeight : portraitKeyboardHeight;
        }

        return realHeight;
    }

    /**
     * The theme is re-applied on every call, even when clearing the flag; only setting the flag
     * forces a redraw.
     */
    public void setRedrawPending(boolean redrawPending) {
        getRenderer().applyTheme();

        this.redrawPending = redrawPending;
        if (this.redrawPending) {
            invalidate();
        }
    }
}
