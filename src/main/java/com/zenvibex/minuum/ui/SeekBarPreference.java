/*
 * Dialog preference that picks an integer between the minValue and maxValue attributes with a seek
 * bar. It shows the value with a units suffix and offers a negative button that resets to the
 * default. The seek bar works in offsets from the minimum, so progress 0 means minValue. Every
 * progress change stores the value immediately, and it is stored again when the dialog closes.
 * showDialog builds its own alert dialog with this object as the button and dismiss listener, and
 * onDismiss reports through onDialogClosed.
 */
package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuumfree.R;

/**
 * A DialogPreference that picks an integer value with a seek bar
 */

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView valueText;
    private EditText editText;
    private Dialog dialog;

    private final int minValue;
    private final int maxValue;
    private final int defaultValue;
    private final String units;

    private int currentValue;

    private AlertDialog.Builder dialogBuilder;
    private int dialogResult;
    protected boolean force1D = false;
    protected boolean force2D = false;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes fall back to 0, 100 and 50. The default is read from the android
        // namespace, the other attributes from the app's namespace.
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.zenvibex.minuumfree", "minValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.zenvibex.minuumfree", "maxValue", 100);
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);

        String u = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.zenvibex.minuumfree", "units");
        // Missing units become an empty suffix, so the reset button reads, for example, Reset to
        // 50.
        units = u == null ? "" : u;

        // Show default value button
        setNegativeButtonText("Reset to " + defaultValue + units);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button acts as a reset: it moves the value and both widgets to the default
        // instead of running the base class handling.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            currentValue = defaultValue;
            if (seekBar != null) {
                // Progress is an offset: with min 10 and default 50, the bar is set to 40.
                seekBar.setProgress(currentValue - minValue);
            }
            if (valueText != null) {
                valueText.setText(new StringBuilder().append(Integer.toString(currentValue)).append(units).toString());
            }
        } else {
            super.onClick(dialog, which);
        }
    }

    @Override
    protected View onCreateDialogView() {
        try {
            // Reading the stored int can throw, for example when the key holds another type; any
            // exception falls back to the default.
            currentValue = getPersistedInt(defaultValue);
        } catch (Exception ex) {
            // Fall back to the default value
            currentValue = defaultValue;
        }

        // A smaller dialog layout is used when the small-device build flag is set.
        View root = LayoutInflater.from(getContext()).inflate(
				BuildFlags.smallDevice ? R.layout.preference_seekbar_dialog_small_device : R.layout.preference_seekbar_dialog, null);
        TextView minValueText = (TextView)root.findViewById(R.id.seekbar_dialog_min_value);
        TextView maxValueText = (TextView)root.findViewById(R.id.seekbar_dialog_max_value);

        minValueText.setText(Integer.toString(minValue));
        maxValueText.setText(Integer.toString(maxValue));

        editText = (EditText)root.findViewById(R.id.seekbar_dialog_edit_text);

        seekBar = (SeekBar) root.findViewById(R.id.seekbar_dialog_seek_bar);
        // The bar's range is 0 to max minus min: for min 10 and max 200, that is 0 to 190.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        valueText = (TextView)root.findViewById(R.id.seekbar_dialog_current_value);
        valueText.setText(new StringBuilder().append(Integer.toString(currentValue)).append(units).toString());

        // If both flags are set, force2D takes precedence.
        if (force2D) {
            ((TextView) root.findViewById(R.id.seekbar_dialog_edit_text)).setPrivateImeOptions("com.zenvibex.minuum." + "force2D");
        } else if (force1D) {
            ((TextView) root.findViewById(R.id.seekbar_dialog_edit_text)).setPrivateImeOptions("com.zenvibex.minuum." + "force1D");
        }

        return root;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // The value is stored whether or not the result is positive.
        persistValue();
    }

    private void persistValue() {
        // When the preference does not persist, storage is skipped but listeners are still
        // notified.
        if (shouldPersist()) {
            try {
                persistInt(currentValue);
            } catch (java.lang.Exception e) {

                // Fall back to writing the preference directly
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                // Removing the key first lets the int replace a value stored under another type;
                // commit writes synchronously.
                editor.remove(getKey());
                editor.putInt(getKey(), currentValue);
                editor.commit();
            }
        }

        // Notify about changes
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        // The summary text is used as a format string with the stored value: a summary of %d px
        // and a stored 40 give 40 px.
        String summary = super.getSummary().toString();
        int persistedValue = 0;

        try {
            persistedValue = getPersistedInt(defaultValue);
        } catch (Exception ex) {
            // Fall back to the default value
            persistedValue = defaultValue;
        }
        return String.format(summary, persistedValue);
    }

    @Override
    protected void showDialog(Bundle state) {
        // dialogResult is reset to negative on every show, and onDismiss compares it with the
        // positive button.
        dialogResult = DialogInterface.BUTTON_NEGATIVE;
        dialogBuilder = ViewUtils.createAlertBuilder(getContext());

        dialogBuilder.setIcon(getDialogIcon());
        dialogBuilder.setPositiveButton(getPositiveButtonText(), this);
        dialogBuilder.setNegativeButton(getNegativeButtonText(), this);

		if (!BuildFlags.smallDevice) {
			dialogBuilder.setTitle(getDialogTitle());
		}

        // Dialog view may be null if there's nothing to be added to dialog
        View dialogView = onCreateDialogView();

        if (dialogView != null) {
            onBindDialogView(dialogView);
            dialogBuilder.setView(dialogView);
        } else {
            dialogBuilder.setMessage(getDialogMessage());
        }

        // Lets subclasses adjust the builder before the dialog is created.
        onPrepareDialogBuilder(dialogBuilder);

        dialog = dialogBuilder.create();

        // A saved state, when given, is restored into the new dialog before it is shown.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }

        dialog.setOnDismissListener(this);
        // editText was assigned by the onCreateDialogView call above, so the focus listener
        // attaches to this dialog's own field.
        editText.setOnFocusChangeListener(new PreferenceFocusListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clearing the reference means onActivityDestroy will not try to dismiss a dialog that is
        // already gone.
        this.dialog = null;
        onDialogClosed(dialogResult == DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    public void onActivityDestroy() {
        // Dismissing here goes through onDismiss, which stores the current value.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            super.onActivityDestroy();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With min 10, progress 40 gives 50. The value is stored on every change, including
        // changes made in code, because fromUser is not checked.
        currentValue = progress + minValue;
        valueText.setText(new StringBuilder().append(Integer.toString(currentValue)).append(units).toString());
        persistValue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
