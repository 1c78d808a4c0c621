/*
 * Shows one checkbox per TutorialKey; the boxes toggle tutorial key states on the running
 * keyboard. The boxes stay disabled until a keyboard service exists. bindKeyboard then enables
 * them and attaches a ToggleListener per key, bound to the keyboard's tutorial controller. The
 * activity is a registered lifecycle listener only between onResume and onPause. In that window it
 * rebinds when the model changes and disables every box when the keyboard is destroyed.
 */
package com.zenvibex.minuum.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.LifecycleListener;
import com.zenvibex.minuumfree.R;

import java.util.HashMap;
import java.util.Map;

public class TestingActivity extends Activity implements LifecycleListener{

	private MinuumApplication app;
    /**
     * Raw map from TutorialKey to its CheckBox; values are cast back to CheckBox wherever they are
     * read.
     */
    Map checkBoxes;
    
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(R.layout.activity_tutorial_test);
		app = (MinuumApplication) getApplication();
		
        checkBoxes = new HashMap();
        checkBoxes.put(TutorialKey.KEYBOARD_ALL, (CheckBox) findViewById(R.id.enable_keyboard));
        checkBoxes.put(TutorialKey.BUTTON_DELETE, (CheckBox) findViewById(R.id.enable_delete));
        checkBoxes.put(TutorialKey.BUTTON_SHIFT, (CheckBox) findViewById(R.id.enable_shift));
        checkBoxes.put(TutorialKey.BUTTON_NUM_MODE, (CheckBox) findViewById(R.id.enable_num_mode));
        checkBoxes.put(TutorialKey.BUTTON_COMMA, (CheckBox) findViewById(R.id.enable_comma));
        checkBoxes.put(TutorialKey.BUTTON_SPACEBAR, (CheckBox) findViewById(R.id.enable_space));
        checkBoxes.put(TutorialKey.BUTTON_PERIOD, (CheckBox) findViewById(R.id.enable_period));
        checkBoxes.put(TutorialKey.BUTTON_ENTER, (CheckBox) findViewById(R.id.enable_enter));

        checkBoxes.put(TutorialKey.FEEDBACK, (CheckBox) findViewById(R.id.enable_feedback));
        checkBoxes.put(TutorialKey.FEEDBACK_SPACE, (CheckBox) findViewById(R.id.enable_feedback_space));
        checkBoxes.put(TutorialKey.FEEDBACK_DELETE, (CheckBox) findViewById(R.id.enable_feedback_delete));
        checkBoxes.put(TutorialKey.FEEDBACK_ENTER, (CheckBox) findViewById(R.id.enable_feedback_enter));
        checkBoxes.put(TutorialKey.FEEDBACK_VOICE, (CheckBox) findViewById(R.id.enable_feedback_voice));

        // Disabled at creation because no controller is bound yet; onResume enables them if a
        // service is already running.
        for(Object o : checkBoxes.values()){
            CheckBox checkBox = (CheckBox) o;
            checkBox.setEnabled(false);
        }
	}

	@Override
	public void onKeyboardDestroyed() {
		for(Object o : checkBoxes.values()){
			CheckBox checkBox = (CheckBox) o;
			checkBox.setEnabled(false);
		}
	}

	@Override
	public void onWindowShown() {
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onModelChanged(InputController model) {
		// A new input model can carry a different tutorial controller, so the listeners are
		// rebound to the current one.
		MinuumKeyboardService s = app.getKeyboardService();
		
		if(s != null){
			bindKeyboard(s);
		}
	}
	
    private void bindKeyboard(MinuumKeyboardService s) {
        // This only enables and wires the boxes; their checked state is not read from the
        // controller.
        for (Object o : checkBoxes.values()) {
            CheckBox checkBox = (CheckBox) o;
            checkBox.setEnabled(true);
        }

        KeyEnabledController controller = s.getInputController().getTutorial();
		for (Object o : checkBoxes.entrySet() ){
			Map.Entry entry=(Map.Entry) o;
			CheckBox checkBox = (CheckBox) entry.getValue();
			// setOnCheckedChangeListener replaces any earlier listener, so repeated binds do not
			// stack listeners.
			checkBox.setOnCheckedChangeListener(new ToggleListener(this, controller, entry));
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Registering before the service lookup means that later keyboard changes also reach
		// onModelChanged while the activity is resumed.
		app.addListener(this);
		
		MinuumKeyboardService s = app.getKeyboardService();
		
		if(s != null){
			bindKeyboard(s);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		app.removeListener(this);
	}
}
