package com.zenvibex.minuum;

import android.content.Context;

// Reported when the previous run died while the disambiguator was booting
class AppStateException extends Exception {

    AppStateException(Context context) {
        super("Disambiguator crashed during boot in " + context.getPackageName() + "; caches cleared");
    }
}
