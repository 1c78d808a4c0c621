/*
 * Checks that the ThemeCatalog of a hosted keyboard follows the theme settings. Each test changes
 * settings, either before start or afterwards with an idle of the main looper so posted updates
 * run. It then compares the catalog's colours with those resolved straight from the theme styles
 * by styleColor.
 */
package com.zenvibex.minuum.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.IntSetting;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.KeyboardTheme;
import com.zenvibex.minuumfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboard's ThemeCatalog, as the service creates it, follows the theme settings. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardThemeColoursTest {

    /**
     * The looper is idled so that work the service posts while starting finishes before the
     * catalog is read.
     */
    private static InputController startKeyboard() {
        InputController controller = new HostedKeyboard(null).controller;
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Resolves one attribute of a style resource. An attribute the style lacks gives the default
     * 0, and recycle hands the TypedArray back.
     */
    private static int styleColor(int style, int attr) {
        TypedArray a = RuntimeEnvironment.getApplication().obtainStyledAttributes(style, new int[] { attr });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    @Test
    public void choosingAnotherThemeChangesTheKeyColours() {
        AppSettings.setTheme(KeyboardTheme.DARK);
        InputController controller = startKeyboard();
        int darkKey = controller.getThemeCatalog().getKeyPaint().getColor();

        AppSettings.setTheme(KeyboardTheme.FANCYRED);
        // The same controller is reused, so the catalog must pick up the theme change once posted
        // work runs.
        shadowOf(Looper.getMainLooper()).idle();
        int redKey = controller.getThemeCatalog().getKeyPaint().getColor();

        assertEquals(styleColor(R.style.DarkMaterialTheme, R.attr.key_bg_color), darkKey);
        assertEquals(styleColor(R.style.FancyRedTheme, R.attr.key_bg_color), redKey);
        // Guards against the two styles sharing a key colour, since then the two equality checks
        // would pass without any change taking effect.
        assertNotEquals(darkKey, redKey);
        assertEquals(styleColor(R.style.FancyRedTheme, R.attr.font_top_color),
                controller.getThemeCatalog().getTheme().getRowColors()[0]);
    }

    @Test
    public void customColoursReachThePalette() {
        AppSettings.setTheme(KeyboardTheme.CUSTOM);
        InputController controller = startKeyboard();

        // These settings change after start, so the idle below is what carries them into the
        // catalog.
        BoolSetting.IS_CUSTOM_HIGHLIGHT_COLOR.setValue(true);
        IntSetting.BACKGROUND_COLOR.setValue(0xFF204080);
        IntSetting.HIGHLIGHT_COLOR.setValue(0xFF20C040);
        shadowOf(Looper.getMainLooper()).idle();

        ThemeCatalog catalog = controller.getThemeCatalog();
        assertEquals(0xFF20C040, catalog.getTheme().getHighlightColor());
        assertEquals(0xFF204080, ((ColorDrawable) catalog.getBackgroundDrawable()).getColor());

        // the bright scheme's fixed panel background is opaque
        BoolSetting.IS_DARK_COLOR_SCHEME.setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
        // >>> 24 keeps only the alpha byte without sign extension, so an opaque colour gives 0xFF.
        // With >> it would give -1.
        assertEquals(0xFF, controller.getThemeCatalog().getTheme().getBackgroundColor() >>> 24);
    }
}
