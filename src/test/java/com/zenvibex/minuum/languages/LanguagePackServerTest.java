/*
 * Runs the language pack flow end to end against a local PackServer. setUp copies the pack files
 * into the app cache, serves them on a free port, and puts the server's URL in a system property
 * before the service and activity are created. startService only records its intent here, so
 * runStartedService takes each recorded command and calls onStartCommand directly. idle and
 * awaitPacksChanged sleep and drain the main looper until the work posts back, and a local
 * receiver counts packs_changed broadcasts so download and delete can be awaited. The tests cover
 * the offered list, installing a pack and searching its words, refusing an altered pack, and
 * uninstalling.
 */
package com.zenvibex.minuum.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenvibex.core.util.PagesCallback;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.LanguageDownloadActivity;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.layout.Keyboard;
import com.zenvibex.minuum.service.DisambiguationService;
import com.zenvibex.minuumfree.R;
import com.zenvibex.packserver.PackServer;
import com.zenvibex.prediction.SuggestionCandidate;
import com.zenvibex.prediction.TextToken;
import com.zenvibex.prediction.TokenizedText;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Language packs through LanguageDownloadActivity and LanguagePackUpdateService against the pack server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePackServerTest {
    private MinuumApplication app;
    private PackServer server;
    private File packs;
    private LanguagePackUpdateService service;
    private LanguageDownloadActivity activity;
    /**
     * Number of packs_changed broadcasts received so far; awaitPacksChanged compares it before and
     * after to detect a new one.
     */
    private int packsChanged;

    @Before
    public void setUp() throws Exception {
        app = (MinuumApplication) RuntimeEnvironment.getApplication();
        packs = new File(app.getCacheDir(), "served-packs");
        // The source directory can be overridden with the minuum.packs property. Working on a copy
        // lets a test change a served file, as the hash test does, without touching the source
        // tree.
        FileUtils.copyDirectory(new File(System.getProperty("minuum.packs", "stubs/packserver/packs")), packs);
        // Port 0 lets the system choose a free port, and getBaseUrl then includes it.
        server = new PackServer(packs).start(0);
        System.setProperty(LanguagePackUpdateService.PACK_SERVER_PROPERTY, server.getBaseUrl());

        service = Robolectric.buildService(LanguagePackUpdateService.class).create().get();
        // Binding to the service hands back a binder over this same instance, so the activity and
        // the test work on one service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LanguagePackUpdateService.class), new LocalBinder(service, service));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                packsChanged++;
            }
        }, new IntentFilter("packs_changed"));

        // setup() takes the activity through create, start and resume; the update_remote command
        // it starts is run on the next line.
        activity = Robolectric.buildActivity(LanguageDownloadActivity.class).setup().get();
        runStartedService("update_remote");
        // Group 2 of the list holds the packs on offer. The loop polls up to 500 times (about 5 s
        // of sleeps) until the one served pack appears there.
        for (int i = 0; i < 500 && adapter().getChildrenCount(2) != 1; i++) idle();
    }

    @After
    public void tearDown() {
        // Cleared so that a later test in the same JVM does not read this server's URL.
        System.clearProperty(LanguagePackUpdateService.PACK_SERVER_PROPERTY);
        server.stop();
    }

    private ExpandableListAdapter adapter() {
        return ((ExpandableListView) activity.findViewById(R.id.language_list)).getExpandableListAdapter();
    }

    /** Hands the service the command the app asked for with startService, as the system would. */
    private void runStartedService(String action) {
        // Recorded starts are taken oldest first, and those without an action are skipped. The
        // next one must carry the expected action before it is handed to the service with flags 0
        // and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && started.getAction() == null) started = shadowOf(app).getNextStartedService(); // bindService
        assertEquals(action, started.getAction());
        service.onStartCommand(started, 0, 1);
    }

    private static void idle() {
        // The sleep gives other threads time to run. The looper idle then runs whatever they
        // posted to the main thread.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitPacksChanged() {
        int before = packsChanged;
        // Gives up after 1000 rounds, roughly 10 s of sleeping, and the assertion then fails.
        for (int i = 0; i < 1000 && packsChanged == before; i++) idle();
        assertTrue("packs_changed broadcast", packsChanged > before);
    }

    /** Taps the French row of the available packs and confirms the download. */
    private void downloadFrench() {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.language_list);
        // Child 0 of group 2 is the French row, the only pack the server offers.
        View row = adapter().getChildView(2, 0, true, null, list);
        activity.onChildClick(list, row, 2, 0, 0);
        // Confirming the dialog is what makes the activity request download_lang_pack, which is
        // run two lines below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runStartedService("download_lang_pack");
        awaitPacksChanged();
    }

    private boolean frenchInstalled() {
        for (Object info : app.getLanguageManager().listInstalledPacks()) {
            // listInstalledPacks yields untyped elements, so each one is cast before its short
            // name is compared.
            if ("fr".equals(((LanguagePackInfo) info).getShortName())) return true;
        }
        return false;
    }

    @Test
    public void theIndexListsTheOfferedPacks() {
        LanguagePackStatus offered = (LanguagePackStatus) adapter().getChild(2, 0);
        assertEquals(1, adapter().getChildrenCount(2));
        assertEquals("fr", offered.getShortName());
        // The download URL is the server's base URL with the pack file name appended. A fresh
        // LanguagePackManager reads the same URL back from the cached index.
        assertEquals(server.getBaseUrl() + "fr.uumpack", app.getLanguageManager().findRemote("fr").getDownloadUrl());
        // After a restart the index comes from the cache, with the prefix it was written with
        assertEquals(server.getBaseUrl() + "fr.uumpack", new LanguagePackManager(app).findRemote("fr").getDownloadUrl());
    }

    @Test
    public void aDownloadedPackIsInstalledAndTheEngineOffersItsWords() throws Exception {
        downloadFrench();
        assertTrue(frenchInstalled());
        assertTrue(new File(app.getFilesDir(), "packs/fr/reference.db").isFile());
        // Once French is installed it no longer counts as on offer, so the group is empty.
        assertEquals(0, adapter().getChildrenCount(2));

        // French is added to the active languages so that the engine searches its words.
        AppSettings.setLanguages(new HashSet<>(Arrays.asList("en", "fr")));
        List<String> words = new ArrayList<>();
        // Retries up to 50 searches because the engine may still be building on the old language
        // set when the first search runs.
        for (int i = 0; i < 50 && !words.contains("bonjour"); i++) words = search("bonjour");
        assertTrue(words.toString(), words.contains("bonjour"));
    }

    @Test
    public void aPackWhoseHashDoesNotMatchIsNotInstalled() throws Exception {
        // Appends a line to the served reference.db, so the downloaded file no longer matches the
        // hash listed for it.
        try (FileWriter changed = new FileWriter(new File(packs, "fr/reference.db"), true)) {
            changed.write("changé\t1\n");
        }
        downloadFrench();
        assertFalse(frenchInstalled());
        assertFalse(new File(app.getFilesDir(), "packs/fr").exists());
        // the user is told it failed, not that it is done
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(notifications.getNotification(6));
        assertEquals(app.getString(R.string.download_language_notification_title_fail),
                notifications.getNotification(5).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void deletingAPackRemovesIt() {
        downloadFrench();
        assertTrue(frenchInstalled());
        // confirmUninstall opens the dialog; its positive button makes the activity request
        // delete_lang_pack.
        activity.confirmUninstall("fr");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runStartedService("delete_lang_pack");
        awaitPacksChanged();
        assertFalse(frenchInstalled());
        assertFalse(new File(app.getFilesDir(), "packs/fr").exists());
    }

    /** The engine's words (after the typed letters themselves) for taps on the letters of `word` on the 1D ribbon. */
    private List<String> search(String word) throws Exception {
        DisambiguationService ds = app.getKeyboardSetup();
        // Waits up to 2000 × 10 ms for the engine to finish building.
        for (int i = 0; i < 2000 && !ds.isReady(); i++) Thread.sleep(10);
        List langs = AppSettings.getLanguages();
        // Uses row 0 of the layout chosen for the active languages and takes its 1D keyboard.
        Keyboard ribbon = app.getKeyboardLayouts().findLayout(langs, AppSettings.findLayout(langs)).getRows()[0].getKeyboard1D();
        List<TextToken> tokens = new ArrayList<>();
        for (int i = 0; i < word.length(); i++) {
            // Each token sits exactly at the position that lookup returns for that letter's key.
            tokens.add(new TextToken(ribbon, ribbon.lookup(String.valueOf(word.charAt(i))), Locale.FRENCH));
        }
        List<List> delivered = new ArrayList<>();
        // The listener keeps every page list delivered, and only the first is read.
        PagesCallback callback = delivered::add;
        ds.addListener(callback);
        ds.searchPages(new TokenizedText(ribbon, tokens), "");
        for (int i = 0; i < 300 && delivered.isEmpty(); i++) idle();
        ds.removeListener(callback);
        List<String> words = new ArrayList<>();
        for (Object page : delivered.isEmpty() ? new ArrayList() : delivered.get(0)) {
            words.add(((SuggestionCandidate) page).getText());
        }
        // The first candidate is the typed letters themselves and is dropped. If nothing arrived,
        // the empty list is returned.
        return words.isEmpty() ? words : words.subList(1, words.size());
    }
}
