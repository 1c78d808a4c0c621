/*
 * Stand-in for Google's "voiceime" helper com.google.android.voiceime.VoiceRecognitionTrigger
 * (referenced by the recovered code under its obfuscated name com.google.android.voiceime.p).
 * It asks the PackageManager for an activity that handles RecognizerIntent.ACTION_RECOGNIZE_SPEECH
 * and starts it; only the members the keyboard calls are here.
 */
package com.google.android.voiceime;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;

import java.util.List;

public class VoiceRecognitionTrigger {

    private final InputMethodService service;
    private ComponentName recognizer;

    public VoiceRecognitionTrigger(InputMethodService service) {
        this.service = service;
        recognizer = findRecognizer();
    }

    private ComponentName findRecognizer() {
        PackageManager pm = service.getPackageManager();
        List<ResolveInfo> found = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (found == null || found.isEmpty()) return null;
        ActivityInfo info = found.get(0).activityInfo;
        return new ComponentName(info.packageName, info.name);
    }

    /** True when some installed activity handles speech recognition. */
    public boolean isInstalled() {
        return recognizer != null;
    }

    /** True when the device has a connected network (recognisers need one). */
    public boolean isEnabled() {
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Starts the speech recognition activity found for this device. */
    public void startVoiceRecognition() {
        if (recognizer == null) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.setComponent(recognizer);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    /** A field starts: look again, a recogniser may have been installed or removed meanwhile. */
    public void onStartInputView() {
        recognizer = findRecognizer();
    }
}
