/*
 * Maps each launchable screen to a string name, the activity class it opens and an optional usage
 * event; launch records that event first, then starts the activity from whatever Context it is
 * given.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.tutorial.TestingActivity;
import com.zenvibex.minuum.tutorial.TutorialActivity;

public enum ActivityLauncher {
    TUTORIAL("minuum_tutorial", TutorialActivity.class, EventType.LAUNCH_TUTORIAL),
    CHEAT_SHEET("minuum_cheat_sheet", CheatSheetActivity.class, EventType.LAUNCH_CHEATSHEET),
    DISABLE_TESTER("disable_tester", TestingActivity.class, null),
    POPUP_TUTORIAL("popup_tutorial", TutorialActivity.class, null),
    COLOR_PICKER("color_picker", ColorPickerActivity.class, null),
    CHAMELEON_COLOR_PICKER("chameleon_color_picker", ChameleonActivity.class, null);

    final String name;
    final Class activityClass;
    final EventType event;

    ActivityLauncher(String name, Class activityClass, EventType event) {
        this.name = name;
        this.activityClass = activityClass;
        this.event = event;
    }

    /**
     * Falls back to the constant's own name when no name string was given; every constant here
     * supplies one.
     */
    public String getName() {
        return name == null ? toString() : name;
    }

    public void launch(Context context) {
        if (event != null) UsageTracker.getInstance().recordEvent(event);
        Intent intent = new Intent(context, activityClass);
        // Starting an activity from a non-Activity Context, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK, while an Activity context keeps the new screen in its own task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
