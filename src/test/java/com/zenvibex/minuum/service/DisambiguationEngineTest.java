/*
 * Exercises the suggestion engine that the application builds, through its page API. startEngine
 * waits until the engine is ready and registers a listener that stores every delivered page list.
 * The taps helpers turn a word into one position token per letter, optionally shifting them
 * alternately left and right to imitate imprecise taps. Results reach the listener only when the
 * main looper runs, so awaitPages clears the stored lists first and then idles until an answer
 * arrives.
 */
package com.zenvibex.minuum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.disambigtools.Disambiguator;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.Keyboard;
import com.zenvibex.minuum.layout.KeyboardDef2D;
import com.zenvibex.prediction.SuggestionCandidate;
import com.zenvibex.prediction.SuggestionLexicon;
import com.zenvibex.prediction.SuggestionPointF;
import com.zenvibex.prediction.TextToken;
import com.zenvibex.prediction.TokenizedText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The engine as the app creates it (MinuumApplication.getKeyboardSetup()) with the installed English data. */
@RunWith(RobolectricTestRunner.class)
public class DisambiguationEngineTest {
    private MinuumApplication app;
    private DisambiguationService ds;
    private Keyboard ribbon;
    /**
     * Filled by the listener and emptied at the start of each awaitPages.
     */
    private final List<List> delivered = new ArrayList<>();

    @Before
    public void startEngine() throws Exception {
        app = (MinuumApplication) RuntimeEnvironment.getApplication();
        ds = app.getKeyboardSetup();
        // Polls up to 2000 × 10 ms for the engine build to finish.
        for (int i = 0; i < 2000 && !ds.isReady(); i++) Thread.sleep(10);
        assertTrue("engine built", ds.isReady());
        // Drains work posted during startup before the listener is added.
        shadowOf(Looper.getMainLooper()).idle();
        List langs = AppSettings.getLanguages();
        ribbon = app.getKeyboardLayouts().findLayout(langs, AppSettings.findLayout(langs)).getRows()[0].getKeyboard1D();
        ds.addListener(delivered::add);
    }

    @Test
    public void tapsOnTheRibbonGiveTheWordThroughThePagesCallback() throws Exception {
        // searchPages returns its list at once, and the same list is later posted to the listener,
        // as the assertion below checks.
        List returned = ds.searchPages(taps("hello", 0f), "");
        assertTrue("nothing reaches the callback before the main looper runs", delivered.isEmpty());
        List<String> exact = texts(awaitPages());
        assertEquals(returned, delivered.get(0));
        assertEquals("hello", exact.get(0));

        // Every tap is moved 0.4 key widths, right on even letters and left on odd ones.
        ds.searchPages(taps("hello", 0.4f), "");
        assertTrue(texts(awaitPages()).contains("hello"));
    }

    @Test
    public void learningAWordRaisesItsRank() throws Exception {
        int before = search("word").indexOf("word"); // behind the far more frequent "with" on the ribbon
        ds.updatePage("with", -1); // what the editor learns when the user replaces a candidate
        ds.updatePage("word", 1);
        int after = search("word").indexOf("word");
        // before > 0 requires that "word" was ranked but not first before learning.
        assertTrue("rank " + before + " -> " + after, before > 0 && after >= 0 && after < before);
    }

    @Test
    public void nextWordAndRecentEmojiArePredicted() throws Exception {
        ds.listPages("thank ");
        assertTrue(texts(awaitPages()).contains("you"));

        // After deletePage with this emoji, listing with an empty prefix and a limit of 40 puts
        // that emoji first.
        ds.deletePage("\uD83D\uDE00");
        ds.listPagesUpTo("", 40);
        List pages = awaitPages();
        assertEquals("\uD83D\uDE00", ((SuggestionCandidate) pages.get(0)).getText());
    }

    @Test
    public void switchingTheKeyboardTo2DRebuildsTheEngineOnItsGlyphs() throws Exception {
        // Switching this controller to 2D replaces ds.engine with a new object, so the loop waits
        // for the reference to change and the new engine to be ready.
        InputController controller = new HostedKeyboard(null).controller;
        Disambiguator oneD = ds.engine;
        controller.setTwoDimensionalMode(true);
        for (int i = 0; i < 2000 && (ds.engine == oneD || !ds.isReady()); i++) Thread.sleep(10);
        assertTrue(ds.engine != oneD && ds.isReady());

        List langs = AppSettings.getLanguages();
        KeyboardDef2D grid = app.getKeyboardLayouts().findLayout(langs, AppSettings.findLayout(langs)).getRows()[0].getKeyboard2D();
        // The 2D offset is 0.3 of a grid key width, already in the grid's units.
        ds.searchPages(taps(grid, "hello", grid.getKeyWidth() * 0.3f), "");
        assertEquals("hello", texts(awaitPages()).get(0));
    }

    private List<String> search(String word) throws Exception {
        ds.searchPages(taps(word, 0f), "");
        return texts(awaitPages());
    }

    /** One POSITION token per letter, at the letter's key on the 1D ribbon, moved by `offset` key widths (alternating). */
    private TokenizedText taps(String word, float offset) {
        // Converts key widths to ribbon units by dividing by the key count of the first row. For
        // example, 0.4 with 26 keys gives about 0.0154.
        return taps(ribbon, word, offset / ribbon.getRows()[0].size());
    }

    private static TokenizedText taps(SuggestionLexicon keys, String word, float dx) {
        List<TextToken> tokens = new ArrayList<>();
        for (int i = 0; i < word.length(); i++) {
            SuggestionPointF p = keys.lookup(String.valueOf(word.charAt(i)));
            // Even-indexed letters are shifted +dx and odd ones -dx; y is kept.
            tokens.add(new TextToken(keys, new SuggestionPointF(p.x + (i % 2 == 0 ? dx : -dx), p.y), Locale.ENGLISH));
        }
        return new TokenizedText(keys, tokens);
    }

    private List awaitPages() throws Exception {
        delivered.clear();
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails through the assertion, rather than on get(0), when nothing arrived within the 500
        // rounds.
        assertNotNull(delivered.isEmpty() ? null : delivered.get(0));
        return delivered.get(0);
    }

    /** Texts of the candidates, without the raw typed entry (weight -1) that leads searchPages results. */
    private static List<String> texts(List pages) {
        List<String> result = new ArrayList<>();
        // Entries with weight below 0 are skipped; only the raw typed entry has -1.
        for (Object page : pages) if (((SuggestionCandidate) page).getWeight() >= 0) result.add(((SuggestionCandidate) page).getText());
        return result;
    }
}
