package com.zenvibex.minuum;

/**
 * Build-variant switches. This is the phone build ("minuumfree"): no Wear, watch, tablet, lite or compact variant.
 * {@link #smallScreenFlag} and {@link #previewFlag} are decided at start by {@link MinuumApplication}.
 */
public class BuildFlags {
    public static boolean smallScreenFlag = false;
    public static boolean previewFlag = false;

    public static final boolean SKIP_FIRST_RUN = false;
    public static final boolean isCompact = false;
    public static final boolean isLite = false;
    public static final boolean isTablet = false;
    public static final boolean isWear = false;
    public static final boolean isWearBuild = false;
    public static final boolean isWatch = false;
    public static final boolean IS_ALTERNATE_BUILD = false;
    public static final boolean smallDevice = false;
    public static final boolean compactTutorial = false;
    public static final boolean weightedSideButtons = false;
    public static final boolean disableAnimations = false;
    /** Wear build: light theme, no setup, policy finishes at once. */
    public static final boolean enabled = false;
    /** Key highlight style of the Wear build. */
    public static final boolean isEnabled = false;
}
