/*
 * Lists the selectable keyboard themes, each tied to a style resource and a styled flag, and turns
 * a name string back into a constant, with DARK as the fallback.
 */
package com.zenvibex.minuum.ui;

import com.zenvibex.minuumfree.R;

public enum KeyboardTheme {

    /**
     * fromName matches these constant names exactly, so renaming a constant makes any string with
     * the old name fall back to DARK.
     */
    DARK(R.style.DarkMaterialTheme, true),
    LIGHT(R.style.LightMaterialTheme, true),
    BLUE(R.style.BlueMaterialTheme, true),
    GREEN(R.style.GreenMaterialTheme, true),
    MAGENTA(R.style.MagentaMaterialTheme, true),
    PURPLE(R.style.PurpleMaterialTheme, true),
    DARKCLASSIC(R.style.DarkTheme, true),
    LIGHTCLASSIC(R.style.LightTheme, true),
    FANCYRED(R.style.FancyRedTheme, true),
    FANCYORANGE(R.style.FancyOrangeTheme, true),
    FANCYYELLOW(R.style.FancyYellowTheme, true),
    FANCYGREEN(R.style.FancyGreenTheme, true),
    FANCYAQUA(R.style.FancyAquaTheme, true),
    FANCYBLUE(R.style.FancyBlueTheme, true),
    FANCYPURPLE(R.style.FancyPurpleTheme, true),
    FANCYROSE(R.style.FancyRoseTheme, true),
    FANCYPINK(R.style.FancyPinkTheme, true),
    FANCYDARKPURPLE(R.style.FancyDarkPurpleTheme, true),
    FANCYGRAPHITE(R.style.FancyGraphiteTheme, true),
    FANCYDARKMAGENTA(R.style.FancyDarkMagentaTheme, true),
    FANCYDARKAQUA(R.style.FancyDarkAquaTheme, true),
    RHOMBUSBLUE(R.style.RhombusBlueTheme, true),
    RHOMBUSGREEN(R.style.RhombusGreenTheme, true),
    RHOMBUSORANGE(R.style.RhombusOrangeTheme, true),
    RHOMBUSPINK(R.style.RhombusPinkTheme, true),
    COLOURBLURGREEN(R.style.ColourBlurGreenTheme, true),
    COLOURBLURNATURAL(R.style.ColourBlurNaturalTheme, true),
    COLOURBLURORANGE(R.style.ColourBlurOrangeTheme, true),
    COLOURBLURPURPLE(R.style.ColourBlurPurpleTheme, true),
    NATUREGROUND(R.style.NatureGroundTheme, true),
    NATURELEAF(R.style.NatureLeafTheme, true),
    NATUREROCK(R.style.NatureRockTheme, true),
    NATUREWATER(R.style.NatureWaterTheme, true),
    GEOGREEN(R.style.GeoGreenTheme, true),
    GEOORANGE(R.style.GeoOrangeTheme, true),
    GEOPINK(R.style.GeoPinkTheme, true),
    GEOPURPLE(R.style.GeoPurpleTheme, true),
    CHAMELEON(R.style.ChameleonTheme, true),
    DAYNIGHT(R.style.DayNightTheme, true),
    ANIMATION(R.style.AnimationTheme, true),
    CUSTOM(R.style.CustomTheme, true),
    IMAGE(R.style.ImageTheme, true),
    RANDOM(R.style.RandomTheme, true),
    PEACE(R.style.PeaceTheme, true);

    /**
     * Style resource ID from R.style for this theme.
     */
    public final int themeResId;
    /**
     * Every constant passes true, so no theme here has this flag set to false.
     */
    public final boolean styled;

    private KeyboardTheme(int themeResId, boolean styled) {
        this.themeResId = themeResId;
        this.styled = styled;
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null; both are caught and return DARK. The match is case-sensitive: LIGHT gives LIGHT, but
     * light gives DARK.
     */
    public static KeyboardTheme fromName(String name) {
        try {
           return KeyboardTheme.valueOf(name);
        } catch (Exception e) {
            return DARK;
        }
    }
}
