package com.zenvibex.minuum;

import android.content.Context;

// Reported when our IME cannot be found among the system's InputMethodInfo
class AppSettingsException extends Exception {

    AppSettingsException(Context context) {
        super("IME of package " + context.getPackageName() + " not found among available InputMethodInfo");
    }
}
