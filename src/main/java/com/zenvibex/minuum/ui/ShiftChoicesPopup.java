/*
 * Popup of shift-menu buttons placed just above the keyboard's shift key and driven by position
 * calls rather than its own touches. create builds the handler list, binds it to the inflated
 * buttons, highlights the first button and shows the window. After that, selectAt moves the
 * highlight to the button under a horizontal position, and releaseAt posts a click on the
 * highlighted button. The popup is also a CoordinateMapper offset by its content view's location,
 * and buttonAt chains that mapping with each button's own mapper.
 */
package com.zenvibex.minuum.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.KeyboardMode;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ViewConstructor", "NewApi"})
public class ShiftChoicesPopup extends PopupWindow implements CoordinateMapper {

    private List buttons;
    ImageButton selectedButton;
    private int offsetX;
    private int offsetY;
    // Handler() binds to the constructing thread's Looper, so posted clicks run on that thread.
    private Handler handler;
    // Static, so it holds the shift-mode button of the most recently created popup; releaseAt
    // compares against it.
    private static ImageButton shiftModeButton;

    private final MinuumKeyboardService service;

    private ThemeCatalog keyboardTheme;
    private final InputController host;
    // While this is true, repositionButtons leaves every origin unchanged; create and releaseAt
    // set it back to false.
    private boolean suppressed;

    private ShiftChoicesPopup(Context context, ThemeCatalog keyboardTheme,
            MinuumKeyboardService service, InputController host) {
        super(context);
        
        this.buttons = new ArrayList();
        this.suppressed = false;
        this.service = service;
        this.host = host;
        this.keyboardTheme = keyboardTheme;
        this.handler = new Handler();
    }

    private void repositionButtons() {
        if (suppressed) {
            return;
        }

        // Origins are refreshed before each hit test, so the conversions use the views' current
        // screen positions.
        this.updateOrigin();
        
        // Keep the host's origin up to date as well.
        host.getPrimaryKeyboardView().updateOrigin();

        for (ButtonEntry entry : (List<ButtonEntry>)buttons) {
            entry.mapper.updateOrigin();
        }
    }
    
    private ImageButton buttonAt(int x, int y) {
        // x is taken as popup-local, moved into the outer space by the popup's offset, then moved
        // into each button's local space.
        final int keyboardX = toScreenX(x);
        
        ImageButton button = null;
        
        for (ButtonEntry entry : (List<ButtonEntry>)buttons) {
            int popupX = entry.mapper.toLocalX(keyboardX);
            // The first button that covers the position, with a slack of 10 passed to ViewUtils,
            // wins. y plays no part, so only the horizontal position selects a button.
            if (ViewUtils.isWithinWidth(entry.button, popupX, 10)) {
                button = entry.button;
                break;
            }
        }
        
        return button;
    }
    
    private void setButtonHighlighted(ImageButton button, boolean highlighted) {
        button.setSelected(highlighted);
        // A null background clears the selection drawable; SRC_IN tints the icon's opaque pixels
        // with the chosen color.
        ViewUtils.setBackgroundCompat(button, highlighted ? keyboardTheme.getSelectedButtonBackground() : null);
        button.setColorFilter(
                highlighted ? keyboardTheme.getTheme().getSelectedIconColor() :
                              keyboardTheme.getTheme().getIconColor(),
              PorterDuff.Mode.SRC_IN
        );
        
        button.invalidate();
    }
    
    public void selectAt(int x, int y) {
        repositionButtons();

        final ImageButton button = buttonAt(x, y);
        // Vibration and highlight changes happen only when the target changes. Moving off every
        // button also counts as a change and leaves selectedButton null.
        if (button != selectedButton) {
            host.vibrate(1f);
            
            if (selectedButton != null) {
                setButtonHighlighted(selectedButton, false);
            }
            
            selectedButton = button;
            
            if (selectedButton != null) {
                setButtonHighlighted(selectedButton, true);
            }
        }
    }
    
    public boolean releaseAt(int x, int y) {
        suppressed = false;
        
        if (selectedButton != null) {
            // The click is posted instead of performed now, so it runs after the current call
            // returns.
            handler.post(new PopupClickRunnable(this));
            // Returns true only when the released-on button is the shift-mode button; x and y are
            // not used.
            return selectedButton == shiftModeButton;
        }

        return false;
    }

    public static ShiftChoicesPopup create(Context context,
            ThemeCatalog keyboardTheme, MinuumKeyboardService service,
            InputController host, ShiftState shiftState) {

        ShiftChoicesPopup popup = new ShiftChoicesPopup(context, keyboardTheme, service, host);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(host.getKeyboardView()
                .getContext());
        LinearLayout contentView = (LinearLayout) inflater.inflate(
                R.layout.ime_shift_choices, null);

        ViewUtils.setBackgroundCompat(contentView, keyboardTheme.getPopupBackground());
        
        // Handler order sets button order: shift mode; a layer switch when the spacebar setting is
        // off; settings; voice input when available; then back in the alternate build or the input
        // method picker otherwise. That gives three to five items.
        final List<ShiftMenuItem> buttonHandlers = new ArrayList<ShiftMenuItem>();
        
        buttonHandlers.add(new ShiftModeItem(service, shiftState));
        if (!AppSettings.isSpacebarEnabled()) {
          addAlternateLayerItem(service, buttonHandlers);
        }
        buttonHandlers.add(new SettingsItem(service));
        if (host.isVoiceAvailable()) {
            buttonHandlers.add(new VoiceInputItem(service));
        }

        if (BuildFlags.IS_ALTERNATE_BUILD) {
          buttonHandlers.add(new BackItem(service));
        } else {
          buttonHandlers.add(new InputPickerItem(service));
        }

        popup.buttons.clear();
        popup.suppressed = false;
        
        final int buttonCount = contentView.getChildCount();
        final int enabledButtonCount = buttonHandlers.size();
        
        // Every child of the layout must be an ImageButton. Children beyond the handler count are
        // hidden with GONE, and handlers beyond the child count get no button.
        for (int i = 0; i < buttonCount; i++) {
            ImageButton button = (ImageButton) contentView.getChildAt(i);
            keyboardTheme.getButtonStyle().applyTo(button);
            button.setColorFilter(keyboardTheme.getTheme().getIconColor(), PorterDuff.Mode.SRC_IN);

            if (i < enabledButtonCount) {
                final ShiftMenuItem handler = buttonHandlers.get(i);
                handler.setIcon(button);
                button.setOnClickListener(handler);
                popup.buttons.add(new ButtonEntry(service, button));
                
                button.setVisibility(View.VISIBLE);
                
                if (handler instanceof ShiftModeItem) {
                    shiftModeButton = button;
                }
            } else {
              button.setVisibility(View.GONE);
            }
        }
        
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setVisibility(View.VISIBLE);
        contentView.forceLayout();

        popup.setContentView(contentView);
        popup.setClippingEnabled(false);
        // With touch disabled, the window ignores touch events, so the selection changes only
        // through selectAt and releaseAt.
        popup.setTouchable(false);
        popup.setBackgroundDrawable(null);

        MinuumKeyboardView keyboard = host.getKeyboardView();
        ImageButton shiftButton = host.getKeyboardView().getShiftButton();
        int[] parentLocation = new int[2];
        shiftButton.getLocationOnScreen(parentLocation);

        // Only the first entry, the shift-mode button, starts selected and highlighted; every
        // other entry is explicitly unhighlighted.
        boolean selected = true;
        for (ButtonEntry entry : (List<ButtonEntry>)popup.buttons) {
            if (selected) {
                popup.selectedButton = entry.button;
            }
            
            popup.setButtonHighlighted(entry.button, selected);
            selected = false;
        }
        
        // Measuring with unspecified specs gives the content's natural size, which then sets the
        // window's size.
        popup.getContentView().measure(0, 0);
        final int popupHeight = popup.getContentView().getMeasuredHeight();
        popup.setWidth(popup.getContentView().getMeasuredWidth());
        popup.setHeight(popupHeight);
        final int parentX = parentLocation[0];
        // Places the popup 8 px above the shift button: a shift button top at 1500 and a popup
        // height of 120 give y = 1500 - 120 - 8 = 1372.
        final int parentY = parentLocation[1] - popupHeight - 8;
        
        // The keyboard origin is refreshed first so the screen-to-local conversion is current
        // before host converts the result back for showAtLocation.
        keyboard.updateOrigin();
        popup.showAtLocation(keyboard, 0, host.toScreenX(keyboard.toLocalX(parentX)), host.toScreenY(keyboard.toLocalY(parentY)));
        
        return popup;
    }

    private static void addAlternateLayerItem(MinuumKeyboardService service, List<ShiftMenuItem> buttons) {
        // Adds a switch to the first mode, in declaration order, that differs from the current
        // mode; at most one item is added.
        for (KeyboardMode layer : KeyboardMode.values()) {
            if (layer != service.getInputController().getKeyboardMode()) {
                buttons.add(new LayerSwitchItem(service, layer));
                break;
            }
        }
    }

    @Override
    public final void updateOrigin() {
        int[] location = new int[2];
        host.getViewLocation(this.getContentView(), location);

        this.offsetX = location[0];
        this.offsetY = location[1];
    }
    
    @Override
    public final int toLocalX(int keyboardXPixel) {
        // Example: with offsetX at 200, toLocalX(230) = 30 and toScreenX(30) = 230.
        return keyboardXPixel - offsetX;
    }
    
    @Override
    public final int toScreenX(int popupXPixel) {
        return offsetX + popupXPixel; 
    }
    
    @Override
    public final int toScreenY(int popupYPixel) {
        return offsetY + popupYPixel; 
    }
}
