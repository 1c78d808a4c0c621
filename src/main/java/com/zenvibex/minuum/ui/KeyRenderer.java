/*
 * Draws a grid keyboard. Each glyph key gets a rounded background chosen by its pressed state and
 * tag, a centered primary label in its row's color and, when enabled, a smaller shifted label in
 * its top-right corner. Shift and delete keys are not painted; instead, their overlay containers
 * are moved to cover the key's rectangle. Both layout and draw first call updateMetrics, which
 * lays out the buttons again and resizes the fonts only when the view size or the keyboard
 * instance changes. The service must be set before layout or draw runs.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.layout.KeyType;
import com.zenvibex.minuum.layout.Keyboard2;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.minuum.ui.theme.ThemeBase;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public class KeyRenderer extends BaseKeyRenderer {

    /**
     * Pixel gap between a key's right edge and its shifted label; set in updateMetrics.
     */
    private int secondaryMargin;
    
    private float cornerRadius;

    /**
     * Cache keys for updateMetrics. They start at zero and null, so the first call with a keyboard
     * always recomputes.
     */
    int lastWidth;
    int lastHeight;
    Keyboard2 lastKeyboard;
    /**
     * Fractions of the key height that lie below the primary baseline: primaryTextRatio when the
     * shifted label is shown, secondaryTextRatio otherwise.
     */
    float primaryTextRatio;
    float secondaryTextRatio;
    ThemeCatalog theme;

    private Paint primaryPaint;
    private Paint secondaryPaint;

    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;

    /**
     * One primary label color per keyboard row, indexed by row in draw, so it needs at least as
     * many entries as the keyboard has rows.
     */
    int[] rowColors;

    int labelColor;

    public KeyRenderer(Context context, ThemeCatalog theme) {
        this.theme = theme;

        primaryPaint = new Paint();
        primaryPaint.setAntiAlias(true);
        // These text sizes apply only until updateMetrics sets both from the key dimensions.
        primaryPaint.setTextSize(20);
        primaryPaint.setAlpha(255);
        
        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setTextSize(22);
        secondaryPaint.setAlpha(255);

        // applyTheme sets secondaryPaint's color, so it must run after both paints exist.
        applyTheme();

        primaryTypeface = theme.getLightTypeface();
        secondaryTypeface = theme.getRegularTypeface();
        primaryPaint.setTypeface(primaryTypeface);
        secondaryPaint.setTypeface(secondaryTypeface);
    }

    @Override
    public void layout(Keyboard2 keyboard) {
        final PrimaryKeyboardView keyboardView = service.getInputController().getPrimaryKeyboardView();
        this.updateMetrics(keyboard, keyboardView.getWidth(), keyboardView.getHeight());
    }

    @Override
    public void draw(Keyboard2 keyboard, Canvas canvas) {
        PrimaryKeyboardView keyboardView = service.getInputController().getPrimaryKeyboardView();
        this.updateMetrics(keyboard, keyboardView.getWidth(), keyboardView.getHeight());

        // When the caps state is capitalizing, this flag upper-cases both labels using the locale
        // from LocaleSettings.
        final boolean lowercase = service.getInputController().getCapsState().isCapitalizing();

        Button2[][] buttons = keyboard.getKeyboard2D().getKeys();
        for (int i = 0; i < buttons.length; i++) {
            Button2[] row = buttons[i];

            // The color is reset for each row, so rowColors[i] tints every primary label in row i.
            primaryPaint.setColor(rowColors[i]);
            for (Button2 button : row) {

                Rect textRect = new Rect(button.leftPx, button.topPx, button.rightPx, button.bottomPx);
                RectF roundRect = new RectF(button.leftPx, button.topPx, button.rightPx, button.bottomPx);
                
                // Example: a 100 px key with a 30 px tall "A" gives primaryTextRatio 0.28, so the
                // baseline sits 72 px down and leaves room for the shifted label.
                // secondaryTextRatio 0.35 puts the baseline at 65 px, which centers the letter.
                float primaryYPos = button.hasShift() && enabled ?
                        textRect.top + (textRect.bottom - textRect.top) * (1 - primaryTextRatio) :
                            textRect.top + (textRect.bottom - textRect.top) * (1 - secondaryTextRatio);

                // The shifted label's baseline sits one secondary text size below the key's top
                // edge.
                float secondaryYPos = textRect.top + secondaryPaint.getTextSize();
                KeyType keyType = button.getType();
                switch (keyType) {
                    case GLYPH:
                        // A glyph key whose glyph name is empty gets no background and no labels.
                        if (!button.getGlyph().getName().equals("")) {
                            // Number keys render with a different color.
                            if (button.isPressed()) {
                                // Each drawing call checks canvas for null, so draw with a null
                                // canvas still updates the metrics and moves the shift and delete
                                // containers without painting anything.
                                if (canvas != null) canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, button.isVisible() ? theme.getPressedKeyPaint() : theme.getPressedHiddenKeyPaint());
                            } else if ("number".equals(button.getTag())) {
                                if (canvas != null) canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, theme.getNumberKeyPaint());
                            } else {
                                if (canvas != null) canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, theme.getKeyPaint());
                            }

                            Glyph primaryGlyph = button.getGlyph();
                            Glyph secondaryGlyph = button.getShiftGlyph();

                            // Labels are hidden while a key is pressed; only the pressed
                            // background shows.
                            if (primaryGlyph != null && !button.isPressed()) {
                                String primaryLabel = primaryGlyph.getLabel();
                                if (lowercase && primaryLabel != null) {
                                    primaryLabel = primaryLabel.toUpperCase(LocaleSettings.instance.getLocale());
                                }
                                float xPrimaryTextPos = primaryPaint
                                                            .measureText(primaryLabel);
                                // Centering example: for a key from 0 to 100 px and a 30 px label,
                                // x = (0 + 100 - 30) / 2 = 35.
                                if (canvas != null) canvas.drawText(primaryLabel,
                                        (button.leftPx + button.rightPx - xPrimaryTextPos) / 2,
                                        primaryYPos,
                                        primaryPaint);
                            }

                            // draw secondaryPaint key
                            if (secondaryGlyph != null && !button.isPressed()) {
                                String secondaryLabel = secondaryGlyph.getLabel();
                                
                                if (lowercase && secondaryLabel != null) {
                                    secondaryLabel = secondaryLabel.toUpperCase(LocaleSettings.instance.getLocale());
                                }
                                
                                float xTextPos = secondaryPaint.measureText(secondaryLabel);
                                // Right-aligned: with a right edge at 100, a 12 px label and a 4
                                // px margin, x = 84.
                                if (enabled && canvas != null) canvas.drawText(secondaryLabel,
                                        button.rightPx - xTextPos - secondaryMargin,
                                        secondaryYPos,
                                        secondaryPaint);
                            }
                        }
                        break;
                    case SHIFT:
                        // The shift-button container and the punctuation container are both
                        // stretched over this key's rectangle.
                        positionView(textRect, service.getInputController().getKeyboardView().getShift2DButtonContainer());
                        positionView(textRect, service.getInputController().getKeyboardView().getShift2DPunctContainer());
                    
                        break;
                    case DELETE:
                        positionView(textRect, service.getInputController().getKeyboardView().getDelete2DButtonContainer());
                        break;
                    default:
                        // Any key type other than glyph, shift or delete stops drawing with this
                        // exception.
                        throw new IllegalStateException("Missing case in the code");
                }
            }
        }
    }

    @Override
    public int getRows() {
        return 0;
    }

    private void positionView(Rect textRect, View container) {
        if (container != null) {
            final int width = textRect.right - textRect.left;
            final int height = textRect.bottom - textRect.top;
            final int x = textRect.left;
            final int y = textRect.top;
            
            // The cast requires AbsoluteLayout params; a container under any other layout would
            // throw here.
            AbsoluteLayout.LayoutParams prms = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
            // The params are reassigned only when a value changed, because setLayoutParams
            // requests a new layout and this runs on every draw call.
            if (prms.width != width || prms.height != height || prms.y != y || prms.x != x) {
                prms.width = width;
                prms.height = height;
                prms.x = x;
                prms.y = y;
                container.setLayoutParams(prms);
            }
        }
    }

    private void updateMetrics(Keyboard2 keyboard, int width, int height) {
        // The keyboard is compared by reference, so a different Keyboard2 instance always triggers
        // a recomputation.
        if (lastHeight != height || lastWidth != width || lastKeyboard != keyboard) {
            lastKeyboard = keyboard;
            lastWidth = width;
            lastHeight = height;

            for (Button2[] row : keyboard.getKeyboard2D().getKeys()) {
                for (Button2 button : row) {
                    button.layout(width, height);
                }
            }

            // The font is sized from the key dimensions.
            float xHeight = keyboard.getKeyboard2D().getKeyWidth();
            float yHeight = keyboard.getKeyboard2D().getKeyHeight();
            // Example: height 400 × key height 0.25 × 0.6 = 60, and width 1000 × key width 0.1 ×
            // 1.32 = 132; the smaller value, 60, becomes the text size.
            int textSize = (int) Math.min(height * yHeight * 0.6, width
                    * xHeight * 1.32f);

            primaryPaint.setTextSize(textSize);

            Rect textMetrics = new Rect();
            String textHeight = "A";

            primaryPaint
                    .getTextBounds(textHeight, 0, textHeight.length(), textMetrics);

            // Each ratio is the gap below the baseline divided by the key height. The secondary
            // ratio uses half the spare space, which centers the letter; the primary ratio uses 40
            // percent, which places it slightly lower.
            this.primaryTextRatio = 0.4f * (height * yHeight - textMetrics.height()) / (height * yHeight);
            this.secondaryTextRatio = (0.5f * (height * yHeight - textMetrics.height()) / (height * yHeight));

            // The shifted label is half the primary size. The margin is 4.5 percent of a key's
            // pixel width, for example 0.045 × 0.1 × 1000 = 4.5, truncated to 4.
            secondaryPaint.setTextSize((int) ((float) textSize * 0.5f));
            secondaryMargin = (int) (0.045 * xHeight * width);
        }
    }

    @Override
    public void applyTheme() {
        // Only the colors and the corner radius are refreshed; the typefaces stay as the
        // constructor set them. The new row colors take effect at the next draw.
        ThemeBase base = theme.getTheme();
        rowColors = base.getRowColors();
        labelColor = base.getLabelColor();
        secondaryPaint.setColor(labelColor);
        cornerRadius = base.getRadius();
    }
}
