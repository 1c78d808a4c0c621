/*
 * Shows a color wheel for picking the chameleon background color while the keyboard stays open so
 * the result can be previewed. onCreate wires the wheel and a tap-to-show-keyboard panel to
 * listener objects that call back into this activity. onResume loads the stored color into the
 * wheel, writes it back through saveColorSelection, and registers with the application for
 * keyboard lifecycle callbacks. onPause unregisters and hides the keyboard again if it is active.
 * On tablets the keyboard panel is hidden while the keyboard window is up and shown again on
 * release; on other devices a release closes the activity.
 */
package com.zenvibex.minuum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.LifecycleListener;
import com.zenvibex.minuumfree.R;

@SuppressLint("ResourceAsColor")
public class ChameleonActivity extends Activity implements LifecycleListener {

	private ColorPicker colorPicker;
	RelativeLayout keyboardLayout;
	MinuumApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setTheme only takes effect if it is called before super.onCreate and setContentView,
		// which is why this check comes first.
		if (BuildFlags.isWear)
		{
			setTheme(android.R.style.Theme_DeviceDefault_Light);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chameleon_color_picker);

		application = (MinuumApplication) getApplication();

		colorPicker = (ColorPicker) findViewById(R.id.colorpicker_wheel);
		keyboardLayout = (RelativeLayout) findViewById(R.id.colorpicker_show_keyboard);

		// The wheel's center starts at the setting's default value, while onResume later sets the
		// current stored color on the wheel itself.
		colorPicker.setNewCenterColor(IntSetting.CHAMELEON_BACKGROUND_COLOR.getDefaultValue());
		colorPicker.setSaturateFactor(0.6F);
		colorPicker.setValueFactor(0.9F);

		if (!BuildFlags.isWear)
		{
			getActionBar().setHomeButtonEnabled(true);
		}
		colorPicker.setOnColorChangedListener(new ChameleonColorListener(this));

		keyboardLayout.setOnClickListener(new ToggleKeyboardClickListener(this));
	}

	@Override
	public void onResume()
	{
		super.onResume(); 

		// Always show the keyboard
		updateKeyboardVisibility(false);
		
		// The show-keyboard panel starts hidden and only reappears through onRelease on tablets.
		keyboardLayout.setVisibility(View.GONE);
	
		colorPicker.setColor(AppSettings.getChameleonBackgroundColor());

		// Writing back the value that was just loaded keeps the setting in step with the wheel,
		// and it also reopens the keyboard through updateKeyboardVisibility(true).
		saveColorSelection();
		
		application.addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		application.removeListener(this);
		
		restoreKeyboardState();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();

		CompositeTracker.getInstance().startSession(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		CompositeTracker.getInstance().stopSession(this);
	}
	
	/**
	 * toggleSoftInput flips the keyboard state, so it is called only when the input controller
	 * reports no active input; toggling while input is active would close the keyboard. On
	 * tablets, calls made in picker mode return at once, so only onResume's non-picker call opens
	 * it. Nothing happens while the application has no keyboard service.
	 */
	void updateKeyboardVisibility(boolean inPickerMode) {

		if ( inPickerMode &&  BuildFlags.isTablet )
		{
			return;
		}

		MinuumKeyboardService keyboardService = application.getKeyboardService();
		if (keyboardService != null) {
			if (!keyboardService.getInputController().isInputActive()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 0);
			}
		}

	}
	
	/**
	 * This is the inverse of updateKeyboardVisibility: it toggles only when input is active, which
	 * closes the keyboard that this screen opened.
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
	
	/** Save newly selected color and make sure the keyboard is shown */
	void saveColorSelection() {
		AppSettings.setChameleonBackgroundColor(colorPicker.getColor());
		updateKeyboardVisibility(true);
	}
	

	/** Stubs for LifecycleListener */
	@Override
	public void onModelChanged(InputController controller) { }
	@Override
	public void onKeyboardDestroyed() { }

	@Override
	public void onWindowShown() {
		if ( BuildFlags.isTablet )
		{
			keyboardLayout.setVisibility(View.GONE);
		}
	}

	@Override 
	public void onRelease() {

		if ( BuildFlags.isTablet )
		{
			keyboardLayout.setVisibility(View.VISIBLE);
		} else {
			// On phones, closing the keyboard ends the color-picking session.
			finish();
		}

	}
}
