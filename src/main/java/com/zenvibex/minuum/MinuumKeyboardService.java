/*
 * Runs the app's input method service: it forwards the system's input method callbacks to an
 * InputController created in onCreate and relays window and lifecycle events to MinuumApplication,
 * which passes them to its listeners. Key events go to the framework first and reach the
 * controller only if the framework does not consume them. The service decides fullscreen mode from
 * editor flags, screen size and settings, and it copies insets from the keyboard view's inset
 * manager. On a configuration change it empties the view tree observer's internal compute-insets
 * listener list by reflection before the superclass handles the change.
 */
package com.zenvibex.minuum;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.ui.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

public class MinuumKeyboardService extends InputMethodService {

    private MinuumApplication application;
    /**
     * Package-visible and created in onCreate; several callbacks null-check it, but most use it
     * directly.
     */
    InputController inputController;
    private View extractArea;
    /**
     * Set true at the end of onCreate; clearInsetListeners sets it false while it works and back
     * to true only on success, so after one failure it never runs again.
     */
    private boolean created;

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        MinuumLogger.instance.debug("onWindowHidden");
        // The controller handles the event first, then the application's listeners and flush run.
        inputController.onWindowHidden();
        application.notifyWindowHidden();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        MinuumLogger.instance.debug("onWindowShown");
        inputController.onWindowShown();
        application.notifyWindowShown();
    }

    @Override
    public void onBindInput() {
        MinuumLogger.instance.debug("onBindInput");
        super.onBindInput();
        // Gives the controller the window token from the input method window's layout attributes.
        inputController.onServiceBound(getWindow().getWindow().getAttributes().token);
    }

    @Override
    public void onUnbindInput() {
        super.onUnbindInput();
        inputController.onServiceUnbound();
    }

    @Override
    public void onCreate() {
        MinuumLogger.instance.debug("onCreate");

        super.onCreate();

        application = (MinuumApplication)getApplication();
        inputController = InputController.create(this);

        View v = getWindow().getWindow().getDecorView();
        ContextHelper.getInstance(this).register(v, "Minuum");

        application.setKeyboardService(this);
        created = true;
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        // Looked up after the superclass installs the view, so the window's decor view already
        // contains the framework's extract area.
        this.extractArea = getWindow().getWindow().getDecorView().findViewById(android.R.id.extractArea);
    }

    @Override
    public View onCreateInputView() {
        MinuumLogger.instance.debug("onCreateInputView");
        return inputController.createInputView();
    }

    @Override
    public View onCreateExtractTextView() {
        return super.onCreateExtractTextView();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        MinuumLogger.instance.debug("onStartInputView " + info + " - " + restarting);
        super.onStartInputView(info, restarting);
        // The controller starts the view before the decor view is refreshed in ContextHelper.
        inputController.onStartInputView(info, restarting);

        View v = getWindow().getWindow().getDecorView();
        ContextHelper.getInstance(this).refresh(v);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        MinuumLogger.instance.debug("onStartInput");
        // Here the controller runs before the superclass, while onStartInputView runs the
        // superclass first.
        inputController.onStartInput(attribute, restarting);
        super.onStartInput(attribute, restarting);
    }

    @Override
    public void onFinishInput() {
        MinuumLogger.instance.debug("onFinishInput");
        inputController.onFinishInput();
        super.onFinishInput();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        MinuumLogger.instance.debug("onFinishInputView");
        inputController.onFinishInputView(finishingInput);
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onDestroy() {
        // The application is told first, so its listeners drop the service before the controller
        // is destroyed after super.onDestroy.
        application.notifyKeyboardDestroyed();
        MinuumLogger.instance.debug("onDestroy");
        super.onDestroy();
        inputController.onDestroy();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        inputController.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The || short-circuits: the controller sees the key only when the superclass returns
        // false. The other key handlers work the same way.
        return super.onKeyDown(keyCode, event) || inputController.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event) || inputController.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event) || inputController.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event) || inputController.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {

        boolean fullscreenDisabled = false;
        boolean extractUiDisabled = false;

        // With no editor info, both flags stay false and only screen and settings decide.
        EditorInfo info = inputController.getEditorInfo();

        if (info != null) {
            fullscreenDisabled = (info.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0;
            extractUiDisabled = (info.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0;

        }

        // On small screens fullscreen is forced whenever input is active, ignoring the editor's
        // no-fullscreen and no-extract flags.
        if (BuildFlags.smallScreenFlag && inputController.isInputActive()) {
            return true;
        }

        // Example: an active landscape editor 400dp wide, with auto-switch off and neither flag
        // set, goes fullscreen; the same editor 720dp wide does not.
        if (inputController.isInputActive()
                && isLandscape()
                && !AppSettings.isAutoSwitch2D()
                && !(ViewUtils.getWidthDp(getResources()) > 600f)
                && !fullscreenDisabled
                && !extractUiDisabled){

            return true;
        }

        return false;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void updateFullscreenMode() {
        // The inset manager is told the keyboard is shown only when the service is not in
        // fullscreen mode.
        super.updateFullscreenMode();

        if (inputController != null && inputController.getKeyboardView() != null) {
            inputController.getKeyboardView().getInsetManager().setKeyboardShown(!isFullscreenMode());
        }
    }

    public InputController getInputController() {
        return inputController;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Listeners are cleared before the superclass handles the new configuration.
        clearInsetListeners();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        // The superclass fills the insets first; the inset manager's values then replace them when
        // a keyboard view exists.
        super.onComputeInsets(outInsets);

        if (inputController != null && inputController.getKeyboardView() != null) {
            inputController.getKeyboardView().getInsetManager().copyInsetsTo(outInsets);
        }
    }

    private void clearInsetListeners() {
        // On API 17 and later, the listener list is a class nested in ViewTreeObserver and is
        // emptied through its clear method; earlier versions store a standard
        // CopyOnWriteArrayList. Every exception is reported under the tag "P_CL-LISTENER".
        if (created) {
            created = false;
            try {
                ViewTreeObserver observer = inputController.getKeyboardView().getViewTreeObserver();
                Field proxyListenersField = ViewTreeObserver.class.getDeclaredField("mOnComputeInternalInsetsListeners");

                proxyListenersField.setAccessible(true);

                Object onComputeInternalInsetsListeners;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    Class<?> clazz = null;
                    // Search if classes are nested in ViewTreeObserver
                    for (Class<?> cls : ViewTreeObserver.class.getDeclaredClasses()) {
                        // If several nested classes match, the last one found is used; if none
                        // match, clazz stays null and the NullPointerException handler reports it.
                        if (cls.getName().matches(".*CopyOnWriteArray.*")) {
                            clazz = cls;
                        }
                    }

                    onComputeInternalInsetsListeners = proxyListenersField.get(observer);

                    Method clear = clazz.getDeclaredMethod("clear");

                    clear.setAccessible(true);
                    clear.invoke(onComputeInternalInsetsListeners);
                } else {
                    onComputeInternalInsetsListeners = (CopyOnWriteArrayList<?>) proxyListenersField.get(observer);
                    ((CopyOnWriteArrayList<?>) onComputeInternalInsetsListeners).clear();
                }
                created = true;

            } catch (IllegalAccessException e) {
                CompositeTracker.getInstance().trackException(e, "P_CL-LISTENER");
            } catch (IllegalArgumentException e) {
                CompositeTracker.getInstance().trackException(e, "P_CL-LISTENER");
            } catch (NoSuchFieldException e) {
                CompositeTracker.getInstance().trackException(e, "P_CL-LISTENER");
            } catch (InvocationTargetException e) {
                CompositeTracker.getInstance().trackException(e, "P_CL-LISTENER");
            } catch (NoSuchMethodException e) {
                CompositeTracker.getInstance().trackException(e, "P_CL-LISTENER");
            } catch (NullPointerException e) {
                CompositeTracker.getInstance().trackException(e, "P_CL-LISTENER");
            } catch (Exception e) {
                CompositeTracker.getInstance().trackException(e, "P_CL-LISTENER");
            }
        }
    }
}
