/*
 * Edits a custom keyboard theme using two color wheels and a dark/light switch. The lower wheel
 * maps to the highlight color settings and the upper wheel maps to the background color settings.
 * Every save writes to AppSettings and caches the color and enabled state in fields, which
 * buildShareText reads to produce a shareable theme path. A path in the starting intent is applied
 * to the settings once, in onCreate, before onResume loads the settings into the wheels. onResume
 * also gates the custom theme: it shows an upgrade dialog when the input handler is locked, and a
 * setup popup when the keyboard is not both enabled and default.
 */
package com.zenvibex.minuum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.Switch;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.LifecycleListener;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.ui.DialogHolder;
import com.zenvibex.minuum.ui.KeyboardTheme;
import com.zenvibex.minuum.ui.theme.SchemeBackground;
import com.zenvibex.minuumfree.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ColorPickerActivity extends Activity implements
        LifecycleListener {

    /**
     * Holds the dialogs shown through the UI controller, such as the setup popup that onPause
     * dismisses.
     */
    DialogHolder themeHelper;
    private ColorPicker upperColorPicker;
    private ColorPicker lowerColorPicker;
    RelativeLayout keyboardLayout;
    Switch themeSwitch;
    MinuumApplication application;

    /**
     * The dialog is built once in onCreate and shown from onResume whenever the input handler is
     * not unlocked.
     */
    AlertDialog upgradeDialog;

    /**
     * These fields are cached values from the last saveLowerColor or saveUpperColor call, and they
     * are what buildShareText encodes.
     */
    int upperColor;
    int lowerColor;
    boolean upperEnabled;
    boolean lowerEnabled;

    Uri themeUri;

    /**
     * Colors in theme paths are written and parsed as hexadecimal.
     */
    static int radix = 16;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (BuildFlags.isWear) {
            setTheme(android.R.style.Theme_DeviceDefault_Light);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);

        // The dialog cannot be cancelled, so it can only be left through its positive or negative
        // button listener.
        upgradeDialog = new AlertDialog.Builder(this).create();
        upgradeDialog.setCancelable(false);
        upgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.custom_theme_upgrade_positive),
                new UpgradePositiveClickListener(this));
        upgradeDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(R.string.custom_theme_upgrade_negative),
                new UpgradeNegativeClickListener(this));
        upgradeDialog.setTitle(getResources().getString(R.string.custom_theme_upgrade_title));
        upgradeDialog.setMessage(getResources().getString(R.string.custom_theme_upgrade_message));
        upgradeDialog.setIcon(R.drawable.minuum_icon);

        application = (MinuumApplication) getApplication();
        themeHelper = new DialogHolder(this, application.getUiController());

        upperColorPicker = (ColorPicker) findViewById(R.id.colorpicker_wheel_upper);
        lowerColorPicker = (ColorPicker) findViewById(R.id.colorpicker_wheel_lower);
        themeSwitch = (Switch) findViewById(R.id.colorpicker_theme_switch);
        keyboardLayout = (RelativeLayout) findViewById(R.id.colorpicker_show_keyboard);

        setColorListeners();
        setupListeners();

        // The intent's path is applied only on a fresh start. After a recreation with saved state,
        // it is not applied again over settings the user may already have changed.
        if (savedInstanceState == null) {
            themeUri = getIntent().getData();
            applyThemeFromUri(themeUri);
        }

        if (!BuildFlags.isWear) {
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // There are three outcomes here. Locked: a custom theme falls back to DARK and the upgrade
        // dialog opens. Unlocked, with this keyboard listed both as enabled and as the default
        // method: the theme becomes CUSTOM and the keyboard opens. Otherwise: the setup popup is
        // shown.
        if (!application.getInputHandler().isUnlocked()) {
            if (AppSettings.isCustomTheme()) {
                AppSettings.setTheme(KeyboardTheme.DARK);
            }
            upgradeDialog.show();
        } else if (SetupActivity.isImeListed(this, Settings.Secure.ENABLED_INPUT_METHODS) && SetupActivity.isImeListed(this, Settings.Secure.DEFAULT_INPUT_METHOD)) {
            AppSettings.setTheme(KeyboardTheme.CUSTOM);
            updateKeyboardVisibility(false);
        } else {
            application.getUiController().showSetupPopupSimple(themeHelper);
        }
        // The show-keyboard panel stays hidden until onRelease makes it visible on tablets.
        keyboardLayout.setVisibility(View.GONE);

        // The settings are loaded into the wheels first and then saved back, so the cached fields
        // that buildShareText uses match the stored theme before the menu is built.
        setLowerColor(AppSettings.isCustomHighlightColor(), AppSettings.getHighlightColor());
        setUpperColor(AppSettings.isCustomBackgroundColor(), AppSettings.getBackgroundColor());

        themeSwitch.setChecked(AppSettings.isDarkColorScheme());
        applyColorMode(AppSettings.isDarkColorScheme());

        saveLowerColor();
        saveUpperColor();
        themeSwitch.setChecked(AppSettings.isDarkColorScheme());
        applyColorMode(AppSettings.isDarkColorScheme());

        application.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.removeListener(this);
        // Any popup opened from onResume, such as the setup popup, is closed before the screen
        // leaves the foreground.
        application.getUiController().dismissActive();

        restoreKeyboardState();
    }

    @Override
    public void onStart() {
        super.onStart();

        CompositeTracker.getInstance().startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        CompositeTracker.getInstance().stopSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.color_picker, menu);

        // Share the current theme as a link
        MenuItem shareActionItem = menu.findItem(R.id.menu_item_share);
        // The share text is fixed when the menu is created, so it reflects the cached colors at
        // that moment.
        String themeText = buildShareText();
        String shareFormat = getResources().getString(R.string.share_theme_message);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, String.format(shareFormat, themeText));
        intent.setType("text/plain");

        ShareActionProvider shareActionProvider = (ShareActionProvider)shareActionItem.getActionProvider();
        shareActionProvider.setShareIntent(intent);

        return true;
    }

    /********** Helpers *********/

    void updateKeyboardVisibility(boolean inPickerMode) {

        // This applies the same rule as in ChameleonActivity. On tablets, picker-mode calls do
        // nothing. Otherwise the keyboard is toggled open only when input is not already active,
        // because toggleSoftInput would close a keyboard that is already shown.
        if ( !inPickerMode ||  !BuildFlags.isTablet ) {

            MinuumKeyboardService keyboardService = application.getKeyboardService();
            if (keyboardService != null) {
                if (!keyboardService.getInputController().isInputActive()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 0);
                }
            }
        }
    }

    /**
     * The keyboard is toggled only while input is active, which closes it when the screen pauses.
     */
    void restoreKeyboardState() {

        MinuumKeyboardService keyboardService = application.getKeyboardService();
        if (keyboardService != null) {
            if (keyboardService.getInputController().isInputActive()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 0);
            }
        }
    }

    /**
     * The wheel centers are set to contrast with the scheme: a dark scheme gets a white lower
     * center and a black upper center, and a light scheme gets the reverse. Each wheel's
     * saturation and value ranges come from elements 1 and 2 of SchemeBackground's panel and key
     * state arrays for that scheme.
     */
    void applyColorMode(boolean dark) {

        if (dark) {
            lowerColorPicker.setNewCenterColor(0xFFFFFFFF);
            upperColorPicker.setNewCenterColor(0xFF000000);
        } else {
            lowerColorPicker.setNewCenterColor(0xFF000000);
            upperColorPicker.setNewCenterColor(0xFFFFFFFF);
        }

        // adapting UI ranges
        lowerColorPicker.setSaturateFactor(SchemeBackground.getPanelStates(dark, true)[1]);
        lowerColorPicker.setValueFactor(SchemeBackground.getPanelStates(dark, true)[2]);
        upperColorPicker.setSaturateFactor(SchemeBackground.getKeyStates(dark, true)[1]);
        upperColorPicker.setValueFactor(SchemeBackground.getKeyStates(dark, true)[2]);

        AppSettings.setDarkColorScheme(dark);
        updateKeyboardVisibility(true);
    }

    /** For initial color setup or from URLs. */
    void setLowerColor(boolean enabled, int color) {

        lowerColorPicker.setEnabled(enabled);
        lowerColorPicker.setColor(color);
    }

    /**
     * The lower wheel's state is stored as the highlight color settings and also cached for
     * buildShareText.
     */
    void saveLowerColor() {

        lowerEnabled = lowerColorPicker.isEnabled();
        lowerColor = lowerColorPicker.getColor();

        AppSettings.setCustomHighlightColor(lowerEnabled);
        AppSettings.setHighlightColor(lowerColor);

        updateKeyboardVisibility(true);
    }

    void setUpperColor(boolean enabled, int color) {

        upperColorPicker.setEnabled(enabled);
        upperColorPicker.setColor(color);
    }

    /**
     * The upper wheel's state is stored as the background color settings and also cached for
     * buildShareText.
     */
    void saveUpperColor() {

        upperEnabled = upperColorPicker.isEnabled();
        upperColor = upperColorPicker.getColor();

        AppSettings.setCustomBackgroundColor(upperEnabled);
        AppSettings.setBackgroundColor(upperColor);

        updateKeyboardVisibility(true);
    }

    void setColorListeners() {

        lowerColorPicker.setOnColorChangedListener(new LowerColorChangedListener(this));
        lowerColorPicker.setOnEnabledListener(new LowerEnabledListener(this));
        upperColorPicker.setOnColorChangedListener(new UpperColorChangedListener(this));
        upperColorPicker.setOnEnabledListener(new UpperEnabledListener(this));
    }

    /**
     * A path needs more than three segments, and segments 1 to 3 are used. Segment 2 becomes the
     * highlight color and segment 3 the background color, which is the order buildShareText
     * writes. OR-ing with 0xFF000000 forces full opacity: "ff8800" becomes 0xFFFF8800, which is
     * enabled, while "000000" becomes 0xFF000000, which marks that color as disabled. All parsing
     * happens before any setting is written, so a bad hex segment is logged and nothing changes.
     * parseBoolean returns false for any text other than "true".
     */
    private void applyThemeFromUri(Uri uri) {
        if (uri != null) {
            List<String> urlSegments = uri.getPathSegments();
            if (urlSegments.size() > 3) {
                try {
                    boolean darkEnabled = Boolean.parseBoolean(urlSegments.get(1));
                    int newEnforcedUpper = Integer.parseInt(urlSegments.get(2), radix) | 0xFF000000;
                    boolean upperEnabled = newEnforcedUpper != 0xFF000000;
                    int newEnforcedLower = Integer.parseInt(urlSegments.get(3), radix) | 0xFF000000;
                    boolean lowerEnabled = newEnforcedLower != 0xFF000000;

                    AppSettings.setDarkColorScheme(darkEnabled);
                    AppSettings.setBackgroundColor(newEnforcedLower);
                    AppSettings.setCustomBackgroundColor(lowerEnabled);
                    AppSettings.setHighlightColor(newEnforcedUpper);
                    AppSettings.setCustomHighlightColor(upperEnabled);

                } catch(NumberFormatException e) {
                    MinuumLogger.instance.errorWithThrowable("Theme URL seems to have an invalid format", e);
                }
            } else {
                MinuumLogger.instance.error("Theme URL doesn't have enough parameters");
            }
        }
    }

    /**
     * Clicks on the keyboard panel and changes to the scheme switch are routed to listener objects
     * that hold this activity.
     */
    private void setupListeners() {

        keyboardLayout.setOnClickListener(new KeyboardToggleListener(this));
        themeSwitch.setOnCheckedChangeListener(new ThemeSwitchCheckedListener(this));
    }

    /** String representing current theme, by App settings */
    public String buildShareText() {

        StringBuilder sb = new StringBuilder();
        sb.append("keyboard.example/theme");
        sb.append("/" + Boolean.toString(AppSettings.isDarkColorScheme()));
        if (lowerEnabled) {
            sb.append("/" + Integer.toString(lowerColor & 0x00FFFFFF, radix));
        } else {
            sb.append("/" + "000000");
        }
        if (upperEnabled) {
            sb.append("/" + Integer.toString(upperColor & 0x00FFFFFF, radix));
        } else {
            sb.append("/" + "000000");
        }
        return sb.toString();
    }

    @Override
    public void onModelChanged(InputController controller) {
    }

    @Override
    public void onKeyboardDestroyed() {
    }

    /**
     * On tablets, the show-keyboard panel is hidden while the keyboard window is shown.
     */
    @Override
    public void onWindowShown() {
        if (BuildFlags.isTablet) {
            keyboardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On tablets, the panel returns so the keyboard can be reopened; on other devices, releasing
     * the keyboard closes the screen.
     */
    @Override
    public void onRelease() {

        if (BuildFlags.isTablet) {
            keyboardLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }
}
