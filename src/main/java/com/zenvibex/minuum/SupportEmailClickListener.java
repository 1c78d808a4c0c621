/*
 * Opens an email draft to support, prefilled with a questionnaire and device details. It logs the
 * request, then appends the package name, version name and version code, the device brand,
 * manufacturer, device, model and hardware, the CPU ABI, and the Android release and SDK. Finally
 * it hands an ACTION_SENDTO mailto intent to a chooser and marks the click as handled.
 */
package com.zenvibex.minuum;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;

import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;

class SupportEmailClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;

    SupportEmailClickListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        UsageTracker.getInstance().recordEvent(EventType.GET_SUPPORT);

        StringBuilder message = new StringBuilder();
        message.append("What version of Minuum are you using?\n\n");
        // If the package cannot be looked up, the version block is left out and the error is
        // logged; the rest of the report is still built.
        try {
            PackageManager pm = fragment.application.getPackageManager();
            PackageInfo info = pm.getPackageInfo(fragment.application.getPackageName(), 0);
            message.append(String.format("%s\nVersion %s (%d)\n\n", info.packageName, info.versionName,
                    info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            MinuumLogger.instance.errorWithThrowable("Couldn't get package info for VersionNameView", e);
        }

        message.append("What device are you using?\n\n")
                .append(String.format("Device: %s/%s/%s/%s/%s\n", Build.BRAND, Build.MANUFACTURER, Build.DEVICE, Build.MODEL, Build.HARDWARE))
                .append(String.format("Supported ABIs: %s\n\n", Build.CPU_ABI))
                .append("What version of Android are you running?\n\n")
                .append(String.format("%s %s (%s) \n\n", Build.HOST, Build.VERSION.RELEASE, Build.VERSION.SDK))
                .append("Please describe the issue you're having. If possible provide steps to reproduce the issue.\n\n\n")
                .append("Does the issue occur in all apps?\n\n\n");

        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email addresses.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@keyboard.example", null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Minuum bug report");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
        // The chooser shows its title and lets the user pick a mail app each time.
        fragment.startActivity(Intent.createChooser(sendIntent, "Send Minuum support email..."));

        return true;
    }
}
