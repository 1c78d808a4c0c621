/*
 * Shift-menu entry that carries one ShiftState. It shows that state's icon and, on a tap, records
 * a trace event, updates the analytics, and passes the state to the overlay handler.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.TraceRecorder;
import com.zenvibex.prediction.CapsState;

class ShiftModeItem extends ShiftMenuItem {
    private ShiftState shiftMode;

    ShiftModeItem(MinuumKeyboardService service, ShiftState state) {
        super(service);
        this.shiftMode = state;
    }

    @Override
    void setIcon(ImageButton button) {
        button.setImageResource(shiftMode.getIconRes());
    }

    @Override
    public void onClick(View v) {
        TraceRecorder.eventRecorder.record("shift-mode-set", shiftMode);
        // The caps state is read before setShiftState below applies the new one, so the flag
        // records whether capitals were active before this tap.
        CompositeTracker.getInstance().setFlag("shiftmode", service.getInputController().getCapsState() != CapsState.NONE);
        UsageTracker.getInstance().recordEvent(EventType.SHIFT_BUTTON);
        service.getInputController().getOverlayHandler().setShiftState
(shiftMode);
    }
}
