package com.zenvibex.text.editor;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.zenvibex.core.util.PageSource;
import com.zenvibex.core.util.PagesCallback;
import com.zenvibex.engine.editor.SecondaryTextEditor;
import com.zenvibex.engine.editor.TextEditor;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.input.TextInputHelper;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.prediction.SuggestionCandidate;
import com.zenvibex.prediction.SuggestionLexicon;
import com.zenvibex.prediction.SuggestionLexiconHolder;
import com.zenvibex.prediction.SuggestionList;
import com.zenvibex.prediction.SuggestionPointF;
import com.zenvibex.prediction.SuggestionRect;
import com.zenvibex.prediction.TokenParagraph;
import com.zenvibex.prediction.TokenizedText;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The text engines joined as InputController joins them: their text listener is the keyboard's TextInputHelper,
 * which edits the field through its InputConnection. Suggestions come from a word list the test scores itself.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEnginesFieldEditingTest {
    EditText field;
    TextInputHelper textState;
    SuggestionList candidates;
    SuggestionLexicon ribbon;
    PredictiveTextEditor engine;

    @Before
    public void startKeyboardInField() {
        HostedKeyboard host = HostedKeyboard.onNewField();
        field = (EditText) host.field;
        idle();

        textState = host.controller.getTextState();
        ribbon = host.controller.getKeyboardLayout().getLettersRow().selectKeyboard(false);
        candidates = new SuggestionList();
        engine = new PredictiveTextEditor(null, new TokenParagraph(), new SuggestionRect(), candidates,
                new SuggestionLexiconHolder(ribbon), LocaleSettings.instance);
        engine.setListener(new WordListSource("hello", "help", "jello", "yes", "there"));
        engine.addTextListener(textState);
        engine.setAutoSpacing(true);
        engine.setAutoCaps(true);
        engine.setAutocorrect(true);
        engine.setDoubleSpace(true);
        engine.reset(textState.getTextContent(), textState.getSelectionStart(), textState.getSelectionEnd());
    }

    @Test
    public void pickedCandidateReplacesTheComposingWord() {
        type(engine, "hrllo");
        reconcile(engine);
        engine.selectCandidate(candidates.getItems().indexOf(new SuggestionCandidate("Hello", 0)));
        engine.confirmCandidate();
        assertEquals("Hello ", field.getText().toString());
    }

    @Test
    public void sentenceStartIsCapitalised() {
        field.setText("It works. ");
        field.setSelection(10);
        reconcile(engine);
        type(engine, "yes");
        assertEquals("It works. Yes", field.getText().toString());
    }

    @Test
    public void doubleSpaceEndsTheSentence() {
        type(engine, "yes");
        reconcile(engine);
        engine.insertSpace();
        reconcile(engine);
        engine.insertSpace();
        assertEquals("Yes. ", field.getText().toString());
    }

    @Test
    public void backspaceRemovesTheLastCharacter() {
        type(engine, "hello");
        reconcile(engine);
        engine.deleteCharacter();
        assertEquals("Hell", field.getText().toString());
    }

    @Test
    public void preciseEngineCommitsEachKeyAndDeletesIt() {
        SecondaryTextEditor precise = new SecondaryTextEditor(candidates, new SuggestionLexiconHolder(ribbon), textState,
                LocaleSettings.instance);
        precise.addTextListener(textState);
        precise.reset(textState.getTextContent(), textState.getSelectionStart(), textState.getSelectionEnd());
        type(precise, "pw");
        assertEquals("pw", field.getText().toString());
        assertEquals("w", candidates.getSelected().getText());
        reconcile(precise);
        precise.deleteCharacter();
        assertEquals("p", field.getText().toString());
    }

    // as InputController does before every action
    void reconcile(TextEditor e) {
        idle();
        textState.clearExtractedCache();
        int start = textState.getSelectionStart();
        int end = textState.getSelectionEnd();
        e.reconcile(textState.getTextContent(), start, end);
    }

    void type(TextEditor e, String word) {
        for (int i = 0; i < word.length(); i++) {
            reconcile(e);
            SuggestionPointF key = ribbon.lookup(word.substring(i, i + 1));
            e.press(key.x, key.y);
        }
        idle();
    }

    static void idle() {
        HostedKeyboard.idle();
    }

    /** Words of the typed length whose letters lie near the taps on the ribbon, the closest first; index 0 is the typed word. */
    class WordListSource implements PageSource {
        final String[] words;
        final List<PagesCallback> callbacks = new Vector<PagesCallback>();

        WordListSource(String... words) {
            this.words = words;
        }

        public List searchPages(TokenizedText typed, String context) {
            Vector<SuggestionCandidate> pages = new Vector<SuggestionCandidate>();
            pages.add(new SuggestionCandidate(typed.getText(), -1));
            for (String word : words) {
                if (word.length() != typed.getTokenCount()) continue;
                float distance = 0;
                String cased = "";
                for (int i = 0; i < word.length(); i++) {
                    String letter = word.substring(i, i + 1);
                    distance += Math.abs(ribbon.lookup(letter).x - typed.getToken(i).getPoint().x);
                    cased += typed.getToken(i).isCapitalized() ? letter.toUpperCase() : letter;
                }
                if (distance < 0.2f) pages.add(new SuggestionCandidate(cased, 1 / (1 + distance)));
            }
            return deliver(pages);
        }

        public List listPages(String context) {
            return deliver(new Vector<SuggestionCandidate>());
        }

        List deliver(final Vector<SuggestionCandidate> pages) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    for (PagesCallback callback : callbacks) callback.onPagesLoaded(pages);
                }
            });
            return pages;
        }

        public List listPagesUpTo(String context, int limit) {
            return listPages(context);
        }

        public void addListener(PagesCallback listener) {
            callbacks.add(listener);
        }

        public void removeListener(PagesCallback listener) {
            callbacks.remove(listener);
        }

        public void deletePage(String word) {
        }

        public void updatePage(String word, int change) {
        }
    }
}
