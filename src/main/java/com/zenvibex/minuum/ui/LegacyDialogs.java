package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Picked by ViewUtils below API 11; builds the same dialogs as HoneycombDialogs, with deprecation
 * warnings suppressed instead.
 */
class LegacyDialogs {
    
    static AlertDialog.Builder createAlertBuilder(Context context) {
        @SuppressWarnings("deprecation")
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return builder;
    }
    
    static ProgressDialog createProgressDialog(Context context) {
        @SuppressWarnings("deprecation")
        final ProgressDialog dialog = new ProgressDialog(context);
        return dialog;
    }
}
