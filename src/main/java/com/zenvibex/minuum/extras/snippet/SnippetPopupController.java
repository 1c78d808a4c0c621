/*
 * Shows and hides the expanded snippet popup over the keyboard. show builds a fresh
 * SnippetExpandedView in a PopupWindow and sizes it from the keyboard view. It then either places
 * the popup at its final top or slides it up into place. close either dismisses the popup at once
 * or slides it back down first. The expanded flag, popupHeight and the current popup and view are
 * shared state, and dismiss clears the popup and view so the guarded methods do nothing until the
 * next show.
 */
package com.zenvibex.minuum.extras.snippet;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

@SuppressLint("InflateParams")
public class SnippetPopupController {

    private PopupWindow popupWindow;
    private LayoutInflater inflater;

    private ThemeCatalog theme;
    private InputController keyboard;

    private boolean expanded;
    private static int animationDurationMs = 300;

    private SnippetExpandedView expandedView;
    /**
     * Kept from show so slideClose can start its slide from the same top position.
     */
    private int popupHeight = 0;

    public SnippetPopupController(Context context, InputController ic, ThemeCatalog theme){
        keyboard = ic;
        this.theme = theme;
        expanded = false;

        inflater = LayoutInflater.from(context);

        refresh();
    }

    public void show(SnippetRepository repository){
        if(repository == null){
            return;
        }
        // A popup that is already open is dismissed without animation before a new one is built.
        if(expanded){
            close(false);
        }

        expandedView = (SnippetExpandedView) inflater.inflate(R.layout.bonus_snippet_expanded, null);

        expandedView.setup(theme, keyboard, this, repository);

        popupWindow = new PopupWindow(expandedView);
        popupWindow.setClippingEnabled(false);
        expandedView.notifyAdapterChanged();

        expanded = true;

        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.MORE_SNIPPET);

        MinuumKeyboardView keyboardView = keyboard.getKeyboardView();
        // The popup's bottom y is the default keyboard y, unless the inset manager reports a
        // non-default height; then its y offset is used.
        int inputViewY = DeviceUtils.getKeyboardHeightDefault(keyboardView);
        if (!keyboard.getKeyboardView().getInsetManager().isDefaultHeight())
        {
            inputViewY = keyboard.getKeyboardView().getInsetManager().getYOffset();
        }
        expandedView.resizeTopBar();
        expandedView.setTab(0);

        if(keyboard.isTwoDimensional()){
            popupHeight = keyboardView.getKeyboardHeight(true);
        } else {
            popupHeight = Math.max(keyboardView.computeKeyboardHeight(true, true, false), keyboardView.getKeyboardHeight(false));
        }

        popupWindow.setHeight(popupHeight);

        popupWindow.setWidth(keyboardView.getVisibleWidth());

        // When animating, the popup appears with its top at inputViewY and slides up by
        // popupHeight, e.g. from 1200 to 600 for a 600 px popup. Otherwise it is placed at
        // inputViewY - popupHeight directly.
        if(AppSettings.isEnableAnimation() && !AppSettings.isFloating()) {
            popupWindow.showAtLocation(keyboardView, Gravity.NO_GRAVITY, keyboardView.getVisibleLeft(), inputViewY);
            slideOpen(inputViewY);
        } else {
            int topY = inputViewY - popupHeight;
            popupWindow.showAtLocation(keyboardView, Gravity.NO_GRAVITY, keyboardView.getVisibleLeft(), topY);
            attachToKeyboard();
        }
    }

    private void slideOpen(int startY){
        if(popupWindow != null){

            MinuumKeyboardView keyboardView = keyboard.getKeyboardView();

            // The top bar starts hidden, and SlideUpListener shows it once the popup's top reaches
            // topThreshold, one keyboard height above startY.
            expandedView.hideTopBar();

            int endY = startY - popupHeight;

            int topThreshold = startY - keyboardView.getKeyboardHeight(keyboard.isTwoDimensional());

            // The listener holds the popup and view captured here, so it keeps the ones this slide
            // started with even if show or dismiss later change the fields.
            PopupWindow popupWindowCopy1 = popupWindow;
            SnippetExpandedView expandedViewCopy1 = expandedView;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, endY);
            valueAnimator.addUpdateListener(new SlideUpListener(this, topThreshold, expandedViewCopy1, popupWindowCopy1, keyboardView));
            valueAnimator.addListener(new SlideOpenEndListener(this));
            valueAnimator.setDuration(animationDurationMs);
            valueAnimator.start();
        }
    }

    public void attachToKeyboard(){
        if(popupWindow != null) {
            keyboard.getKeyboardView().setSnippetExpandedPopup(popupWindow);
            refreshKeyboardLayout();
        }
    }

    public void close(boolean isDelete){
        if(popupWindow != null){
            // The adapter is reset and expanded is cleared before any slide, so a show during the
            // slide builds a new popup without closing again.
            keyboard.getKeyboardView().getExtraAdapter().reset();
            expanded = false;
            // Only a close with isDelete slides down, and only when animation is on and the
            // keyboard isn't floating; every other close dismisses at once.
            if(isDelete && AppSettings.isEnableAnimation() && !AppSettings.isFloating()){
                slideClose();
            } else {
                dismiss(isDelete);
            }
        }
    }

    public void slideClose(){
        if(popupWindow != null){

            MinuumKeyboardView keyboardView = keyboard.getKeyboardView();

            int inputViewY = DeviceUtils.getKeyboardHeightDefault(keyboardView);
            if (!keyboard.getKeyboardView().getInsetManager().isDefaultHeight())
            {
                inputViewY = keyboard.getKeyboardView().getInsetManager().getYOffset();
            }

            int xOffset = keyboard.getKeyboardView().getInsetManager().getXOffset();
            // Example: inputViewY 1200 and popupHeight 600 slide the top from 600 down to 1200,
            // hiding the top bar once y passes 1200 minus the keyboard height.
            int startY = inputViewY - popupHeight;
            int topThreshold = inputViewY - keyboardView.getKeyboardHeight(keyboard.isTwoDimensional());

            PopupWindow popupWindowCopy = popupWindow;
            SnippetExpandedView expandedViewCopy = expandedView;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, inputViewY);

            valueAnimator.addUpdateListener(new SlideDownListener(this, topThreshold, expandedViewCopy, popupWindowCopy, keyboardView, xOffset));
            valueAnimator.addListener(new SlideCloseEndListener(this));
            valueAnimator.setDuration(animationDurationMs);
            valueAnimator.start();
        }
    }

    public void dismiss(boolean isDelete){
        if(popupWindow != null){
            popupWindow.dismiss();
            keyboard.getKeyboardView().setSnippetExpandedPopup(null);
            if(isDelete){
                refreshKeyboardLayout();
            }
            expandedView = null;
            popupWindow = null;
        }
    }

    public void refresh(){
        // Only a showing popup has a view to re-theme, so this does nothing before show or after
        // dismiss.
        if(popupWindow != null) {
            expandedView.refreshTheme();
        }
    }

    private void refreshKeyboardLayout(){
        // Setting the view's current layout params again makes the keyboard view request a new
        // layout.
        keyboard.getKeyboardView().setLayoutParams(keyboard.getKeyboardView().getLayoutParams());
    }
}
