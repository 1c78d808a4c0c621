/*
 * Tests the text engines wired to the keyboard's TextInputHelper as their text listener, so every
 * edit reaches the hosted EditText through its InputConnection. Before each test, a predictive
 * engine is built over the letters row's 1D lexicon, with auto spacing, auto caps, autocorrect and
 * double space switched on. It is then reset to the field's current text and selection. Keys are
 * pressed at coordinates looked up from the lexicon, with a reconcile before each action so the
 * engine sees the field as it now is.
 */
package com.zenvibex.text.editor;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zenvibex.engine.editor.SecondaryTextEditor;
import com.zenvibex.engine.editor.TextEditor;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.input.TextInputHelper;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.prediction.SuggestionLexicon;
import com.zenvibex.prediction.SuggestionLexiconHolder;
import com.zenvibex.prediction.SuggestionList;
import com.zenvibex.prediction.SuggestionPointF;
import com.zenvibex.prediction.SuggestionRect;
import com.zenvibex.prediction.TokenParagraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The text engines joined as InputController joins them: their text listener is the keyboard's TextInputHelper,
 * which edits the field through its InputConnection.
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
        // selectKeyboard(false) picks the 1D letters keyboard, whose lexicon gives the key
        // positions that type presses.
        ribbon = host.controller.getKeyboardLayout().getLettersRow().selectKeyboard(false);
        candidates = new SuggestionList();
        engine = new PredictiveTextEditor(null, new TokenParagraph(), new SuggestionRect(), candidates,
                new SuggestionLexiconHolder(ribbon), LocaleSettings.instance);
        // Without this listener the engine's edits would never reach the field.
        engine.addTextListener(textState);
        engine.setAutoSpacing(true);
        engine.setAutoCaps(true);
        engine.setAutocorrect(true);
        engine.setDoubleSpace(true);
        // Seeds the engine with the field's current content and selection.
        engine.reset(textState.getTextContent(), textState.getSelectionStart(), textState.getSelectionEnd());
    }

    @Test
    public void doubleSpaceEndsTheSentence() {
        // Auto caps turns "yes" into "Yes". The second space then replaces the first with a period
        // and a space.
        type(engine, "yes");
        reconcile(engine);
        engine.insertSpace();
        reconcile(engine);
        engine.insertSpace();
        assertEquals("Yes. ", field.getText().toString());
    }

    @Test
    public void preciseEngineCommitsEachKeyAndDeletesIt() {
        // This engine is also given textState directly, as well as being registered as a listener
        // below.
        SecondaryTextEditor precise = new SecondaryTextEditor(candidates, new SuggestionLexiconHolder(ribbon), textState,
                LocaleSettings.instance);
        precise.addTextListener(textState);
        precise.reset(textState.getTextContent(), textState.getSelectionStart(), textState.getSelectionEnd());
        type(precise, "pw");
        assertEquals("pw", field.getText().toString());
        // Each key is committed to the field right away, and the candidate list's selection holds
        // the last letter pressed.
        assertEquals("w", candidates.getSelected().getText());
        reconcile(precise);
        precise.deleteCharacter();
        assertEquals("p", field.getText().toString());
    }

    // as InputController does before every action
    void reconcile(TextEditor e) {
        // Idling first lets pending InputConnection edits land in the field.
        idle();
        // The cache is cleared so the content read next comes from the field and not from an
        // earlier snapshot.
        textState.clearExtractedCache();
        int start = textState.getSelectionStart();
        int end = textState.getSelectionEnd();
        e.reconcile(textState.getTextContent(), start, end);
    }

    void type(TextEditor e, String word) {
        for (int i = 0; i < word.length(); i++) {
            reconcile(e);
            // Takes each character as a one-letter string and presses at the position the lexicon
            // gives for it.
            SuggestionPointF key = ribbon.lookup(word.substring(i, i + 1));
            e.press(key.x, key.y);
        }
        // A final idle lets the last edit reach the field before the assertions.
        idle();
    }

    static void idle() {
        HostedKeyboard.idle();
    }
}
