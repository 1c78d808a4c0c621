/*
 * Builds alert and progress dialogs for API 11 and later. ViewUtils picks this class over
 * LegacyDialogs when the SDK level is above 10, and the lint annotations only silence API-level
 * warnings.
 */
package com.zenvibex.minuum.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

@TargetApi(11)
class HoneycombDialogs {
    
    static AlertDialog.Builder createAlertBuilder(Context context) {
        @SuppressLint("NewApi")
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return builder;
    }
    
    static ProgressDialog createProgressDialog(Context context) {
        @SuppressLint("NewApi")
        final ProgressDialog dialog = new ProgressDialog(context);
        return dialog;
    }
}
