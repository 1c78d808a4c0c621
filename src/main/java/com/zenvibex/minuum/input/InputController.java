/*
 * Routes every keyboard action (taps, precise characters, extras, space, delete, enter and
 * candidate picks) into the active TextEditor, then notifies registered InputListeners. Before
 * each action it clears the text helper's cache and reconciles the editor with the field's current
 * text and selection, so edits made outside the keyboard are taken into account. When a field
 * starts, onStartInputView derives per-field flags from the EditorInfo input type, IME options,
 * package name and saved settings. From those flags it picks the predictive or precise editor,
 * sets the enter and comma keys, and chooses the 1D or 2D layout. Preference changes rebuild the
 * layout, theme or input view, and window, binding and trial events drive announcements and nags.
 * keyboardView is null until createInputView runs, and editorInfo is null between
 * onFinishInputView and the next onStartInputView; several methods dereference both without a
 * check.
 */
package com.zenvibex.minuum.input;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.zenvibex.core.util.PageSource;
import com.zenvibex.minuum.LanguageDownloadActivity;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.MinuumPreferenceActivity;
import com.zenvibex.minuum.NagDaysTask;
import com.zenvibex.minuum.PolicyActivity;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.PrefScope;
import com.zenvibex.minuum.IntSetting;
import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.SetPreference;
import com.zenvibex.minuum.ui.CandidatesView;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.KeyboardLayoutMode;
import com.zenvibex.minuum.ui.KeyboardTheme;
import com.zenvibex.minuum.ui.DialogHolder;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuum.layout.KeyboardState;
import com.zenvibex.minuum.layout.KeyboardMode;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.logging.TraceRecorder;
import com.zenvibex.minuum.listener.VisibilityListener;
import com.zenvibex.minuum.listener.InputListener;
import com.zenvibex.minuum.listener.LifecycleListener;
import com.zenvibex.minuum.listener.MinuumListener;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.announcement.AnnouncementDialog;
import com.zenvibex.minuum.announcement.RatingNag;
import com.zenvibex.minuum.extras.snippet.SnippetPopupController;
import com.zenvibex.minuum.extras.snippet.SnippetRepository;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.minuum.service.StateListener;
import com.zenvibex.minuum.sound.SoundManager;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.touch.TouchStates;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.languages.LanguagePackInfo;
import com.zenvibex.minuumfree.R;
import com.zenvibex.patch.AttributeReader;
import com.zenvibex.engine.editor.TextEditor;
import com.zenvibex.text.editor.PredictiveTextEditor;
import com.zenvibex.engine.editor.SecondaryTextEditor;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.prediction.SuggestionList;
import com.zenvibex.prediction.SuggestionRect;
import com.zenvibex.prediction.SuggestionListener;
import com.zenvibex.prediction.SuggestionLexicon;
import com.zenvibex.prediction.SuggestionLexiconHolder;
import com.zenvibex.prediction.TokenParagraph;
import com.zenvibex.prediction.SuggestionCandidate;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>This class handles the state of input and is the connection between the InputMethodService
 * and the views. This is, pretty much, the main class for the IME</p>
 */
public class InputController implements SharedPreferences.OnSharedPreferenceChangeListener, StateListener {

    /**
     * isVoiceAvailable reports voice input as unavailable whenever the focused package matches one
     * of these names exactly.
     */
    String[] searchAppPackages = {"com.google.android.googlequicksearchbox", "com.android.vending", "com.google.android.youtube"};

    /**
     * A match makes shouldSendDeleteKey return true, and onStartInputView forces precise mode for
     * the field.
     */
    String[] terminalAppPackages = {"com.aide.ui", "jackpal.androidterm", "com.magicandroidapps.bettertermpro", "com.magicandroidapps.bettertermpro", "com.sonelli.juicessh", "com.iiordanov.freebVNC", "com.iiordanov.bVNC"};

    /**
     * Read by onStartInputView. Because the single entry is the package named in that check's
     * condition, the override applies only when the field's type variation is 192.
     */
    String[] snapchatPackages = {"com.snapchat.android"};

    /**
     * Consulted only for fields whose input class falls into the default branch and only while
     * PRECISE_MODE_FOR_NULL_FIELDS is off; a match turns on precise mode and the 2D layout.
     */
    String[] precisePackages = {"com.rbc.mobile.android", "com.interaxon.muse"};

    /**
     * Exact package names for which isTwitterApp returns true; in a text-class field of such an
     * app the comma key is relabelled "#".
     */
    String[] twitterPackages = {"com.twitter.android", "com.handmark.tweetcaster.premium", "com.handmark.tweetcaster", "com.levelup.touiteurpremium", "com.levelup.touiteur", "com.jv.materialfalcon", "com.tweetlanes.android", "org.mariotaku.twidere", "com.dwdesign.tweetings", "twicca", "com.handlerexploit.tweedle", "com.aaplab.android.robird", "com.hootsuite.droid.full", "com.dotsandlines.carbon", "com.echofon", "com.sysnucleus.branches", "com.twidroid", "com.seesmic", "org.buffer.android", "com.klinker.android.twitter", "com.klinker.android.twitter_l"};

    MinuumApplication minuumApp;

    KeyboardState keyboardLayout;

    ThemeCatalog layoutRenderer;

    MinuumKeyboardService service;

    /**
     * Colours read from the focused app's theme by resolveThemeColors; 0 means no colour was found
     * or none has been resolved yet.
     */
    int primaryColor = 0;
    int secondaryColor = 0;
    int accentColor = 0;

    /**
     * Wraps the editor connection. Its extracted-text cache is cleared before every read of
     * selection or content, so each action sees the field as it is now.
     */
    TextInputHelper textState;

    /**
     * gestureHandler interprets raw touches; the four handlers below serve the shift overlay, the
     * delete key and the period and comma popup keys.
     */
    TouchController gestureHandler;
    /**
     * overlayHandler is also attached to the active editor as its shift listener (see
     * setTextEngine).
     */
    ShiftTouchHandler overlayHandler;
    TouchHandler sessionTracker;
    TouchHandler periodOption;
    /**
     * periodOption and commaOption are replaced with new instances by createPunctuationOptions, so
     * references held elsewhere can go stale after createInputView or recreateKeyboard.
     */
    TouchHandler commaOption;

    /**
     * activeEngine always points at primaryEngine or secondaryEngine. It changes only through
     * setTextEngine, which moves the listeners across.
     */
    TextEditor activeEngine;
    PredictiveTextEditor primaryEngine;
    SecondaryTextEditor secondaryEngine;

    TokenParagraph textHistory;
    SuggestionRect engineBuffer;
    SuggestionList candidateSource;
    SuggestionListener candidateListener;

    /**
     * Shared by both editors, so replacing its lexicon through setLexicon switches the key layout
     * for whichever editor is active.
     */
    SuggestionLexiconHolder layoutMatcher;
    SuggestionLexicon keyLayout;

    AudioManager audioManager;

    MinuumKeyboardView keyboardView;
    Context themedContext;

    private AnnouncementDialog bindingHelper;
    DialogHolder languagePanel;

    private SnippetRepository emojiSnippets;
    private SnippetPopupController snippetController;

    private IntentFilter packsChangedFilter;

    private BroadcastReceiver packsChangedReceiver;

    private SharedPreferences.OnSharedPreferenceChangeListener layoutPreferenceListener;

    private List layoutListeners;
    private List inputListeners;

    Vibrator vibrator;
    com.google.android.voiceime.VoiceRecognitionTrigger voiceInput;

    /**
     * The field currently being edited. It is assigned at the start of onStartInputView and set to
     * null in onFinishInputView.
     */
    EditorInfo editorInfo;

    /**
     * Compared by reference in resolveThemeColors, so theme colours are resolved at most once per
     * EditorInfo object.
     */
    EditorInfo lastEditorInfo;

    KeyEnabledController tutorial;

    Handler delayHandler;
    Handler mainHandler;

    /**
     * Marked volatile so that a write made on one thread is seen by reads on others; isInputActive
     * is true between onWindowShown and onWindowHidden.
     */
    volatile boolean isInputActive = false;
    volatile boolean isServiceBound = false;

    /**
     * Set by every shared-preference change and cleared by refreshInputViewIfNeeded, which then
     * rebuilds the input view once.
     */
    boolean needsInputReset = false;

    String statusText = "";

    /**
     * Raised by onPress, commitPrecise and commitExtra, and zeroed by changeKeyboard and at a
     * fresh field start. onSpace and onEnter return to letters only when it is nonzero. For
     * example, typing "5" on the numbers layout and then space gives 1 and switches back; a space
     * straight after switching gives 0 and stays.
     */
    int inputCount;

    boolean isNumbersMode;
    boolean isTwoDMode;
    boolean isExtrasShown;

    boolean isOneDDisambiguating;
    boolean isTwoDDisambiguating;
    boolean isPreciseMode;

    boolean isLearning;
    boolean isAutocorrect;
    boolean isAutocaps;
    boolean isAutospacing;
    boolean isPassword;

    boolean isMultiLineMode;
    boolean noEnterAction;
    int imeAction;
    /**
     * Secondary enter action from the navigate-next/previous flags, recomputed in
     * onStartInputView; IME_ACTION_NONE when neither flag applies.
     */
    int enterKeyAction = EditorInfo.IME_ACTION_NONE;

    long startUptimeMillis;

    boolean tabletLayout;

    /**
     * This creates and initializes the controller.
     *
     * @param service androidIMEService to initialize the controller for.
     * @return A InputController that has been fully initialized, ready for input.
     */
    public static InputController create(MinuumKeyboardService service) {

        // The constructor sets no state; every field is built in init, so a controller must come
        // from here (or have init called) before any other method is used.
        InputController controller = new InputController();
        controller.init(service);

        return controller;
    }

    /**
     * Initializes the state of the IME by reading in stored settings, instantiating controllers,
     * setting up objects, listeners, etc.
     *
     * @param service a reference to the MinuumKeyboardService object that is our InputMethodService.
     */
    void init(MinuumKeyboardService service) {

        // The service's application object must be a MinuumApplication, or this cast throws.
        minuumApp = (MinuumApplication) service.getApplication();
        this.service = service;

        audioManager = (AudioManager) service.getSystemService(service.AUDIO_SERVICE);

        // getThemedContext lazily wraps the service in the current theme, so the renderer and the
        // later popups share one themed context until a theme preference changes.
        layoutRenderer = new ThemeCatalog(this, getThemedContext());

        // The same construction is repeated in recreateKeyboard and for the currency and shortcut
        // preferences, so the layout always reflects the saved layout, languages and currency
        // symbol.
        keyboardLayout = new KeyboardState(minuumApp.getKeyboardLayouts(), AppSettings.getCurrentLayout(), AppSettings.getLanguages(), AppSettings.getCurrencySymbol());

        candidateSource = new SuggestionList();
        mainHandler = new Handler();
        candidateListener = new ControllerCallbacks(this);
        // ControllerCallbacks is the list's only listener added here; onDestroy removes it and
        // clears the rest.
        candidateSource.addListener(candidateListener);

        delayHandler = new Handler();

        // Registers this controller so the keyboard setup can call refresh(); onDestroy removes it
        // again.
        minuumApp.getKeyboardSetup().addStateListener(this);

        // The starting lexicon is the letters row in its 1D form. changeKeyboard,
        // onPrimaryKeyboardChanged and setLayoutDimension later reselect it for the current mode
        // and dimension.
        keyLayout = keyboardLayout.getLettersRow().selectKeyboard(false);

        textHistory = new TokenParagraph();
        engineBuffer = new SuggestionRect();
        layoutMatcher = new SuggestionLexiconHolder(keyLayout);

        textState = new TextInputHelper(service, this);

        tutorial = new KeyEnabledController();
        tutorial.setService(this);


        // The long-press delay is read once here; onSharedPreferenceChanged pushes later changes
        // through setReleaseDelay.
        gestureHandler = new TouchController(service, this, IntSetting.LONG_PRESS_DELAY.getValue()).initialize();

        overlayHandler = new ShiftTouchHandler(service, this, layoutRenderer);
        sessionTracker = new DeleteKeyHandler(service);

        // Must run after layoutRenderer exists and the themed context can be built, because both
        // are passed to each new popup handler.
        createPunctuationOptions();

        // Both editors share the candidate list and the lexicon holder, so candidates and key
        // geometry stay consistent when setTextEngine swaps them.
        primaryEngine = new PredictiveTextEditor(null, textHistory, engineBuffer, candidateSource, layoutMatcher, LocaleSettings.instance);
        secondaryEngine = new SecondaryTextEditor(candidateSource, layoutMatcher, textState, LocaleSettings.instance);

        // activeEngine is still null here, so setTextEngine skips the detach step and only
        // attaches the listeners.
        setTextEngine(primaryEngine);

        vibrator = (Vibrator) service.getSystemService(service.VIBRATOR_SERVICE);

        startUptimeMillis = SystemClock.uptimeMillis();

        voiceInput = new com.google.android.voiceime.VoiceRecognitionTrigger(service);


        // Copy-on-write lists iterate over a snapshot, so a listener may add or remove listeners
        // during a dispatch loop without a ConcurrentModificationException.
        layoutListeners = new CopyOnWriteArrayList();
        inputListeners = new CopyOnWriteArrayList();
        addLayoutListener(minuumApp);

        // The receiver is only built here. onWindowShown registers it with LocalBroadcastManager,
        // so only in-process "packs_changed" broadcasts reach it, and onWindowHidden unregisters
        // it.
        packsChangedFilter = new IntentFilter();
        packsChangedFilter.addAction("packs_changed");
        packsChangedReceiver = new PacksChangedReceiver(this);

        languagePanel = new DialogHolder(minuumApp, minuumApp.getUiController(), new KeyboardTokenProvider(this));

        snippetController = new SnippetPopupController(getThemedContext(), this, layoutRenderer);
        emojiSnippets = new SnippetRepository(getThemedContext(), "emoji");


        // The default preferences go to onSharedPreferenceChanged below; layout preferences go to
        // a separate PreferenceChangeListener. That listener is kept in a field because
        // SharedPreferences holds its listeners only weakly.
        PrefScope.DEFAULT.getPreferences().registerOnSharedPreferenceChangeListener(this);
        layoutPreferenceListener = new PreferenceChangeListener(this);
        PrefScope.LAYOUT_PREFERENCES.getPreferences().registerOnSharedPreferenceChangeListener(layoutPreferenceListener);

        // The returned object is not kept; playKeyClick fetches it again through the same call
        // whenever a non-system sound set plays.
        SoundManager.getSound(service.getApplicationContext());

    }

    void setTextEngine(TextEditor newEngine) {
        // Selecting the editor that is already active does nothing, so onStartInputView can call
        // this on every field without re-registering listeners.
        if (newEngine == activeEngine) return;

        if (activeEngine != null) {
            // Detaches the old editor first, so it stops pushing text and shift updates into
            // textState and overlayHandler after it is no longer active.
            activeEngine.removeTextListener(textState);
            activeEngine.removeShiftListener(overlayHandler);
            activeEngine.setListener((PageSource) null);
        }

        activeEngine = newEngine;
        activeEngine.setListener(minuumApp.getKeyboardSetup());
        activeEngine.addTextListener(textState);
        activeEngine.addShiftListener(overlayHandler);

    }

    public CapsState getCapsState() {
        return activeEngine.getShiftMode();
    }

    public void setShift(CapsState state) {
        activeEngine.setShift(state);
    }

    public boolean isCapsSuppressed() {
        // True when the shift mode is already capitalizing or the caps indicator setting is off.
        return getCapsState().isCapitalizing() || !AppSettings.isCapsIndicatorEnabled();
    }

    public SnippetPopupController getSnippetController() {
        return snippetController;
    }

    public SnippetRepository getEmojiSnippets() {
        return emojiSnippets;
    }

    public void toggleExtras() {
        // With extras enabled, this flips the saved setting to the opposite of isExtrasShown, and
        // the resulting preference change updates the view's extras visibility. With extras
        // disabled, it opens the emoji snippet popup instead.
        if (AppSettings.isExtrasEnabled()) AppSettings.setExtrasEnabled(!isExtrasShown());
        else {
            getSnippetController().show(getEmojiSnippets());
        }
    }

    public void commitExtra(String extra) {

        // Counts as input for the switch-back-to-letters rule in onSpace and onEnter.
        inputCount++;

        TraceRecorder.eventRecorder.record("extraEntry", extra);
        MinuumLogger.instance.debug("extraEntry \"" + extra + "\"");
        CompositeTracker.getInstance().setFlag("extra-" + extra, isTwoDimensional());
        UsageTracker.getInstance().recordEvent(EventType.TAP_EMOJI);

        // The cache is cleared before reading the selection, so the editor reconciles against the
        // field's current text. Without it, a change made by the app or by a selection move could
        // leave the editor working on stale text.
        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);

        activeEngine.enterText(extra);

        // After the extra is entered, it is also passed to the keyboard setup's deletePage with
        // the same string.
        getPageSource().deletePage(extra);

        Iterator i = inputListeners.iterator();
        InputListener listener;

        while (i.hasNext()) {
            listener = (InputListener) i.next();
            listener.onCommit(extra);
        }

    }

    public void commitPrecise(String key) {

        // sendText goes through here as well, so any text sent by other components counts as input
        // and is traced as a precise entry.
        inputCount++;

        TraceRecorder.eventRecorder.record("preciseEntry", key);
        MinuumLogger.instance.debug("preciseEntry \"" + key + "\"");
        CompositeTracker.getInstance().setFlag("precise", isTwoDimensional());
        UsageTracker.getInstance().recordEvent(EventType.TAP_CHARACTER);

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);

        // Inserted as literal text, not as a touch position, so no disambiguation applies.
        activeEngine.enterText(key);

        Iterator i = inputListeners.iterator();
        InputListener listener;

        while (i.hasNext()) {
            listener = (InputListener) i.next();
            listener.onText(key);
        }

    }

    public void onPress(float x, float y) {

        // Touch coordinates go to the editor, which resolves them against the current lexicon;
        // nothing is committed to the field here directly.
        inputCount++;

        TraceRecorder.eventRecorder.record("press", x, y);
        MinuumLogger.instance.debugAll("press", x, y);
        CompositeTracker.getInstance().setFlag("press", isTwoDimensional());
        UsageTracker.getInstance().recordEvent(EventType.TAP_POS);

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);

        activeEngine.press(x, y);

        Iterator i = inputListeners.iterator();
        InputListener listener;

        while (i.hasNext()) {
            listener = (InputListener) i.next();
            listener.onTouchMove(x, y);
        }

    }

    public void onSpace() {

        // Unlike a press, a space does not raise inputCount; it is what triggers the return to
        // letters below.
        TraceRecorder.eventRecorder.record("space");
        MinuumLogger.instance.debug("space");
        CompositeTracker.getInstance().setFlag("space", isTwoDimensional());

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);
        activeEngine.insertSpace();

        Iterator i = inputListeners.iterator();
        InputListener listener;

        while (i.hasNext()) {
            listener = (InputListener) i.next();
            listener.onTouchEnd();
        }

        // Returns to letters only when the setting is on, the layout is not already letters, and
        // at least one character was entered since the last keyboard change.
        if (AppSettings.isSwitchToLettersAfterSpace() && getKeyboardMode() != KeyboardMode.LETTERS && inputCount != 0) {
            changeKeyboard(KeyboardMode.LETTERS);
        }

    }

    public void onDelete() {

        TraceRecorder.eventRecorder.record("delete");
        MinuumLogger.instance.debug("delete");
        CompositeTracker.getInstance().setFlag("delete", isTwoDimensional());

        // A factor of 1 gives the full haptic duration from settings; see vibrate for the
        // clamping.
        vibrate(1f);
        playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);
        activeEngine.deleteCharacter();

        Iterator i = inputListeners.iterator();
        InputListener listener;

        while (i.hasNext()) {
            listener = (InputListener) i.next();
            listener.onDelete();
        }

    }

    /**
     * Returns how many positions the caret moved back. For example, a caret at 12 that ends at 7
     * after the word is deleted gives 5. A caret that ends further right gives a negative
     * difference, which is reported as 0.
     */
    public int onWordDelete() {

        TraceRecorder.eventRecorder.record("wordDelete");
        MinuumLogger.instance.debug("wordDelete");
        CompositeTracker.getInstance().setFlag("wordDelete", isTwoDimensional());

        vibrate(1f);
        playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);
        activeEngine.deleteWord();
        Iterator i = inputListeners.iterator();
        InputListener listener;

        while (i.hasNext()) {
            listener = (InputListener) i.next();
            listener.onClear();
        }

        int travel = oldStart - textState.getSelectionStart();
        return travel < 0 ? 0 : travel;
    }

    public void sendText(String text) {
        commitPrecise(text);
    }

    public void scheduleCandidatesShow() {

        // The candidate row is hidden first, and any earlier pending callbacks are cancelled,
        // because removeCallbacksAndMessages(null) drops everything queued on delayHandler.
        if (keyboardView != null)
            keyboardView.getCandidatesView().setCandidatesVisible(false);


        delayHandler.removeCallbacksAndMessages(null);
        // A delayed runnable is posted one second later only while the keyboard setup is not yet
        // ready; when it is ready, nothing is scheduled here.
        if (!minuumApp.getKeyboardSetup().isReadyForInput())
            delayHandler.postDelayed(new CandidatesShowRunnable(this), 1000);
    }


    @Override
    public void refresh() {

        // Clears any pending delayed candidate show before hiding the row, so a runnable queued
        // earlier cannot reopen it.
        delayHandler.removeCallbacksAndMessages(null);
        if (keyboardView != null)
            keyboardView.getCandidatesView().setCandidatesVisible(false);

        // The editor recomputes only while the window is shown and the candidate list holds at
        // most one entry, so a fuller list on screen is left as it is.
        if (isInputActive && !(candidateSource.getCount() > 1))
            activeEngine.refresh();


    }

    public void onEnter() {

        TraceRecorder.eventRecorder.record("enter");
        // Before the action runs, the words typed so far in the paragraph are recorded for
        // tracing.
        TraceRecorder.textRecorder.recordWords(textHistory);
        MinuumLogger.instance.debug("enter");
        CompositeTracker.getInstance().setFlag("enter", isTwoDimensional());

        // A newline is inserted when the field asked for no enter action or has none. Otherwise
        // the editor action runs and the pending word is committed.
        if (noEnterAction || imeAction == EditorInfo.IME_ACTION_NONE) {
            activeEngine.insertNewline();
        } else {
            // A field with a custom action label gets its own actionId; any other field gets the
            // masked imeAction from onStartInputView.
            if (editorInfo != null && editorInfo.actionLabel != null) {
                textState.performEditorAction(editorInfo.actionId);
            } else {
                textState.performEditorAction(imeAction);
            }
            activeEngine.commitWord();
        }

        // Applies the same return-to-letters rule as onSpace.
        if (AppSettings.isSwitchToLettersAfterSpace() && getKeyboardMode() != KeyboardMode.LETTERS && inputCount != 0) {
            changeKeyboard(KeyboardMode.LETTERS);
        }

    }

    public void onCandidateSelected(int i) {

        TraceRecorder.eventRecorder.record("onSelectCandidate", i, candidateSource.getItem(i));
        MinuumLogger.instance.debug("onSelectCandidate \"" + i + "\"");
        CompositeTracker.getInstance().setFlag("select-" + i, isTwoDimensional());

        SuggestionCandidate candidate = candidateSource.getItem(i);

        // Analytics for a null candidate are skipped, but selection below still runs with the
        // index.
        if (candidate != null) {
            // Index 0 with weight -1 is logged as a raw-word pick. Indices up to 9 are logged
            // under the CANDIDATE_SELECT_0 type with the index as subtype (for example, index 3
            // gives subtype "3"). Higher indices are not logged.
            if (i == 0 && candidate.getWeight() == -1)
                UsageTracker.getInstance().recordEvent(EventType.CANDIDATE_SELECT_RAW);
            else if (i < 10)
                UsageTracker.getInstance().recordEvent(EventType.fromTypeAndSubtype(EventType.CANDIDATE_SELECT_0.type, i + ""));

            if (candidate.isPreset())
                CompositeTracker.getInstance().setFlag("extra-" + candidate.getText(), isTwoDimensional());
        }

        vibrate(1f);
        playSoundEffect(AudioManager.FX_KEY_CLICK);

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();

        // Reconciling first makes the selected candidate replace the word actually around the
        // caret.
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);

        textState.isVisible();
        // The candidate is selected and then confirmed, in that order, so the confirmation commits
        // the one just chosen.
        activeEngine.selectCandidate(i);
        activeEngine.confirmCandidate();
        textState.isAnimating();


        Iterator it = inputListeners.iterator();
        InputListener listener;

        while (it.hasNext()) {
            listener = (InputListener) it.next();
            listener.onCandidateSelected(i);
        }

    }

    public void setKeyboardScale(float scale) {
        minuumApp.getKeyboardSetup().setScale(scale);

    }

    public void showMessage(int messageId) {
        Toast toast = Toast.makeText(service, messageId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void onLayerSwitchGesture() {
        UsageTracker.getInstance().recordEvent(EventType.LAYER_SWITCH_GESTURE);
        switchToAlternateMode();
    }

    public void switchToAlternateMode() {
        // Each mode names its own alternate and next modes; both paths go through changeKeyboard,
        // which also resets inputCount.
        changeKeyboard(getKeyboardMode().getAlternateMode());
    }

    public void switchToNextMode() {
        changeKeyboard(getKeyboardMode().getNextMode());
    }

    public void hideSelf() {
        service.requestHideSelf(0);
    }

    public void changeKeyboard(KeyboardMode toKeyboard) {

        // Zeroed on every call, including when the mode does not change, so the return-to-letters
        // rule starts counting afresh.
        inputCount = 0;

        TraceRecorder.eventRecorder.record("changeCurrentPrimaryKeyboard", toKeyboard.toString());
        MinuumLogger.instance.debug("Called changeCurrentPrimaryKeyboard");

        if (getKeyboardMode() != toKeyboard) {

            // The switch hint is shown only for a real mode change outside this app, at most three
            // times in total. The counter is saved and shared with toggleTwoDimensional, which
            // prompts only below 2, so once this hint has been shown twice the 1D/2D prompt no
            // longer appears.
            int count = AppSettings.getChangeCount2D();
            if (count < 3 && !isOwnApp()) {
                showMessage(R.string.controller_switch_keyboard);
                count++;
                AppSettings.setChangeCount2D(count);
            }

        }

        getKeyboardLayout().setMode(toKeyboard);
        // The row keyboard is reselected for the current dimension and pushed into the shared
        // lexicon holder, so the editor decodes touches against the new layout.
        keyLayout = getKeyboardLayout().getCurrentRow().selectKeyboard(isTwoDimensional());
        layoutMatcher.setLexicon(keyLayout);
        // Both views are dereferenced without a check, so this needs a created input view.
        getKeyboardView().refreshLayout();
        getPrimaryKeyboardView().onKeyboardChanged();

        Iterator it = layoutListeners.iterator();
        VisibilityListener listener;

        while (it.hasNext()) {
            listener = (VisibilityListener) it.next();
            listener.onShow();
        }

    }

    public void onPrimaryKeyboardChanged(KeyboardState toLayout) {

        MinuumLogger.instance.debug("Called onCurrentPrimaryKeyboardChanged");

        // Works from the controller's own keyboardLayout and reselects the row keyboard for the
        // current dimension.
        keyLayout = getKeyboardLayout().getCurrentRow().selectKeyboard(isTwoDimensional());
        layoutMatcher.setLexicon(keyLayout);

        PrimaryKeyboardView primary = getPrimaryKeyboardView();

        // The primary view may not exist yet, so this call is guarded, unlike in changeKeyboard.
        if (primary != null) {
            primary.onKeyboardChanged();
        }

        // A field still in progress is re-evaluated as a restart, so its flags and editor settings
        // follow the new layout while the editor keeps its text.
        if (editorInfo != null)
            onStartInputView(editorInfo, true);

    }

    public void onIdle() {

    }

    public void vibrate(float factor) {
        // Vibration is skipped when the ringer is silent, unless vibrating in silent mode is
        // enabled.
        if (BoolSetting.VIBRATE_IN_SLIENT_MODE.getValue() || audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            // Duration is the haptic setting times factor, truncated and then clamped to 1..100
            // ms. For example, a setting of 30 gives 30 ms, 250 gives 100 ms, and 0 gives no
            // vibration at all.
            long duration = (long) ((float) AppSettings.getHapticFeedback() * factor);
            if (duration > 0) {
                try {
                    vibrator.vibrate(Math.max(1, Math.min(duration, 100)));
                } catch (SecurityException e) {
                    // On a SecurityException, the log and the tracked exception record whether
                    // VIBRATE is granted, so the exception does not escape to the touch path.
                    int permResult = service.checkCallingOrSelfPermission(Manifest.permission.VIBRATE);
                    MinuumLogger.instance.errorAll("Vibrate permissions may be wrong: ", permResult == PackageManager.PERMISSION_GRANTED, e);
                    CompositeTracker.getInstance().trackException(e, new StringBuilder().append("vibrate: ").append(permResult == PackageManager.PERMISSION_GRANTED).toString());
                }
            }
        }
    }

    public void playSoundEffect(int soundId) {
        // Custom sound sets get this fixed volume; the system set uses the feedback setting
        // instead, as shown in playKeyClick.
        playKeyClick(soundId, 0.501f);
    }

    public void playKeyClick(int soundId, float volume) {
        float feedback = AppSettings.getSoundFeedback();
        // A feedback of 0 silences both paths. The "system" set plays the platform effect at the
        // feedback volume; any other value plays through SoundManager at the given volume.
        if (feedback != 0) {
            if(AppPreference.SOUND_SET_SELECT.getValue().equals("system")) {
                audioManager.playSoundEffect(soundId, feedback);
            }
            else {
                SoundManager.getSound(service.getApplicationContext()).play(soundId, volume);
            }
        }
    }

    public boolean handleTouch(View view, MotionEvent event) {
        return gestureHandler.handleTouch(view, event);
    }

    public void startNextFeedback() {
        gestureHandler.startNextFeedback();
    }

    public TouchStates getTouchStates() {
        return gestureHandler.getStrokes();
    }

    public Iterable<TouchTrace> getTouchValues() {
        return gestureHandler.getStrokes().values();
    }

    public void onWindowHidden() {

        // Pending analytics are sent when the window hides, and isInputActive turns false so
        // refresh() and onServiceBound stop acting on a hidden keyboard.
        CompositeTracker.getInstance().sendPending();

        isInputActive = false;

        if(packsChangedReceiver != null)
            LocalBroadcastManager.getInstance(minuumApp).unregisterReceiver(packsChangedReceiver);

        // Open popups are closed so they do not outlive the hidden window.
        languagePanel.dismissDialog();
        snippetController.close(false);

    }

    public void onWindowShown() {

        // Registration here mirrors the unregistration in onWindowHidden, so the receiver listens
        // only while the keyboard is visible.
        CompositeTracker.getInstance().dispatch();

        isInputActive = true;

        if(packsChangedReceiver != null)
            LocalBroadcastManager.getInstance(minuumApp).registerReceiver(packsChangedReceiver, packsChangedFilter);

        // The unlock state is refreshed before it is checked. A locked state shows the
        // trial-expired dialog; otherwise the days-remaining nag may run.
        minuumApp.getInputHandler().refresh();
        if (!minuumApp.getInputHandler().isUnlocked())
            minuumApp.getUiController().showTrialExpired(languagePanel);
        else checkDaysRemaining();

        // The rating check runs once and the flag is cleared straight away, so it does not repeat
        // on every show.
        if (BoolSetting.NAG_RATING.getValue()) {
            RatingNag.isNagDue(getThemedContext());
            BoolSetting.NAG_RATING.setValue(false);
        }

    }

    public void refreshInputViewIfNeeded() {
        // The flag is cleared before the view is rebuilt, so a nested call during createInputView
        // does not rebuild twice.
        if(needsInputReset) {
            needsInputReset = false;
            service.setInputView(createInputView());
        }
    }

    public void checkDaysRemaining() {
        // A fully unlocked state clears the flag and never reaches the countdown.
        if (minuumApp.getInputHandler().isFullyUnlocked()) {
            BoolSetting.NAG_DAYS_REMAIN.setValue(false);
        } else {
            long then = minuumApp.getInputHandler().getTrialEnd();
            long lastShown = minuumApp.getUiController().getLastShownTime("days-remaining");
            // milliseconds per day
            long days = (System.currentTimeMillis() - lastShown) / 86400000L;
            long remaining = (then - System.currentTimeMillis()) / 86400000L;

            // Needs at least one whole day since the last showing and at least one whole day left,
            // plus either a week or less remaining or the flag still set. The flag is cleared
            // after showing, so beyond the last week it shows at most once.
            if (days >= 1 && remaining > 0 && (remaining <= 7 || BoolSetting.NAG_DAYS_REMAIN.getValue())) {
                NagDaysTask task = new NagDaysTask(new TimedCommitListener(this, remaining));
                task.execute(new Void[0]);
                BoolSetting.NAG_DAYS_REMAIN.setValue(false);
            }
        }
    }

    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {

        MinuumLogger.instance.debug(oldSelStart + " " + oldSelEnd + " " + newSelStart + " " + newSelEnd + " " + candidatesStart + " " + candidatesEnd);

        // Reconciles only when a field is active and the text helper reports that the selection
        // change does not fit the edit it expected.
        if (editorInfo != null && !textState.isEditStillValid(oldSelStart, newSelStart)) {

            textState.clearExtractedCache();
            int oldStart = textState.getSelectionStart();
            int oldEnd = textState.getSelectionEnd();

            activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);

            Iterator it = inputListeners.iterator();
            InputListener listener;

            while (it.hasNext()) {
                listener = (InputListener) it.next();
                listener.onSelectionChanged();
            }

            TraceRecorder.eventRecorder.record("onUpdateSelection", activeEngine.getCaretStartPixel(), activeEngine.getCaretEndPixel(), oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        }

        // Every call ends by notifying onSuggestionsUpdated, whether or not the selection was
        // reconciled.
        Iterator it = inputListeners.iterator();
        InputListener listener;

        while (it.hasNext()) {
            listener = (InputListener) it.next();
            listener.onSuggestionsUpdated();
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware key callbacks only invalidate the cached text and return false, so the service
        // goes on with its default key handling.
        textState.clearExtractedCache();
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        textState.clearExtractedCache();
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int repeatcount, KeyEvent event) {
        textState.clearExtractedCache();
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        textState.clearExtractedCache();
        return false;
    }

    public View createInputView() {

        // The previous view is released before a new one replaces it, and this method is called
        // again on theme, height and language changes.
        if (keyboardView != null) {
            keyboardView.release();
        }

        // Inflated with the themed context and no parent, because the service installs the
        // returned view itself.
        keyboardView = (MinuumKeyboardView) LayoutInflater.from(getThemedContext()).inflate(R.layout.activity_minuum_keyboard, null);
        keyboardView.initialize(service, getThemeCatalog());
        keyboardView.updateDisambig();

        getCandidatesView().setCandidates(candidateSource);
        // Reapplies the saved 2D disambiguation state to the new view; in 1D this call changes
        // nothing.
        setTwoDDisambig(isTwoDDisambig());
        // New period and comma handlers are built against the new view.
        createPunctuationOptions();
        keyboardView.updateLanguageLabel();

        // Any word still being composed is committed, so nothing is left pending across the view
        // swap.
        activeEngine.commitWord();


        return keyboardView;

    }

    void showAnnouncementIfNeeded() {
        // isServiceBound becomes true in onServiceBound just after bindingHelper is created, so
        // bindingHelper is set when this passes. Fields whose package name contains "com.zenvibex"
        // skip the announcement.
        if (isServiceBound()) {
            if(editorInfo == null || editorInfo.packageName.indexOf("com.zenvibex") == -1)
            bindingHelper.show();
        }
    }

    public void onServiceBound(IBinder token) {

        isServiceBound = true;
        // The dialog captures the keyboardView current at binding time.
        bindingHelper = new AnnouncementDialog(service, keyboardView, token);
        // The announcement and delayed candidate show run immediately only while the window is
        // visible; otherwise onStartInputView triggers the announcement later.
        if (isInputActive) {
            scheduleCandidatesShow();
            showAnnouncementIfNeeded();

        }
        minuumApp.getInputHandler().refresh();
        if(!minuumApp.getInputHandler().isUnlocked() && isInputActive) minuumApp.getUiController().showTrialExpired(languagePanel);

    }

    public void onServiceUnbound() {
        isServiceBound = false;
        bindingHelper.dismiss();
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /** Terminal apps want a DEL key event rather than deleteSurroundingText for a backspace. */
    public boolean shouldSendDeleteKey() {
        // With no active field, this returns false.
        if (editorInfo != null) {
            for (String app : terminalAppPackages) {
                if (app.equals(editorInfo.packageName)) return true;
            }
        }
        return false;
    }

    /** No setting of this version turns off the 100 ms tap delay. */
    public boolean isTapDelayDisabled() {
        return false;
    }

    /** Touches still pending on the keyboard are dropped (a popup took them over). */
    public void clearPendingTouches() {
        gestureHandler.cancelAllStrokes();
    }

    /** The user removes a suggested word: the engine forgets it and the candidates are refreshed. */
    public void removeCandidate(String word) {
        minuumApp.getKeyboardSetup().forgetWord(word);
        activeEngine.refresh();
    }

    /* Feedback and tutorial calls of the views for which this version keeps no state: they do nothing. */
    public void prepareFeedback() {
    }

    public void beginHold() {
    }

    public void resetHighlight() {
    }

    public void setPressAlpha(float alpha) {
    }

    public void setPressState(int state) {
    }

    public void setFadeStep(int step) {
    }

    public void setTouchActive(boolean active) {
    }

    public void setPredictionsEnabled(boolean enabled) {
        activeEngine.setPredictionOn(enabled);
    }

    public void setTutorialMode(boolean predictions, boolean gestures, boolean feedback) {
        setPredictionsEnabled(predictions);
    }

    /** The cursor panel brings the keyboard back to full opacity while it is used. */
    public void setOpacity(float opacity) {
        // The whole keyboard view's alpha changes; before the view exists, the call does nothing.
        if (keyboardView != null) keyboardView.setAlpha(opacity);
    }

    public boolean isStatsEnabled() {
        // Checks membership of the literal "stats" in the saved set of selected extras.
        return AppSettings.getExtrasSelected().contains("stats");
    }

    /** Large screens (over 7.5 inches) use taller hint highlights in the zoom views. */
    public void setTabletLayout(boolean tablet) {
        tabletLayout = tablet;
    }

    public boolean useTallHints() {
        return tabletLayout;
    }

    boolean isTwitterApp() {
        // editorInfo must be non-null here; only its package name may be null, which yields false.
        boolean found = false;


        if (editorInfo.packageName != null) {
            for (String term : twitterPackages) {
                if (term.equals(editorInfo.packageName)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    void resolveThemeColors() {
        // Skips work when called again for the same EditorInfo object. lastEditorInfo is recorded
        // before the checks below, so a null or own-app field is also remembered and the previous
        // colours stay unchanged.
        if (editorInfo == lastEditorInfo) return;

        lastEditorInfo = editorInfo;

        if (editorInfo == null || editorInfo.packageName == null || isOwnApp()) {
            return;
        }

        try {

            // Two candidate themes are tried in order: the application's theme, then the theme of
            // its launch activity. A 0 entry means that theme is absent and is skipped.
            int[] themes = new int[2];
            PackageManager pm = minuumApp.getPackageManager();
            Resources resources = pm.getResourcesForApplication(editorInfo.packageName);

            ApplicationInfo appInfo = pm.getApplicationInfo(editorInfo.packageName, 0);
            if(appInfo != null && appInfo.theme != 0) themes[0] = appInfo.theme;

            Intent launchIntent = pm.getLaunchIntentForPackage(editorInfo.packageName);
            if(launchIntent != null) {
                ComponentName component = launchIntent.getComponent();
                if(component != null) {
                    ActivityInfo activityInfo = pm.getActivityInfo(component, 0);
                    if(activityInfo != null && activityInfo.theme != 0) themes[1] = activityInfo.theme;
                }
            }


            int primary = 0, darkPrimary = 0, accent = 0;


            for(int i = 0; i < themes.length; i++) {
                // Stops once all three colours are known, so the launch activity theme is read
                // only for colours the application theme lacked.
                if(primary != 0 && darkPrimary != 0 && accent != 0) break;
                if(themes[i] != 0) {
                    Resources.Theme theme = resources.newTheme();
                    theme.applyStyle(themes[i], false);

                    // On Lollipop and later the platform attributes are tried first. The app's own
                    // attributes with the same names are tried next, which covers themes that
                    // define these colours as app attributes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(primary == 0) primary = AttributeReader.getThemeColor(theme, android.R.attr.colorPrimary, 0);
                        if(darkPrimary == 0) darkPrimary = AttributeReader.getThemeColor(theme, android.R.attr.colorPrimaryDark, 0);
                        if(accent == 0) accent = AttributeReader.getThemeColor(theme, android.R.attr.colorAccent, 0);
                    }
                    if (primary == 0) primary = AttributeReader.getThemeColor(theme, resources.getIdentifier("colorPrimary", "attr", editorInfo.packageName), 0);
                    if (darkPrimary == 0) darkPrimary = AttributeReader.getThemeColor(theme, resources.getIdentifier("colorPrimaryDark", "attr", editorInfo.packageName), 0);
                    if (accent == 0) accent = AttributeReader.getThemeColor(theme, resources.getIdentifier("colorAccent", "attr", editorInfo.packageName), 0);
                }
            }

            // Each colour falls back to the other. If only colorPrimaryDark is found, primaryColor
            // and secondaryColor both take it; if only colorPrimary is found, both take that.
            if (primary != 0)
                primaryColor = primary;
            else primaryColor = darkPrimary;

            if(darkPrimary != 0)
                secondaryColor = darkPrimary;
            else secondaryColor = primary;
            accentColor = accent;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package resets primary and accent to 0, the value that means no colour.
            primaryColor = 0;
            accentColor = 0;
        }
    }

    public void onStartInputView(EditorInfo attribute, boolean restarting) {

        // Stored first, because isTwitterApp, isOwnApp, fieldKey and resolveThemeColors all read
        // the field rather than the argument.
        editorInfo = attribute;

        // A pending delete press and any half-finished gesture from the previous field are
        // dropped, so they cannot act on the new one.
        sessionTracker.cancelPress();
        gestureHandler.reset();

        // The policy screen opens on every field start until the policy is accepted. NEW_TASK is
        // needed because the activity is started from a service context.
        if (!AppSettings.isPolicyAccepted()) {
            Intent intent = new Intent(service, PolicyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }

        if (voiceInput != null) {
            voiceInput.onStartInputView();
        }

        textState.onInputStarted(getThemedContext(), attribute);


        int type = attribute.inputType;
        int options = attribute.imeOptions;

        String privateOptions = attribute.privateImeOptions;


        TraceRecorder.eventRecorder.record("onStartInputView", type, options, privateOptions);
        TraceRecorder.setLabelForAll(privateOptions);
        MinuumLogger.instance.debug("editorinfo.type=" + type + " editorinfo.imeOptions=" + options + " editorInfo.privateImeOptions=" + privateOptions);

        // The platform input type packs class, flags and variation into one int; each mask
        // extracts one part for the switches below.
        int typeClass = (type & InputType.TYPE_MASK_CLASS);
        int typeFlags = (type & InputType.TYPE_MASK_FLAGS);
        int typeVariation = (type & InputType.TYPE_MASK_VARIATION);

        MinuumLogger.instance.debug("editorinfo.packageName: " + editorInfo.packageName + " Type class: " + typeClass + " Type flags: " + typeFlags + " Type variation" + typeVariation);

        // Every flag returns to its baseline at each start, so nothing carries over from the
        // previous field. Learning follows the setting, and 1D disambiguation starts on.
        isPassword = false;
        isLearning = AppSettings.isLearningEnabled();
        isPreciseMode = false;
        isAutocaps = false;
        isAutospacing = false;
        isAutocorrect = false;

        isOneDDisambiguating = true;

        isMultiLineMode = false;

        isNumbersMode = false;

        isTwoDMode = false;


        switch (typeClass) {

            case InputType.TYPE_CLASS_TEXT:

                switch (typeVariation) {

                    // Text variations pick the feature set: URIs get 2D with full prediction;
                    // email addresses get 2D only; long messages get prediction plus multi-line;
                    // passwords stop learning and use 2D. The hidden-password kind is also
                    // precise; filters get autospacing and autocorrect without caps; phonetic
                    // fields are precise 2D. Anything else gets full prediction.
                    case InputType.TYPE_TEXT_VARIATION_URI:
                        isTwoDMode = true;
                        isAutocaps = true;
                        isAutospacing = true;
                        isAutocorrect = true;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                        isTwoDMode = true;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE:
                        isAutocaps = true;
                        isAutospacing = true;
                        isAutocorrect = true;
                        isMultiLineMode = true;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        isPassword = true;
                        isLearning = false;
                        isPreciseMode = true;
                        isTwoDMode = true;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        isPassword = true;
                        isLearning = false;
                        isTwoDMode = true;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_FILTER:
                        isAutospacing = true;
                        isAutocorrect = true;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_PHONETIC:
                        isPreciseMode = true;
                        isTwoDMode = true;
                        break;
                    default:
                        isAutocaps = true;
                        isAutospacing = true;
                        isAutocorrect = true;
                        break;
                }

                // The switch compares the whole flag bits, so a case applies only when the field
                // sets that single flag alone.
                switch (typeFlags) {
                    case InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS:
                    case InputType.TYPE_TEXT_FLAG_CAP_WORDS:
                    case InputType.TYPE_TEXT_FLAG_CAP_SENTENCES:
                        isAutocaps = true;
                        break;
                    case InputType.TYPE_TEXT_FLAG_MULTI_LINE:
                    case InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE:
                        isMultiLineMode = true;
                        break;
                    default:
                        break;
                }

                break;

            // Number fields are always precise on the numbers layout; the password variation also
            // turns off learning.
            case InputType.TYPE_CLASS_NUMBER:

                switch (typeVariation) {
                    case InputType.TYPE_NUMBER_VARIATION_PASSWORD:
                        isPassword = true;
                        isLearning = false;
                        isPreciseMode = true;
                        isNumbersMode = true;
                        break;
                    default:
                        isPreciseMode = true;
                        isNumbersMode = true;
                        break;
                }

                break;

            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                isPreciseMode = true;
                isNumbersMode = true;
                break;

            default:

                // Fields of any other class follow the setting. When it is off, they get autocaps,
                // and only the packages in precisePackages get precise 2D input.
                if(BoolSetting.PRECISE_MODE_FOR_NULL_FIELDS.getValue()) {
                    isPreciseMode = true;
                    isTwoDMode = true;
                }
                else {
                    isAutocaps = true;
                    for (String term : precisePackages) {
                        if (term.equals(editorInfo.packageName)) {
                            isPreciseMode = true;
                            isTwoDMode = true;
                            break;
                        }
                    }
                }
                break;

        }

        // The action is masked out of imeOptions. Enter-to-send re-enables the enter action for
        // send fields even when the field set the no-enter-action flag.
        imeAction = options & EditorInfo.IME_MASK_ACTION;
        noEnterAction = ((options & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0);

        if (imeAction == EditorInfo.IME_ACTION_SEND && AppSettings.isEnterToSend()) noEnterAction = false;

        boolean hasNext = ((options & EditorInfo.IME_FLAG_NAVIGATE_NEXT) != 0);
        boolean hasPrev = ((options & EditorInfo.IME_FLAG_NAVIGATE_PREVIOUS) != 0);

        enterKeyAction = EditorInfo.IME_ACTION_NONE;

        // Navigate-next takes priority over navigate-previous. Each applies only when the main
        // action is not already that same action.
        if (hasNext && imeAction != EditorInfo.IME_ACTION_NEXT) {
            enterKeyAction = EditorInfo.IME_ACTION_NEXT;
        } else if (hasPrev && imeAction != EditorInfo.IME_ACTION_PREVIOUS) {
            enterKeyAction = EditorInfo.IME_ACTION_PREVIOUS;
        }

        // For one listed package, a plain text field with variation TYPE_NULL always gets a Send
        // action with the enter action enabled.
        if (editorInfo.packageName != null && (editorInfo.packageName.equals("com.tencent.mm")) && typeClass == InputType.TYPE_CLASS_TEXT && typeVariation == InputType.TYPE_NULL) {
            imeAction = EditorInfo.IME_ACTION_SEND;
            noEnterAction = false;
        }


        // When no enter action is wanted, imeAction collapses to NONE, so the enter key shows
        // plain newline and onEnter inserts a newline.
        if (noEnterAction) imeAction = EditorInfo.IME_ACTION_NONE;
        getKeyboardView().setEnterKeyAction(imeAction);

        // The comma key's label, icon and popup layout follow the field: ".com" for URI text, "@"
        // for web email text or a raw variation of 32 in any class, "#" in text fields of
        // twitterPackages apps, and "," otherwise.
        if ((typeClass == InputType.TYPE_CLASS_TEXT && typeVariation == InputType.TYPE_TEXT_VARIATION_URI)) {
            commaOption.setLabel(".com");
            commaOption.setIconResource(R.drawable.icon_com);
            commaOption.setLayout(R.layout.ime_option_view_com);
        } else if ((typeClass == InputType.TYPE_CLASS_TEXT && typeVariation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) || typeVariation == 32) {
            commaOption.setLabel("@");
            commaOption.setIconResource(R.drawable.icon_at);
            commaOption.setLayout(R.layout.ime_option_view_at);
        } else if (typeClass == InputType.TYPE_CLASS_TEXT && isTwitterApp()) {
            commaOption.setLabel("#");
            commaOption.setIconResource(R.drawable.icon_hash);
            commaOption.setLayout(R.layout.ime_option_view_hash);
        } else {
            commaOption.setLabel(",");
            commaOption.setIconResource(R.drawable.icon_comma);
            commaOption.setLayout(R.layout.ime_option_view_comma);
        }

        // Runs after the class switch, so terminal apps get precise input whatever their field
        // type.
        for (String app : terminalAppPackages) {
            if (app.equals(editorInfo.packageName)) {
                isPreciseMode = true;
                break;

            }
        }


        for (String app : snapchatPackages) {
            // A matching field is reset to full prediction on the 1D letters layout, undoing the
            // phonetic-variation settings made above.
            if (app.equals(editorInfo.packageName) && (!app.equals("com.snapchat.android") || typeVariation == 192)) {
                isPreciseMode = false;
                isAutocaps = true;
                isAutospacing = true;
                isAutocorrect = true;
                isOneDDisambiguating = true;
                isMultiLineMode = false;
                isNumbersMode = false;
                isTwoDMode = false;
                break;

            }
        }


        // The previous field's key and 2D choices are read before setLastField below overwrites
        // them.
        String lastField = AppSettings.getLastField();
        boolean wasLast2D = AppSettings.isWasLastField2D();
        isTwoDDisambiguating = AppSettings.isWasLastField2DDisambig();

        // With auto-switch off, the last used dimension applies to every field. With it on, the
        // user's last choice wins only when this is the same field as last time. For example, a
        // password field set to 2D, last left in 1D, reopens in 1D with disambiguation.
        if (!AppSettings.isAutoSwitch2D()) {
            isTwoDMode = wasLast2D;
        } else {

            if (lastField.equals(fieldKey(editorInfo))) {

                if (!isTwoDMode && wasLast2D) {
                    isTwoDMode = true;
                } else if (isTwoDMode && !wasLast2D) {
                    isOneDDisambiguating = true;
                    isTwoDMode = false;
                }
            }
        }
        // Private IME options override everything above; force2D is checked first, so it wins if
        // both markers are present.
        if (privateOptions != null) {
            if (privateOptions.contains("com.zenvibex.minuum.force2D")) {
                isTwoDMode = true;
            } else if (privateOptions.contains("com.zenvibex.minuum.force1D")) {
                isTwoDMode = false;
            }
        }

        // Global settings can only turn these features off, never on.
        if (!AppSettings.isAutocaps()) {
            isAutocaps = false;
        }

        if (!AppSettings.isAutospace()) {
            isAutospacing = false;
        }

        MinuumLogger.instance.debug("evaulating configurations:");

        MinuumLogger.instance.debug("\t->isPassword: " + isPassword);
        MinuumLogger.instance.debug("\t->isLearn: " + isLearning);
        MinuumLogger.instance.debug("\t->isPreciseMode: " + isPreciseMode);
        MinuumLogger.instance.debug("\t->isAutocaps: " + isAutocaps);
        MinuumLogger.instance.debug("\t->isAutospacing: " + isAutospacing);
        MinuumLogger.instance.debug("\t->is1DDisambiguating: " + isOneDDisambiguating);
        MinuumLogger.instance.debug("\t->is2DDisambiguating: " + isTwoDDisambiguating);
        MinuumLogger.instance.debug("\t->isMultiLineMode: " + isMultiLineMode);
        MinuumLogger.instance.debug("\t->isNumbersMode: " + isNumbersMode);
        MinuumLogger.instance.debug("\t->is2DMode: " + isTwoDMode);

        // Fields with input type TYPE_NULL are not remembered, so they do not disturb the
        // same-field check for the next real field.
        if (editorInfo.inputType != InputType.TYPE_NULL)
            AppSettings.setLastField(fieldKey(editorInfo));


        // Precise fields get the secondary editor and all others the predictive one. This must
        // happen before the editor settings below, which go to activeEngine.
        if (isPreciseMode)
            setTextEngine(secondaryEngine);
        else
            setTextEngine(primaryEngine);


        // keyboardView is dereferenced without a check, so createInputView must have run before a
        // field starts.
        keyboardView.updateDisambig();

        activeEngine.setAutoSpacing(isAutospacing);
        activeEngine.setAutoCaps(isAutocaps);
        activeEngine.setPassword(isPassword);
        activeEngine.setLearning(isLearning);
        activeEngine.setLiveCorrect(AppSettings.isLiveCorrect());
        activeEngine.setAutocorrect(isAutocorrect);
        // In 2D, disambiguation goes through setTwoDDisambig, which also sets autospacing and the
        // view switch. In 1D, only the editor flag is set.
        if (isTwoDimensional()) setTwoDDisambig(isTwoDDisambiguating);
        else activeEngine.setDisambiguating(isOneDDisambiguating);

        // A fresh start applies the dimension without animation. A restart only saves it, leaving
        // the current layout on screen.
        if (!restarting) {
            setTwoDimensionalMode(isTwoDMode);
        } else {
            AppSettings.setWasLastField2D(isTwoDMode);
        }
        getPrimaryKeyboardView().onKeyboardChanged();

        if(!isOwnApp()) getPrimaryKeyboardView().setCompactLayout(AppSettings.isSecondaryRendered());


        keyboardView.updateKeyboardHeight();

        if (!isOwnApp()) {
            keyboardView.getCandidatesView().setBlank(false);
        }

        keyboardView.setCandidatesHiddenNoAnimation(AppSettings.isRemoveCandidatesRow());

        keyboardView.setHidden(false);
        keyboardView.getCandidatesView().setCandidatesVisible(false);

        updateViewOrigins();

        // lastField still holds the previous field's key, so this tells the overlay whether the
        // field actually changed.
        overlayHandler.setNewField(!lastField.equals(fieldKey(editorInfo)));

        // Switching to numbers goes through changeKeyboard, which also zeroes inputCount.
        if (isNumbersMode) {
            changeKeyboard(KeyboardMode.NUMBERS);
        }
        // A fresh start resets the editor from the field's current text and selection, or resets
        // it empty when no text can be read. A restart keeps the editor's state and only updates
        // its text and selection.
        if (!restarting) {
            MinuumLogger.instance.debug("Restarting text engine");

            textState.reset();

            CharSequence content = textState.getTextContent();

            if (content == null) {
                activeEngine.reset();
            } else {
                int oldStart = textState.getSelectionStart();
                int oldEnd = textState.getSelectionEnd();

                activeEngine.reset(content.toString(), oldStart, oldEnd);
            }


        } else {

            MinuumLogger.instance.debug("Restarting running restore on text engine");

            int newStart = textState.getSelectionStart();
            int newEnd = textState.getSelectionEnd();

            activeEngine.setText(textState.getTextContent(), newStart, newEnd);

        }

        textState.clearExtractedCache();

        showAnnouncementIfNeeded();

        activeEngine.setDoubleSpace(AppSettings.isDoublespace());

        // The floating-keyboard hint shows once each time floating mode is entered. Leaving
        // floating mode clears the flag so the hint can show again.
        if(AppSettings.getKeyboardPosition() == KeyboardLayoutMode.FLOATING) {
            if(!BoolSetting.HAS_SEEN_FLOATING_TOAST.getValue()) {
                BoolSetting.HAS_SEEN_FLOATING_TOAST.setValue(true);
                showMessage(R.string.keyboard_floating_toast);
            }
        }
        else {
            BoolSetting.HAS_SEEN_FLOATING_TOAST.setValue(false);
        }

        KeyboardTheme theme = AppSettings.getTheme();
        // Chameleon colours are resolved for each new EditorInfo. On a fresh start, chameleon,
        // random and day-night themes rebuild the renderer and the themed views.
        if (theme == KeyboardTheme.CHAMELEON) {
            resolveThemeColors();
        }
        if(!restarting)
            snippetController.close(false);
        if (!restarting && (theme == KeyboardTheme.CHAMELEON || theme == KeyboardTheme.RANDOM || theme == KeyboardTheme.DAYNIGHT)) {
            layoutRenderer.refresh();
            if (keyboardView != null) {
                refreshThemeLayouts();
            }
        }
        // Zeroed last, after any changeKeyboard above, so a fresh field starts with no counted
        // input.
        if(!restarting)
            inputCount = 0;

    }

    private String fieldKey(EditorInfo editorInfo) {
        // Identifies a field by package, field name and input type joined with commas, for example
        // "com.example.app,body,1"; null parts appear as "null".
        return editorInfo.packageName + "," + editorInfo.fieldName + "," + editorInfo.inputType;
    }

    public void onStartInput(EditorInfo info, boolean restarting) {
    }

    public void onFinishInput() {
        // Commits the word being composed, so leaving a field does not lose it.
        activeEngine.commitWord();
    }

    public void cancelKeyPress() {
        sessionTracker.cancelPress();
    }

    public void onFinishInputView(boolean finishingInput) {
        // Committing and cancelling come before editorInfo is cleared; after this, getters see no
        // active field until the next start.
        activeEngine.commitWord();
        sessionTracker.cancelPress();

        TraceRecorder.eventRecorder.record("onFinishInputView");
        TraceRecorder.setLabelForAll("not-set");

        editorInfo = null;

        RatingNag.tryShowNag(service.getApplicationContext());

    }

    public void onDestroy() {

        // Teardown mirrors init: the view is released, editor listeners detached, candidate and
        // preference listeners removed, and the tutorial unlinked.
        if (keyboardView != null)
            keyboardView.release();

        if(activeEngine != null) {
            activeEngine.removeTextListener(textState);
            activeEngine.removeShiftListener(overlayHandler);
            activeEngine.setListener((PageSource) null);
        }

        candidateSource.removeListener(candidateListener);
        candidateSource.clearListeners();

        PrefScope.DEFAULT.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        PrefScope.LAYOUT_PREFERENCES.getPreferences().unregisterOnSharedPreferenceChangeListener(layoutPreferenceListener);

        minuumApp.getKeyboardSetup().removeStateListener(this);
        sessionTracker.cancelPress();
        tutorial.setService((InputController) null);

    }

    public boolean isInputActive() {
        return isInputActive;
    }

    public boolean isServiceBound() {
        return isServiceBound;
    }

    public void recreateKeyboard() {
        // The dimension is captured before the layout is rebuilt, because the new KeyboardState
        // may start in the other dimension; it is restored below.
        boolean is2D = isTwoDimensional();
        keyboardLayout = new KeyboardState(minuumApp.getKeyboardLayouts(), AppSettings.getCurrentLayout(), AppSettings.getLanguages(), AppSettings.getCurrencySymbol());
        // Without a view, only the layout state is rebuilt and the dimension restored.
        if (keyboardView != null) {
            keyboardView.updateLanguageLabel();
            onPrimaryKeyboardChanged(keyboardLayout);
            createPunctuationOptions();
            service.setInputView(createInputView());
        }
        setTwoDimensionalMode(is2D);
        if (keyboardView != null)
            keyboardView.updateKeyboardHeight();
    }

    private void refreshThemeLayouts() {
        // Refreshes the snippet popup, keyboard views and both punctuation popups against the
        // current theme.
        snippetController.refresh();
        keyboardView.refreshViews();

        commaOption.show();
        periodOption.show();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        MinuumLogger.instance.debug("Preferences changed, key: " + key);

        // Every key sets this flag, even keys that need no rebuild, so the next
        // refreshInputViewIfNeeded recreates the view.
        needsInputReset = true;

        // The currency symbol and the bonus panel shortcut live in the layout itself, so a new
        // KeyboardState is built.
        if (key.equals(AppPreference.CURRENCY_SELECT.getKey()) || key.equals(BoolSetting.BONUS_PANEL_SHORTCUT.getKey())) {
            keyboardLayout = new KeyboardState(minuumApp.getKeyboardLayouts(), AppSettings.getCurrentLayout(), AppSettings.getLanguages(), AppSettings.getCurrencySymbol());
            onPrimaryKeyboardChanged(keyboardLayout);
        }

        if (key.equals(AppPreference.THEME_SELECT.getKey())
                || key.equals(IntSetting.HIGHLIGHT_COLOR.getKey())
                || key.equals(IntSetting.BACKGROUND_COLOR.getKey())
                || key.equals(BoolSetting.IS_DARK_COLOR_SCHEME.getKey())
                || key.equals(IntSetting.CHAMELEON_BACKGROUND_COLOR.getKey())
                || key.equals(IntSetting.KEYBOARD_ALPHA.getKey())
                || key.equals(BoolSetting.KEYBOARD_ALPHA_ENABLE.getKey())
                || key.equals(BoolSetting.BONUS_PANEL_SHORTCUT.getKey())
                || key.equals(BoolSetting.RENDER_SECONDARY.getKey())
                ) {
            // resolveThemeColors only acts for a new EditorInfo object, so this call may keep the
            // current colours.
            resolveThemeColors();
            // A new themed context replaces the cached one, so views inflated afterwards pick up
            // the new theme.
            themedContext = new ContextThemeWrapper(service, AppSettings.getThemeResId());
            layoutRenderer.refresh();
            if (keyboardView != null) {
                refreshThemeLayouts();

            }
            if (getPrimaryKeyboardView() != null) {
                getPrimaryKeyboardView().setCompactLayout(AppSettings.isSecondaryRendered());
            }
            // Only a change of theme selection recreates the whole input view; colour and alpha
            // changes refresh the existing views.
            if (key.equals(AppPreference.THEME_SELECT.getKey())) service.setInputView(createInputView());
        }
        if (key.equals(IntSetting.KEYBOARD_HEIGHT.getKey())
                || key.equals(IntSetting.KEYBOARD_HEIGHT_2D.getKey())
                || key.equals(IntSetting.CANDIDATES_HEIGHT.getKey())
                || key.equals(IntSetting.SPACEBAR_HEIGHT.getKey())
                || key.equals(BoolSetting.SPACEBAR_ENABLE.getKey())) {
            // Any height or spacebar change rebuilds the view, because sizes are fixed when the
            // view is created.
            service.setInputView(createInputView());
        }

        if (key.equals("auto_caps")) {
            // Turning auto caps off affects the current field immediately; turning it on waits for
            // the next field start.
            isAutocaps = isAutocaps && AppSettings.isAutocaps();
        }

        if (keyboardView != null && key.equals(SetPreference.EXTRAS_SELECTED.getKey())) {
            keyboardView.refreshExtras();
        }
        if (keyboardView != null && key.equals(AppPreference.ACTIVE_EXTRA.getKey())) {
            keyboardView.scrollToCurrentExtra();
        }
        if (keyboardView != null && key.equals(SetPreference.LANGUAGES.getKey())) {
            // A language change rebuilds the layout and the input view; the colour animation then
            // runs on the new view.
            recreateKeyboard();
            keyboardView.startColorAnimation();

        }
        if(key.equals(IntSetting.GESTURE_SENSITIVITY.getKey())) {
            // Sensitivity, animation, extras, sound and long-press changes each go to the
            // component that owns them, without rebuilding the view.
            gestureHandler.getVelocityTracker().setSensitivity(AppSettings.getGestureSensitivity());
        }
        if(key.equals(BoolSetting.ENABLE_ANIMATION.getKey()) && keyboardView != null) {
            keyboardView.getTransitionManager().refreshAnimated();
        }

        if(key.equals(BoolSetting.EXTRAS_ENABLED.getKey()) && keyboardView != null) {
            keyboardView.updateExtrasVisibility();
        }

        if(key.equals(AppPreference.SOUND_SET_SELECT.getKey())) {
            SoundManager.getSound(service.getApplicationContext());
        }

        if(key.equals(IntSetting.LONG_PRESS_DELAY.getKey())) {
            gestureHandler.setReleaseDelay(IntSetting.LONG_PRESS_DELAY.getValue());
        }
    }

    private void createPunctuationOptions() {
        // A primary language of "es" gets a different period popup layout; the comma handler
        // starts as "," and onStartInputView relabels it per field.
        if (AppSettings.getPrimaryLanguage().equals("es")) {
            periodOption = new PopupKeyHandler(getThemedContext(), service, this, R.id.periodbutton, ".", layoutRenderer, R.layout.ime_option_view_dot_es);
        } else {
            periodOption = new PopupKeyHandler(getThemedContext(), service, this, R.id.periodbutton, ".", layoutRenderer, R.layout.ime_option_view_dot);
        }

        commaOption = new PopupKeyHandler(getThemedContext(), service, this, R.id.commabutton, ",", layoutRenderer, R.layout.ime_option_view_comma);
    }

    public void openPreferences() {
        Intent intent = new Intent(service.getBaseContext(), MinuumPreferenceActivity.class);
        // With NEW_TASK, CLEAR_TASK clears any existing task before the settings screen starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        minuumApp.startActivity(intent);
    }

    public void onLanguageButtonClicked() {
        List packs = minuumApp.getLanguageManager().listInstalledPacks();
        List layouts = AppSettings.getLanguages();
        // With only one pack installed, the download screen opens instead of a language choice.
        if (packs.size() == 1) {
            Intent intent = new Intent(service, LanguageDownloadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } else {
            if (layouts.size() == 1) {
                // With one selected language and exactly two packs, the button switches the
                // primary language to the other pack. For example, packs [en, fr] with primary
                // "fr" give index 1, so (1+1)%2 picks en. A primary found in neither pack gives -1
                // and picks the first.
                if (packs.size() == 2) {
                    String primary = AppSettings.getPrimaryLanguage();
                    int primaryIndex = -1;
                    for (int i = 0; i < packs.size(); i++) {
                        LanguagePackInfo pack = (LanguagePackInfo) packs.get(i);
                        if (pack.getShortName().equals(primary)) primaryIndex = i;
                    }
                    AppSettings.setLanguage(((LanguagePackInfo) packs.get((primaryIndex + 1) % 2)).getShortName());
                } else {
                    // With more packs, the popup opens with true for the single-language case and
                    // false when several languages are selected.
                    minuumApp.getUiController().showLanguagePopup(languagePanel, true);


                }

            } else {
                minuumApp.getUiController().showLanguagePopup(languagePanel, false);

            }

        }

    }

    public MinuumKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public MinuumKeyboardService getService() {
        return service;
    }

    public Context getThemedContext() {
        // Built on first use; onSharedPreferenceChanged replaces it when a theme key changes.
        if (themedContext == null)
            themedContext = new ContextThemeWrapper(service, AppSettings.getThemeResId());
        return themedContext;
    }

    public ThemeCatalog getThemeCatalog() {
        return layoutRenderer;
    }

    public ShiftTouchHandler getOverlayHandler() {
        return overlayHandler;
    }

    public TouchHandler getDeleteHandler() {
        return sessionTracker;
    }

    public TouchHandler getPeriodHandler() {
        return periodOption;
    }

    public TouchHandler getCommaHandler() {
        return commaOption;
    }

    public PageSource getPageSource() {
        return minuumApp.getKeyboardSetup();
    }

    public com.zenvibex.minuum.layout.KeyboardState getKeyboardLayout() {
        return keyboardLayout;
    }

    public CandidatesView getCandidatesView() {
        // Returns null before createInputView, unlike callers that use keyboardView directly.
        return keyboardView == null ? null : keyboardView.getCandidatesView();
    }

    public PrimaryKeyboardView getPrimaryKeyboardView() {
        return keyboardView == null ? null : keyboardView.getPrimaryKeyboardView();
    }

    public KeyboardMode getKeyboardMode() {
        return keyboardLayout.getMode();
    }

    public TextInputHelper getTextState() {
        return textState;
    }

    public void startVoiceInput() {
        if (isVoiceAvailable()) {
            CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_VOICE);
            voiceInput.startVoiceRecognition();
        } else {
            showMessage(R.string.controller_no_voice_recognition);
        }
    }

    public boolean isVoiceAvailable() {
        boolean isAvailable = true;
        // With no field or package, voice counts as available. Otherwise it needs a package
        // outside searchAppPackages and a recognizer that is both installed and enabled.
        if (editorInfo != null && editorInfo.packageName != null) {
            boolean isSearch = true;
            for (String terminal : searchAppPackages) {
                if (terminal.equals(editorInfo.packageName)) {
                    isSearch = false;
                    break;
                }
            }

            boolean isConnected = false;
            if (isSearch && voiceInput.isInstalled() && voiceInput.isEnabled()) {
                isConnected = true;
            }

            isAvailable = isConnected;
        }
        return isAvailable;
    }

    public boolean isDisambiguating() {
        // Reports the flag for the dimension currently shown; each dimension keeps its own.
        return isTwoDimensional() ? isTwoDDisambiguating : isOneDDisambiguating;
    }

    public boolean isTwoDDisambig() {
        return isTwoDDisambiguating;
    }

    public boolean isPreciseInput() {
        return isPreciseMode;
    }

    public boolean isNotPreciseMode() {
        return !isPreciseMode;
    }

    public boolean setTwoDDisambig(boolean is2DDisambig) {

        // In 1D this changes nothing and returns the stored 2D value.
        if (!isTwoDimensional())
            return isTwoDDisambiguating;

        isTwoDDisambiguating = is2DDisambig;

        keyboardView.getCandidatesView().setHighlight(is2DDisambig);
        activeEngine.setDisambiguating(isTwoDDisambiguating);
        // Autospacing stays on in 2D only when both the field allows it and disambiguation is on.
        activeEngine.setAutoSpacing(isAutospacing && isTwoDDisambiguating);
        keyboardView.setDisambigSwitch(isTwoDDisambiguating);
        getPrimaryKeyboardView().invalidate();
        // Duplicate merging is on exactly when disambiguation is off. The choice is saved so the
        // next field can reuse it.
        minuumApp.getKeyboardSetup().setMergeDuplicates(!is2DDisambig);
        keyboardView.getCandidatesView().refresh();
        AppSettings.setWasLastField2DDisambig(is2DDisambig);
        return isTwoDDisambiguating;
    }

    public boolean isTwoDimensional() {
        return keyboardLayout.isTwoDimensional();
    }

    public boolean toggleTwoDimensional() {

        int count = AppSettings.getChangeCount2D();

        // The prompt names the dimension being switched to and shows only while the shared counter
        // is below 2 outside this app.
        if(count < 2 && !isOwnApp()) {
            if (isTwoDimensional()) {
                showMessage(R.string.controller_prompt_switchto_1d);
            } else {
                showMessage(R.string.controller_prompt_switchto_2d);

            }
            count++;
            AppSettings.setChangeCount2D(count);
        }
        // Toggling animates; setTwoDimensionalMode switches without animation.
        return setLayoutDimension(!isTwoDimensional(), true, false);
    }

    public boolean isOwnApp() {
        // False when there is no field or no package name.
        return editorInfo != null && editorInfo.packageName != null && editorInfo.packageName.equals(service.getPackageName());
    }
    
    public boolean setTwoDimensionalMode(boolean value) {

        return setLayoutDimension(value, false, false);

    }

    public boolean setLayoutDimension(boolean is2D, boolean animate, boolean force) {

        // Acts on a real change or when forced; otherwise returns the current dimension.
        if (isTwoDimensional() != is2D || force) {

            boolean modeChanged = isTwoDimensional() != is2D;

            // The layout state changes only while the dimension-switch or drag-switch tutorial key
            // is enabled. When both are disabled, the dimension stays as it was and the return
            // reports it.
            if (tutorial.isEnabled(TutorialKey.MODE_SWITCH_DIMENSIONS) || tutorial.isEnabled(TutorialKey.MODE_SWITCH_DRAG))
                keyboardLayout.setTwoDimensional(is2D);

            // The view transition runs for the dimension-switch key or when forced. A forced call
            // with no change reruns the transition but notifies no one.
            if (tutorial.isEnabled(TutorialKey.MODE_SWITCH_DIMENSIONS) || force) {

                // Without a spacebar, the transition manager's target is set and its state reset
                // before the transition, and only on an actual change.
                if (modeChanged && !isSpacebarEnabled()) {
                    keyboardView.getTransitionManager().setTargetMode(is2D);
                    keyboardView.getTransitionManager().resetState();
                }

                keyboardView.getTransitionManager().transitionPrimary(is2D, animate, force);

            }

            if (modeChanged && (tutorial.isEnabled(TutorialKey.MODE_SWITCH_DIMENSIONS) || tutorial.isEnabled(TutorialKey.MODE_SWITCH_DRAG))) {

                // Gestures are suspended and strokes cancelled, so touches begun on the old layout
                // are not decoded against the new one.
                gestureHandler.suspend();
                gestureHandler.cancelAllStrokes();

                // Fields with input type TYPE_NULL or no active field do not overwrite the saved
                // dimension.
                if (editorInfo != null && editorInfo.inputType != InputType.TYPE_NULL) {
                    AppSettings.setWasLastField2D(is2D);
                }

                keyboardView.refreshLayout();

                // In 2D, the saved 2D disambiguation is reapplied. In 1D, merging is off, the
                // candidate highlight is on, and the 1D flags go back to the editor.
                if (isTwoDimensional()) {
                    minuumApp.getKeyboardSetup().setMergeDuplicates(!isTwoDDisambiguating);
                    setTwoDDisambig(isTwoDDisambiguating);
                } else {
                    minuumApp.getKeyboardSetup().setMergeDuplicates(false);
                    keyboardView.getCandidatesView().setHighlight(true);
                    activeEngine.setDisambiguating(isOneDDisambiguating);
                    activeEngine.setAutoSpacing(isAutospacing);

                }

                Iterator it = layoutListeners.iterator();
                VisibilityListener listener;

                while (it.hasNext()) {

                    listener = (VisibilityListener) it.next();

                    listener.onVisibilityChanged(is2D);

                }


                // The lexicon follows the new dimension, and candidates are hidden until
                // scheduleCandidatesShow's delayed run.
                keyLayout = getKeyboardLayout().getCurrentRow().selectKeyboard(isTwoDimensional());
                layoutMatcher.setLexicon(keyLayout);
                scheduleCandidatesShow();
                overlayHandler.cancel();

                // After a change this returns the requested dimension; in every other case, the
                // one actually shown.
                return is2D;

            }

        }
        return isTwoDimensional();

    }

    public boolean toggleAutocorrect() {
        // The message names the state being switched to: off now shows the "on" message.
        if(!isTwoDDisambiguating) showMessage(R.string.autocorrect_toggle_on);
        else showMessage(R.string.autocorrect_toggle_off);

        UsageTracker.getInstance().recordEvent(EventType.TOGGLE_DISAMBIG_BUTTON);

        Iterator it = layoutListeners.iterator();
        VisibilityListener listener;

        while (it.hasNext()) {

            listener = (VisibilityListener) it.next();
            listener.onDisambigToggled();
        }

        // Adjusts the editor's current candidate before the flag flips. The toggle itself goes
        // through setTwoDDisambig, so in 1D the return is the unchanged value.
        if (isTwoDDisambiguating)
            activeEngine.selectCandidate(0);
        else
            activeEngine.selectFirstCandidate();

        return setTwoDDisambig(!isTwoDDisambiguating);
    }

    public boolean isExtrasShown() {
        return isExtrasShown;
    }

    public void setExtrasShown(boolean shown) {
        isExtrasShown = shown;
    }

    public boolean isSpacebarEnabled() {
        return AppSettings.isSpacebarEnabled();
    }

    public boolean isEngineReady() {
        return activeEngine.isReady();
    }

    public void getViewLocation(View view, int[] location) {
        view.getLocationOnScreen(location);
    }

    public int toScreenX(int x) {
        int[] location = new int[2];
        // Adds the keyboard view's position within its window. For example, a view at y 1200 maps
        // toScreenY(50) to 1250.
        keyboardView.getLocationInWindow(location);
        return location[0] + x;
    }

    public int toScreenY(int y) {
        int[] location = new int[2];
        keyboardView.getLocationInWindow(location);
        return location[1] + y;
    }

    public void updateViewOrigins() {
        // Both views are dereferenced without a check, so this needs a created input view.
        keyboardView.updateOrigin();
        getPrimaryKeyboardView().updateOrigin();
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public KeyEnabledController getTutorial() {
        return tutorial;
    }

    public void addLayoutListener(VisibilityListener listener) {
        layoutListeners.add(listener);
    }

    public void removeLayoutListener(VisibilityListener listener) {
        layoutListeners.remove(listener);
    }

    public void addLifecycleListener(LifecycleListener listener) {
        minuumApp.addListener(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        minuumApp.removeListener(listener);
    }

    public void addInputListener(InputListener listener) {
        inputListeners.add(listener);
    }

    public void removeInputListener(InputListener listener) {
        inputListeners.remove(listener);
    }

    public void addListener(MinuumListener listener) {
        // One MinuumListener is registered for input, layout and lifecycle events together;
        // removeListener undoes all three.
        addInputListener(listener);
        addLayoutListener(listener);
        addLifecycleListener(listener);
    }

    public void removeListener(MinuumListener listener) {
        removeInputListener(listener);
        removeLayoutListener(listener);
        removeLifecycleListener(listener);
    }

    public void sendKeyEvent(KeyEvent event) {
        // The key is sent first and the editor reconciled afterwards, because the key changes the
        // field outside the editor.
        textState.sendKeyEvent(event);

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);

        Iterator it = inputListeners.iterator();
        InputListener listener;

        while (it.hasNext()) {
            listener = (InputListener) it.next();
            listener.onKeyEvent(event);
        }
    }

    public void nextWord() {

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        // Reconciles before moving, so the editor steps from the caret's real position.
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);
        activeEngine.nextWord();

        Iterator it = inputListeners.iterator();
        InputListener listener;

        while (it.hasNext()) {
            listener = (InputListener) it.next();
            listener.onPause();
        }
    }

    public void previousWord() {

        textState.clearExtractedCache();
        int oldStart = textState.getSelectionStart();
        int oldEnd = textState.getSelectionEnd();
        activeEngine.reconcile(textState.getTextContent(), oldStart, oldEnd);
        activeEngine.previousWord();

        Iterator it = inputListeners.iterator();
        InputListener listener;

        while (it.hasNext()) {
            listener = (InputListener) it.next();
            listener.onResume();
        }
    }

    public void resetInput() {
        // Selects all of the field's text through the text helper.
        textState.selectAll();

        Iterator it = inputListeners.iterator();
        InputListener listener;

        while (it.hasNext()) {
            listener = (InputListener) it.next();
            listener.onReset();
        }
    }

    public void copySelection() {
        textState.copySelection();
    }

    public void cutSelection() {
        textState.cutSelection();
    }

    public void pasteSelection() {
        textState.pasteSelection();

        Iterator it = inputListeners.iterator();
        InputListener listener;

        while (it.hasNext()) {
            listener = (InputListener) it.next();
            listener.onDestroy();
        }
    }

    public void setInsetsEnabled(boolean visible) {
        // keyboardView must exist, since the inset manager is reached through it.
        keyboardView.getInsetManager().setKeyboardShown(visible);
    }

}
