/*
 * Picks the active theme from the settings and turns it into the paints, drawables and view
 * stylers the keyboard draws with. refresh runs chooseBackground first, since loadPaints and
 * loadDrawables both read the theme it sets. Paints and drawable specs are then kept until the
 * next refresh, while the styler and popup getters build new specs from the theme on every call.
 * The spec getters return a new Drawable per call. An image theme swaps in a downsampled bitmap
 * read from a fixed file under the public Pictures folder.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.IntSetting;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.KeyboardTheme;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

import java.io.File;

public class ThemeCatalog {
    Context context;
    InputController inputController;

    /**
     * A fixed folder under the public Pictures directory; CACHE_FILE inside it is what an image
     * theme decodes as its background.
     */
    public static final File DEFAULT_DIRECTORY = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "minuum");
    public static final File CACHE_FILE = new File(DEFAULT_DIRECTORY, "cache.jpg");

    /**
     * Specs built by loadDrawables from the theme at refresh time; they do not follow later alpha
     * or palette changes until refresh runs again.
     */
    ThemeDrawableSpec keyHighlight;
    ThemeDrawableSpec keyPressed;
    ThemeDrawableSpec keyBackground;
    ThemeDrawableSpec keyBackgroundPressed;

    ThemeDrawableSpec panel;
    ThemeDrawableSpec panelHighlight;
    ThemeDrawableSpec panelBackground;

    ThemeDrawableSpec keyPressedOutline;

    ThemeDrawableSpec panelPressed;
    ThemeDrawableSpec panelHighlightOutline;

    ThemeDrawableSpec keyPressedDark;

    /**
     * Holds either the decoded image or the theme's own drawable, depending on the image-theme
     * setting at the last refresh.
     */
    Drawable backgroundDrawable;

    /**
     * Created once per refresh by loadPaints, with only a colour set.
     */
    Paint textPaint;
    Paint highlightPaint;

    Paint keyPaint;
    Paint keyHighlightPaint;

    Paint accentPaint;

    Paint keyTextPaint;
    Paint labelPaint;

    Paint zoomRangePaint;
    Paint zoomSelectionPaint;
    Paint pressedKeyPaint;
    Paint pressedHiddenKeyPaint;
    Paint numberKeyPaint;

    /**
     * Set by chooseBackground; every paint, drawable and styler below reads from it, so it must be
     * set before any of them is used.
     */
    ThemeBase theme;
    
    private Typeface lightTypeface;
    private Typeface regularTypeface;

    /**
     * Loads both typefaces from assets once, then builds the theme-dependent state through
     * refresh.
     */
    public ThemeCatalog(InputController inputController, Context context) {
        this.inputController = inputController;
        this.context = context;

        loadLightTypeface();
        loadRegularTypeface();

        refresh();
    }

    /**
     * Call this again after the theme settings change. The order is required because the paint and
     * drawable loaders read the theme that chooseBackground creates.
     */
    public void refresh() {
        chooseBackground();
        loadPaints();
        loadDrawables();
    }

    private void loadDrawables() {
    	// When the flag is on, the highlight uses the smaller inset-sized corners; otherwise it
    	// uses the pressed-key radius.
    	if (BuildFlags.isEnabled) {
    		keyHighlight = newDrawableSpec(theme.getKeyBackgroundDark(), theme
    				.getKeyHighlightStates());
    	}
    	else {
    		keyHighlight = newDrawableSpec(theme.getKeyBackgroundDark(), theme
    				.getKeyPressedStates());
    	}
        // Adds a 2 dp stroke in the highlight colour around the key-background fill.
        keyHighlight.setStroke((int) ViewUtils.dpToPixels(context, 2), theme.getKeyHighlightDark());
        keyPressed = newDrawableSpec(theme.getKeyHighlightDark(), theme
        		.getKeyPressedStates());
         keyBackground = newDrawableSpec(theme.getKeyBackgroundDark(), theme
        		.getKeyBackgroundStates());
        
        keyBackgroundPressed = newDrawableSpec(theme.getKeyHighlightDark(), theme
        		.getKeyBackgroundStates());

         panel = newDrawableSpec(theme.getPanelDark(), theme
        		.getPanelStates());
         panelHighlight = newDrawableSpec(theme.getKeyHighlightDark(), theme
        		.getPanelStates());
         panelBackground = newDrawableSpec(theme.getKeyBackgroundDark(), theme
        		.getPanelStates());

         keyPressedOutline = newDrawableSpec(theme.getKeyBackgroundDark(), theme
        		.getKeyPressedStates());

         panelPressed = newDrawableSpec(theme.getKeyBackgroundDark(), theme
        		.getPanelPressedStates());
         panelHighlightOutline = newDrawableSpec(theme.getKeyBackgroundDark(), theme
        		.getPanelHighlightStates());
         keyPressedDark = newDrawableSpec(theme.getKeyHighlightDark(), theme
        		.getKeyPressedStates());

        // The image is downsampled by a power of two chosen by calculateSampleSize for a 300x300
        // request. On any failure the stack trace is printed, and backgroundDrawable keeps
        // whatever it held before, which is null if it was never set.
        if (AppSettings.isImageTheme()) {
            try {
                backgroundDrawable = new BitmapDrawable(decodeSampledBitmap(CACHE_FILE, 300, 300));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Goes through getDrawable2, which also stamps the current alpha onto the theme's
            // drawable.
            backgroundDrawable = theme.getDrawable2();
        }

    }

    /**
     * Each paint captures a colour with the alpha applied at this moment; fields without a
     * ThemeBase getter go through applyAlpha directly.
     */
    private void loadPaints() {
        textPaint = newPaint(theme.getKeyHighlightDark());
        highlightPaint = newPaint(theme.getKeyHighlightDarker());

        keyPaint = newPaint(theme.getKeyBackgroundDark());
        keyHighlightPaint = newPaint(theme.getKeyBackgroundDarker());

        accentPaint = newPaint(theme.getSuggestionTextColor());

        keyTextPaint = newPaint(theme.getKeyPressedLabelColor());
        labelPaint = newPaint(theme.getPopupTextColor());

        zoomRangePaint = newPaint(theme.applyAlpha(theme.zoomPrimaryColorShadow));
        zoomSelectionPaint = newPaint(theme.applyAlpha(theme.zoomHighlightColorShadow));
        pressedKeyPaint = newPaint(theme.applyAlpha(theme.keyPressedBackgroundColor));
        pressedHiddenKeyPaint = newPaint(theme.applyAlpha(theme.keyHighlightBackgroundColor));
        numberKeyPaint = newPaint(theme.applyAlpha(theme.keyModifierBackgroundColor));
    }

    private void loadLightTypeface() {
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "zRoboto-Light.ttf");
    }

    private void loadRegularTypeface() {
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "zRoboto-Regular.ttf");
    }


    /**
     * Each call builds a new Drawable from the stored spec.
     */
    public Drawable getKeyHighlight() {
        return keyHighlight.toDrawable();
    }

    public Drawable getKeyPressed() {
        return keyPressed.toDrawable();
    }

    public Drawable getKeyBackground() {
        return keyBackground.toDrawable();
    }

    public Drawable getKeyBackgroundPressed() {
        return keyBackgroundPressed.toDrawable();
    }

    public Drawable getPanel() {
        return panel.toDrawable();
    }

    public Drawable getPanelHighlight() {
        return panelHighlight.toDrawable();
    }

    public Drawable getPanelBackground() {
        return panelBackground.toDrawable();
    }

    public Drawable getKeyPressedOutline() {
        return keyPressedOutline.toDrawable();
    }

    public Drawable getPanelPressed() {
        return panelPressed.toDrawable();
    }

    public Drawable getPanelHighlightOutline() {
        return panelHighlightOutline.toDrawable();
    }

    public Drawable getKeyPressedDark() {
        return keyPressedDark.toDrawable();
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getHighlightPaint() {
        return highlightPaint;
    }

    public Paint getKeyPaint() {
        return keyPaint;
    }

    public Paint getKeyHighlightPaint() {
        return keyHighlightPaint;
    }

    public Paint getAccentPaint() {
        return accentPaint;
    }

    public Paint getKeyTextPaint() {
        return keyTextPaint;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    /**
     * A solid background with no icon or text colour, since ViewStyler treats 0 as unset.
     */
    public ViewStyler getBackgroundStyle() {
        return new ViewStyler(theme.getBackgroundColor(), 0, 0);
    }

    /**
     * Builds fresh specs from the current theme on each call, so alpha changes show up here
     * without a refresh.
     */
    public ViewStyler getKeyStyle() {
        ThemeDrawableSpec pressed = newDrawableSpec(theme.getPopupTextColor(), theme.getKeyHighlightStates());
        ThemeDrawableSpec notPressed = newDrawableSpec(theme.getSpaceColor(), theme.getKeyHighlightStates());

        ThemeDrawableSpec keyStates = newPressedDrawableSpec(notPressed, pressed);

        return new ViewStyler(keyStates, theme.getToolbarColor(), theme.getIconColor());
    }

    public ViewStyler getKeyHighlightStyle() {
        ThemeDrawableSpec pressed = newDrawableSpec(theme.getPopupBorderColor(), theme.getKeyHighlightStates());
        ThemeDrawableSpec notPressed = newDrawableSpec(theme.getSpaceColor(), theme.getKeyHighlightStates());

        ThemeDrawableSpec keyStates = newPressedDrawableSpec(notPressed, pressed);

        return new ViewStyler(keyStates, theme.getToolbarColor(), theme.getIconColor());
    }

    /**
     * getDimmedAlpha is truncated to int and used as the inset in pixels; any value below 1 gives
     * 0, which ThemeDrawableSpec treats as no inset.
     */
    public ViewStyler getInsetStyle() {
        ThemeDrawableSpec pressed = newInsetDrawableSpec(theme.getHighlightColor(), theme.getKeyHighlightStates(), (int)theme.getDimmedAlpha());
        ThemeDrawableSpec notPressed = newInsetDrawableSpec(theme.getHighlightTextColor(), theme.getKeyHighlightStates(), (int)theme.getDimmedAlpha());

        ThemeDrawableSpec keyStates = newPressedDrawableSpec(notPressed, pressed);

        return new ViewStyler(keyStates, theme.getToolbarColor(), theme.getIconColor());
    }

    /**
     * Uses the square key-background corners, unlike the key stylers above.
     */
    public ViewStyler getPanelStyle() {
        ThemeDrawableSpec pressed = newDrawableSpec(theme.getTextColor(), theme.getKeyBackgroundStates());
        ThemeDrawableSpec notPressed = newDrawableSpec(theme.getSpaceColor(), theme.getKeyBackgroundStates());

        ThemeDrawableSpec keyStates = newPressedDrawableSpec(notPressed, pressed);

        // The icon colour comes from the toolbar colour and the text colour is 0, so text views
        // keep their own colour.
        return new ViewStyler(keyStates, theme.getToolbarColor(), 0);
    }

    public ViewStyler getPlainKeyStyle() {
        ThemeDrawableSpec color = newDrawableSpec(theme.getKeyBackgroundColor(), theme.getKeyBackgroundStates());
        return new ViewStyler(color, 0, 0);
    }

    public ViewStyler getCandidateStyle() {
        ThemeDrawableSpec pressed = newDrawableSpec(theme.getKeyMarginX(), theme.getKeyHighlightStates());
        ThemeDrawableSpec notPressed = newDrawableSpec(theme.getSpaceColor(), theme.getKeyHighlightStates());

        ThemeDrawableSpec keyStates = newPressedDrawableSpec(notPressed, pressed);

        return new ViewStyler(keyStates, theme.getToolbarColor(), 0);
    }

    public ViewStyler getSuggestionStyle() {
        // The same styler as for candidates, built anew.
        return getCandidateStyle();
    }

    public ViewStyler getToolbarStyle() {
        // Only tints ImageViews; the background and text are left unchanged.
        return new ViewStyler(0, theme.getToolbarColor(), 0);

    }

    public ViewStyler getDeleteStyle() {
        return new ViewStyler(0, theme.getDeleteColor(), 0);
    }
    
    public ViewStyler getSpacebarStyle() {
    	
    	ThemeDrawableSpec pressed = newDrawableSpec(theme.getCandidateTextColor(), theme.getKeyPressedStates());
        ThemeDrawableSpec notPressed = newDrawableSpec(theme.getSuggestionColor(), theme.getKeyPressedStates());

        ThemeDrawableSpec keyStates = newPressedDrawableSpec(notPressed, pressed);

        // The text colour comes from the first of the three panel colours.
        return new ViewStyler(keyStates, 0, theme.getPanelColors()[0]);
    	
    }

    public ViewStyler getDeleteIconStyle() {
        // Sets only a text colour; the image and background stay as they are.
        return new ViewStyler(0, 0, theme.getDeleteIconColor());
    }

    public ViewStyler getAccentStyle() {
        return new ViewStyler(0, theme.getAccentColor(), 0);
    }


    // Drawables of the popups (zoom views, hints, options, shift menu), from the palette

    private Drawable newDrawable(int color, float[] radii) {
        return newDrawableSpec(color, radii).toDrawable();
    }

    /**
     * Follows the GradientDrawable corner order: the left variant rounds top-left and bottom-left,
     * and the right variant rounds top-right and bottom-right, leaving the other corners square.
     */
    private float[] sideRadii(boolean left) {
        float r = theme.getRadius();
        return left ? new float[] { r, r, 0, 0, 0, 0, r, r } : new float[] { 0, 0, r, r, r, r, 0, 0 };
    }

    public Drawable getHighlightColor() {
        // The popup drawables read palette fields directly and apply alpha by hand, because
        // ThemeBase has no getters for these fields.
        return newDrawable(theme.applyAlpha(theme.zoomHighlightColor), theme.getKeyBackgroundStates());
    }

    public Drawable getRowBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomPrimaryColor), theme.getKeyBackgroundStates());
    }

    public Drawable getDimmedRowBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomSecondaryColor), theme.getKeyBackgroundStates());
    }

    public Drawable getSelectedLetterBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomHighlightColor), theme.getKeyHighlightStates());
    }

    public Drawable getSelectedPunctBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomHighlightColor), theme.getKeyHighlightStates());
    }

    public Drawable getOptionsBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomPrimaryColor), theme.getKeyPressedStates());
    }

    public Drawable getSelectedOptionBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomHighlightColor), theme.getKeyPressedStates());
    }

    public Drawable getPopupBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomPrimaryColor), theme.getKeyPressedStates());
    }

    public Drawable getSelectedButtonBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomHighlightColor), theme.getKeyPressedStates());
    }

    public Drawable getHintBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomPrimaryColor), theme.getKeyPressedStates());
    }

    public Drawable getHintBackgroundLeft() {
        return newDrawable(theme.applyAlpha(theme.zoomPrimaryColor), sideRadii(true));
    }

    public Drawable getHintBackgroundRight() {
        return newDrawable(theme.applyAlpha(theme.zoomPrimaryColor), sideRadii(false));
    }

    public Drawable getRaisedHintBackground() {
        return newDrawable(theme.applyAlpha(theme.zoomSecondaryColor), theme.getKeyPressedStates());
    }

    public Drawable getKeyBackgroundHighlighted() {
        return newDrawable(theme.applyAlpha(theme.keyPressedBackgroundColor), theme.getKeyHighlightStates());
    }

    public Drawable getHintHighlight() {
        return newDrawable(theme.applyAlpha(theme.zoomHighlightColor), theme.getKeyHighlightStates());
    }

    public Drawable getCenterHintHighlight() {
        return newDrawable(theme.applyAlpha(theme.zoomHighlightColor), theme.getKeyPressedStates());
    }

    // Paints of the key renderers and the zoom shadows

    public Paint getZoomRangePaint() {
        return zoomRangePaint;
    }

    public Paint getZoomSelectionPaint() {
        return zoomSelectionPaint;
    }

    public Paint getPrimaryShadowPaint() {
        // Returns the same Paint object as getZoomRangePaint, so changing one changes the other;
        // the highlight shadow below works the same way.
        return zoomRangePaint;
    }

    public Paint getHighlightShadowPaint() {
        return zoomSelectionPaint;
    }

    public Paint getPressedKeyPaint() {
        return pressedKeyPaint;
    }

    public Paint getPressedHiddenKeyPaint() {
        return pressedHiddenKeyPaint;
    }

    public Paint getNumberKeyPaint() {
        return numberKeyPaint;
    }

    // Stylers of the keyboard view's buttons and bars

    private ViewStyler pressableStyle(int color, int pressedColor, int iconColor, int textColor) {
        // Both states share the inset-sized corners. The composite spec shows the pressed colour
        // while the view is pressed and the normal colour otherwise.
        ThemeDrawableSpec normal = newDrawableSpec(color, theme.getKeyHighlightStates());
        ThemeDrawableSpec pressed = newDrawableSpec(pressedColor, theme.getKeyHighlightStates());
        return new ViewStyler(newPressedDrawableSpec(pressed, normal), iconColor, textColor);
    }

    public ViewStyler modeSwitchIconStyle() {
        return new ViewStyler(0, theme.applyAlpha(theme.candidateModeSwitchIcon), 0);
    }

    /**
     * Icon and text both take the icon colour, whereas the other button stylers pass text 0 and
     * leave the text colour untouched.
     */
    public ViewStyler actionButtonStyle() {
        return pressableStyle(theme.applyAlpha(theme.keyModifierBackgroundColor),
                theme.applyAlpha(theme.keyModifierPressedBackgroundColor), theme.getIconColor(), theme.getIconColor());
    }

    public ViewStyler symbolsButtonStyle() {
        return pressableStyle(theme.applyAlpha(theme.shift2DDelBackgroundColor),
                theme.applyAlpha(theme.keyModifierPressedBackgroundColor), theme.getIconColor(), 0);
    }

    public ViewStyler spaceButtonStyle() {
        // spacebarVPadding becomes a top and bottom inset, so the spacebar fill is shorter than
        // the view by twice that amount whenever it is positive.
        ThemeDrawableSpec normal = newInsetDrawableSpec(theme.applyAlpha(theme.keySpacebarColor), theme.getKeyHighlightStates(), theme.spacebarVPadding);
        ThemeDrawableSpec pressed = newInsetDrawableSpec(theme.applyAlpha(theme.keySpacebarPressedColor), theme.getKeyHighlightStates(), theme.spacebarVPadding);
        return new ViewStyler(newPressedDrawableSpec(pressed, normal), 0, theme.applyAlpha(theme.fontSpacebarColor));
    }

    public ViewStyler languageLabelStyle() {
        return new ViewStyler(0, 0, theme.applyAlpha(theme.fontSpacebarColor));
    }

    public ViewStyler subIconStyle() {
        return new ViewStyler(0, theme.getLabelColor(), 0);
    }

    public ViewStyler sideButton1DStyle() {
        return pressableStyle(theme.applyAlpha(theme.shift1DDelBackgroundColor),
                theme.applyAlpha(theme.keyModifierPressedBackgroundColor), theme.getIconColor(), 0);
    }

    public ViewStyler sideButton2DStyle() {
        return pressableStyle(theme.applyAlpha(theme.shift2DDelBackgroundColor),
                theme.applyAlpha(theme.keyModifierPressedBackgroundColor), theme.getIconColor(), 0);
    }

    public ViewStyler highlightStyle() {
        return new ViewStyler(0, theme.getHighlightColor(), 0);
    }

    public ViewStyler candidatesBarStyle() {
        return new ViewStyler(theme.applyAlpha(theme.candidateBackground), 0, 0);
    }

    public ViewStyler getViewThemer() {
        return new ViewStyler(theme.applyAlpha(theme.candidateRowBackground), 0, 0);
    }

    public ViewStyler getViewStyler() {
        return new ViewStyler(0, theme.getHintTextColor(), theme.getHintTextColor());
    }

    public ViewStyler getButtonStyle() {
        return new ViewStyler(0, theme.getIconColor(), 0);
    }

	/**
	 * Null until a refresh assigns it; an image-theme decode failure on the first refresh leaves
	 * it null.
	 */
	public Drawable getBackgroundDrawable() {
		return backgroundDrawable;
	}

    /**
     * Returns the live theme, so setAlpha on it affects getter results, but not paints or drawable
     * specs until the next refresh.
     */
    public ThemeBase getTheme() {
        return theme;
    }

	/**
	 * Checks the settings in a fixed priority: custom colours, then chameleon, random, image,
	 * day/night and animation, and otherwise the attribute scheme. The first match wins, so a
	 * custom theme, for example, ignores the image setting here.
	 */
	public void chooseBackground() {
		if (AppSettings.isCustomTheme()) {
			theme = new SchemeBackground(
                    context,
                    IntSetting.BACKGROUND_COLOR.getValue(),
                    IntSetting.HIGHLIGHT_COLOR.getValue(),
                    BoolSetting.IS_DARK_COLOR_SCHEME.getValue(),
                    BoolSetting.IS_CUSTOM_BACKGROUND_COLOR.getValue(),
                    BoolSetting.IS_CUSTOM_HIGHLIGHT_COLOR.getValue());
		} 
		else if (AppSettings.isChameleonTheme()) {
            // Seeds the chameleon theme with the input controller's primary colour;
            // ColorBackground swaps in the stored chameleon colour when that one is too grey or
            // too dark.
            theme = new ColorBackground(context, inputController.getPrimaryColor());
		} else if (AppSettings.getTheme() == KeyboardTheme.RANDOM) {
			theme = new RandomColorScheme(context);
		} else if (AppSettings.isImageTheme()) {
			theme = new RandomBackground(context);
		} else if (AppSettings.getTheme() == KeyboardTheme.DAYNIGHT) {
			theme = new DayNightBackground(context);
		} else if (AppSettings.getTheme() == KeyboardTheme.ANIMATION) {
            theme = new AnimatedBackground(context, R.drawable.theme_space_background_animation);
        } else {
			theme = new AttrColorScheme(context);
		}

        // Applied after construction, because ThemeBase.setupSizes sets alpha to 1 and would
        // discard a factor set before it.
        theme.setAlpha(AppSettings.getKeyboardAlpha());
	}

    public ThemeDrawableSpec newDrawableSpec(int color, float[] radii) {
        return new ThemeDrawableSpec(color, radii);
    }

    /**
     * An insetSize of 0 or less gives a plain shape with no inset wrapper.
     */
    public ThemeDrawableSpec newInsetDrawableSpec(int color, float[] radii, int insetSize) {
        return new ThemeDrawableSpec(color, radii, insetSize);
    }

    /**
     * The first argument is shown while the view is pressed, and the second in every other state.
     */
    public ThemeDrawableSpec newPressedDrawableSpec(ThemeDrawableSpec pressed, ThemeDrawableSpec notPressed) {
        return new ThemeDrawableSpec(pressed, notPressed);
    }

    public Typeface getLightTypeface() {
        return lightTypeface;
    }
    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    /**
     * Only the colour is set; style, stroke and anti-aliasing stay at the Paint defaults.
     */
    private Paint newPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }
    
    /**
     * For a 1200x900 image with 300x300 requested, the halves are 600x450. Since 600 > 300 and 450
     * > 300, the sample size doubles to 2. Then 300 > 300 fails, so it returns 2 and the image
     * decodes at 600x450. Images no larger than the request keep 1.
     */
    public static int calculateSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    /**
     * Decodes twice: the first pass only fills the dimensions into options, and the second decodes
     * the pixels with the computed power-of-two sample size.
     */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile reads only the header and returns null, filling outWidth
        // and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The flag must be cleared first, or this call would again return no bitmap.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

}
