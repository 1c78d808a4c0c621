/*
 * Wraps the service's current InputConnection so the prediction engine can compose, commit, delete
 * and read text, while it tracks the composing word and an estimated cursor position itself. Each
 * edit method does nothing when there is no connection. It sets the editing flag around its
 * connection calls and afterwards marks the extracted-text cache stale, so the next read fetches
 * fresh text. cursorPosition is -1 when unknown, and isEditStillValid compares it with later
 * selection reports. Package info for the target app is loaded per field and decides whether Enter
 * and Delete are sent as key events.
 */
package com.zenvibex.minuum.input;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.patch.PackageInfoHolder;
import com.zenvibex.patch.PackageInfoListener;
import com.zenvibex.patch.PackageInfoLoader;
import com.zenvibex.patch.TextBoundaryIterator;
import com.zenvibex.prediction.CandidateWindowHost;

import java.text.BreakIterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextInputHelper implements CandidateWindowHost, PackageInfoListener {

    /**
     * Token put on extracted-text requests; String.hashCode is fixed by the language, so the value
     * is the same on every run.
     */
    public static final int TOKEN = "Minuum".hashCode();
    UnderlineSpan underlineSpan;
    /**
     * True only while an edit method is calling into the connection; isEditStillValid returns true
     * for every check made while it is set.
     */
    AtomicBoolean editing;
    /**
     * Whether extractedText still matches the field; every edit clears it and getExtractedText2
     * sets it after a fetch.
     */
    AtomicBoolean extractedValid;
    /**
     * Estimated caret offset in the field, changed locally by each edit; -1 means unknown.
     */
    int cursorPosition;
    ExtractedText extractedText;

    InputMethodService service;

    BreakIterator wordBreaker;
    TextBoundaryIterator textAnalyzer;

    InputController listener;

    /**
     * Text now shown as the composing region; empty when nothing is being composed.
     */
    String composingText;

    /**
     * Holds package info for the app that owns the current field; its isLegacyTarget result sends
     * Enter and Delete as key events.
     */
    PackageInfoHolder helper;

    public TextInputHelper(InputMethodService service, InputController listener) {
        this.service = service;
        this.listener = listener;

        underlineSpan = new UnderlineSpan();

        editing = new AtomicBoolean(false);
        extractedValid =  new AtomicBoolean(false);

        textAnalyzer = new TextBoundaryIterator(Locale.getDefault());
        wordBreaker = BreakIterator.getWordInstance();
        helper = new PackageInfoHolder();
        // Starts with no composing text and an unknown cursor.
        reset();
    }

    public void onInputStarted(Context context, EditorInfo editorInfo) {
        // Uses the loader's cached info for the field's app when there is any. Otherwise it starts
        // an async load that reports back through onPackageInfoLoaded, and until then helper keeps
        // the info it already held.
        PackageInfo cachedInfo = PackageInfoLoader.getCachedPackageInfo(editorInfo.packageName);
        if(cachedInfo == null) {
            PackageInfoLoader loader = new PackageInfoLoader(context, this);
            loader.execute(editorInfo.packageName);
        } else {
            helper.setPackageInfo(cachedInfo);
        }
    }

    @Override
    public void onPackageInfoLoaded(PackageInfo info) {
        helper.setPackageInfo(info);
    }

    public void reset() {
        composingText = "";
        cursorPosition = -1;
        editing.set(false);
        extractedValid.set(false);
    }

    @Override
    public void scrollTo(int location) {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            // Collapses the selection to a caret at location and records that as the new cursor
            // estimate.
            cursorPosition = location;
            editing.set(true);
            conn.setSelection(location, location);
            editing.set(false);
            extractedValid.set(false);
        }
    }

    public void performEditorAction(int action) {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            editing.set(true);
            conn.performEditorAction(action);
            editing.set(false);
            // After an editor action the composing text and the cursor are treated as unknown.
            composingText = "";
            cursorPosition = -1;
            extractedValid.set(false);
        }
    }

    @Override
    public void setWordAt(String word, int index) {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            // Committing replaces the composing text, so the caret moves by the difference in
            // length: composing "hel" at cursor 10, committing "hello" gives 12.
            cursorPosition = cursorPosition + word.length() - composingText.length();
            composingText = "";
            editing.set(true);
            EditorInfo info = service.getCurrentInputEditorInfo();
            // Only the class bits of inputType count; with no editor info the class is treated as
            // TYPE_NULL, which is 0.
            int inputType = (info == null ? 0 : info.inputType & InputType.TYPE_MASK_CLASS);

            //Send an enter key event if there's no text field or if we're in a legacy app
            if(word.equals("\n") &&
                    (inputType == InputType.TYPE_NULL || helper.isLegacyTarget()))  {
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
            } else {
                conn.commitText(word, index);
            }
            editing.set(false);
            extractedValid.set(false);
        }
    }

    @Override
    public void highlightRange(int end, int start, boolean fromBackspace) {
        // Deletes end characters before the caret and start characters after it. The composing
        // text loses its last end characters and the cursor estimate moves back by end, floored at
        // zero; for example, composing "hello" with end 2 leaves "hel".
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            int epos = composingText.length() - end;
            if(epos >= 0)
                composingText = composingText.substring(0, epos);
            else
                composingText = "";
            if(cursorPosition > end)
                cursorPosition -= end;
            else
                cursorPosition = 0;
            editing.set(true);
            EditorInfo info = service.getCurrentInputEditorInfo();
            int inputType = (info == null ? 0 : info.inputType & InputType.TYPE_MASK_CLASS);

            // A single backspace is sent as a Delete key event for fields with no input class,
            // when the controller asks for key events, or for legacy target apps.
            if(fromBackspace && (end == 1 && start == 0) && (inputType == InputType.TYPE_NULL || listener.shouldSendDeleteKey() || helper.isLegacyTarget())) {
                sendKeyCode(KeyEvent.KEYCODE_DEL);
            } else {
                // If the span to delete starts with the low half of a surrogate pair, one more
                // char is taken so the whole pair goes; one char before an emoji thus deletes two.
                String str = getTextBeforeCursor(end);
                if(str != null && str.length() > 0) {
                    char chr = str.charAt(0);
                    if (Character.isLowSurrogate(chr)) {
                        end++;
                    }
                }
                conn.deleteSurroundingText(end, start);
            }
            editing.set(false);
            extractedValid.set(false);
        }
    }

    @Override
    public void addWordAt(String word, int index) {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            if(word != null && word.length() != 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(word);
                // Marks the whole word as a composing span, so the editor keeps it as the
                // editable, underlined region.
                builder.setSpan(underlineSpan, 0, word.length(), Spannable.SPAN_COMPOSING);
                // Replacing the composing text moves the caret by the change in length; going from
                // "he" to "hel" adds one.
                cursorPosition = cursorPosition + word.length() - composingText.length();
                boolean clear = composingText.length() > word.length();
                composingText = word;
                editing.set(true);
                // When the new word is shorter than the old composing text, the region is first
                // emptied and then set to the new word.
                if(clear)
                    conn.setComposingText("", index);
                conn.setComposingText(builder, index);
                editing.set(false);
            } else {
                // A null or empty word drops the composing text, and the caret moves back by its
                // length.
                cursorPosition = cursorPosition - composingText.length();
                composingText = "";
                editing.set(true);
                conn.setComposingText("", index);
                editing.set(false);
            }
            extractedValid.set(false);
        }
    }

    @Override
    public void clearWords() {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            composingText = "";
            editing.set(true);
            // The composing text stays in the field as plain text; the cursor estimate is
            // unchanged because the caret does not move.
            conn.finishComposingText();
            editing.set(false);
            extractedValid.set(false);
        }
    }

    /**
     * Begins a batch edit on the connection and returns its result; false when there is no
     * connection.
     */
    @Override
    public boolean isVisible() {
        InputConnection conn = service.getCurrentInputConnection();
        return conn != null && conn.beginBatchEdit();
    }

    /**
     * Ends a batch edit on the connection and returns its result; false when there is no
     * connection.
     */
    @Override
    public boolean isAnimating() {
        InputConnection conn = service.getCurrentInputConnection();
        return conn != null && conn.endBatchEdit();
    }

    /**
     * Reads the selection start from the extracted text and also resyncs cursorPosition to it, or
     * to -1 when nothing can be read.
     */
    public int getSelectionStart() {
        ExtractedText text = getExtractedText2();
        if(text != null)
        {
            cursorPosition = text.selectionStart;
            return text.selectionStart;
        }
        else
            cursorPosition = -1;
        return -1;
    }

    public int getSelectionEnd() {
        ExtractedText text = getExtractedText2();
        if(text != null)
            return text.selectionEnd;
        return -1;
    }

    /**
     * Returns up to len plain characters before the caret, or null when there is no connection or
     * the editor returns nothing.
     */
    public String getTextBeforeCursor(int len) {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            CharSequence chars = conn.getTextBeforeCursor(len, 0);
            if(chars != null)
                return chars.toString();
        }
        return null;
    }

    public String getTextAfterCursor(int len) {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            CharSequence chars = conn.getTextAfterCursor(len, 0);
            if(chars != null)
                return chars.toString();
        }
        return null;
    }

    public String getSelectedText() {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            CharSequence chars = conn.getSelectedText(0);
            if(chars != null)
                return chars.toString();
        }
        return null;
    }

    /**
     * Returns the last wordCount segments before the caret, as split by the word BreakIterator;
     * spaces and punctuation count as segments too. It fetches 100, 200 and so on up to 1000
     * characters, rescanning only when a fetch grew. If the text stops growing before wordCount
     * segments are found, it returns the whole fetched text, or null when nothing could be read.
     */
    public String getWordBeforeCursor(int wordCount) {
        int i = 0;
        String text = null;
        while(i++ < 10) {
            String newText = getTextBeforeCursor(i*100);
            if(newText != null && (text == null || newText.length() > text.length())) {
                text = newText;
                wordBreaker.setText(text);
                // A ring buffer of boundaries: the slot at index mod length holds the newest, and
                // the slot at (index+1) mod length holds the one wordCount steps back.
                int[] wordIndexes = new int[wordCount+1];
                wordIndexes[0] = wordBreaker.first();
                int index = 0;
                int counter = 0;

                while(true) {
                    int nextIndex = wordBreaker.next();
                    if(nextIndex == -1)
                        break;

                    counter++;
                    index++;
                    wordIndexes[index % wordIndexes.length] = nextIndex;
                }

                if(counter >= wordCount) {
                    // For "ab cd" with wordCount 1 the boundaries are 0, 2, 3, 5; the buffer ends
                    // as [3,5] with index 3, giving substring(3,5), which is "cd".
                    return text.substring(wordIndexes[(index+1) % wordIndexes.length], wordIndexes[index % wordIndexes.length]);
                }
            } else {
                break;
            }
        }
        return text;
    }

    /**
     * Returns the text from the caret up to the wordCount-th word boundary after it, widening the
     * fetch by 100 characters up to 1000 like getWordBeforeCursor; with fewer boundaries it
     * returns the whole fetched text or null.
     */
    public String getWordAfterCursor(int wordCount) {
        String text = null;
        int i = 0;
        while(i++ < 10) {
            String newText = getTextAfterCursor(i*100);
            if(newText != null && (text == null || newText.length() > text.length())) {
                text = newText;
                wordBreaker.setText(text);
                wordBreaker.first();
                int nextIndex;
                int index = 0;

                while(true) {
                    nextIndex = wordBreaker.next();
                    if(nextIndex == -1)
                        break;

                    index++;
                    if(index >= wordCount) {
                        break;
                    }
                }

                // nextIndex here is the wordCount-th boundary; for " cd" with wordCount 2 the
                // boundaries are 1 and 3, so the result is " cd".
                if(index >= wordCount)
                    return text.substring(0, nextIndex);
            } else
                break;
        }
        return text;
    }

    /**
     * Uses the same ring-buffer scan as getWordBeforeCursor, but with the boundaries textAnalyzer
     * reports, and each pass asks for i*(wordCount+1) characters, so the window grows in much
     * smaller steps; with fewer segments it returns the whole fetched text.
     */
    @Override
    public String getWordAt(int wordCount) {
        String text = null;
        int i = 0;
        while(i++ < 10) {
            String newText = getTextBeforeCursor(i*(wordCount+1));
            if(newText != null && (text == null || newText.length() > text.length())) {
                text = newText;
                textAnalyzer.setText(text);
                int[] wordIndexes = new int[wordCount+1];
                wordIndexes[0] = textAnalyzer.first();
                int index = 0;
                int counter = 0;

                while(true) {
                    int nextIndex = textAnalyzer.next();
                    if(nextIndex == -1)
                        break;

                    counter++;
                    index++;
                    wordIndexes[index % wordIndexes.length] = nextIndex;
                }

                if(counter >= wordCount) {
                    return text.substring(wordIndexes[(index+1) % wordIndexes.length], wordIndexes[index % wordIndexes.length]);
                }
            } else {
                break;
            }
        }
        return text;
    }

    /**
     * Returns the field's full text from getExtractedText2, or null when it cannot be read.
     */
    public String getTextContent() {
        ExtractedText text = getExtractedText2();
        if(text == null || text.text == null)
            return null;
        return text.text.toString();
    }

    /**
     * Returns the cached extracted text while it is marked valid; otherwise it asks the editor for
     * the full text. If the reply is missing or covers only part of the field, the text is rebuilt
     * from up to 1000 characters before the caret, the selection and up to 1000 characters after
     * it. The result is cached as valid until the next edit or clearExtractedCache.
     */
    public ExtractedText getExtractedText2() {
        if(extractedValid.get() && extractedText != null) {
            return extractedText;
        } else {
            if(service.getCurrentInputConnection() == null) {
                return null;
            } else {
                ExtractedTextRequest req = new ExtractedTextRequest();
                req.hintMaxChars = 0;
                req.hintMaxLines = 0;
                req.token = TOKEN;
                ExtractedText text = service.getCurrentInputConnection().getExtractedText(req, 0);

                if(text == null || text.text == null || text.partialStartOffset > 0) {
                    String selectedText = getSelectedText();
                    if(selectedText == null)
                        selectedText = "";

                    int i = 0;
                    String preText = "";

                    // Widens the fetch by 100 characters per pass. A short reply means the field's
                    // start was reached; otherwise the loop stops once the text begins with ten
                    // spaces, or after ten passes.
                    while(i++ < 10) {
                        String preTextNew = getTextBeforeCursor(i*100);
                        if(preTextNew == null) {
                            preText = "";
                            break;
                        } else {
                            preText = preTextNew;
                            if(preTextNew.length() < i*100)
                                break;
                            // Taking ten characters cannot overrun here, because the reply is at
                            // least i*100 long.
                            if(!preText.substring(0,"          ".length()).equals("          "))
                                continue;
                            // the stripped result is not used; the text keeps its leading whitespace
                            preText.replaceAll("^\\s+", "");
                            break;
                        }
                    }

                    String postText = "";
                    i = 0;
                    // Does the same as the loop above for text after the caret, stopping on a
                    // short reply or on ten trailing spaces.
                    while(i++ < 10) {
                        String postTextNew = getTextAfterCursor(i*100);
                        if(postTextNew == null) {
                            postText = "";
                            break;
                        } else {
                            postText = postTextNew;
                            if(postTextNew.length() < i*100)
                                break;
                            if(!postText.substring(postText.length() - "          ".length(), postText.length()).equals("          "))
                                continue;
                            // the stripped result is not used; the text keeps its trailing whitespace
                            postText.replaceAll("\\s+$","");
                            break;
                        }
                    }

                    String newFullText = preText + selectedText + postText;

                    // Use the rebuilt text if there is no extracted text or it is shorter
                    if(text == null || text.text == null || text.text.length() < newFullText.length()) {
                        text = new ExtractedText();
                        text.text = newFullText;
                        // Offsets are relative to the rebuilt text: 40 characters before the caret
                        // and a 5-character selection give 40 and 45.
                        text.selectionStart = preText.length();
                        text.selectionEnd = preText.length() + selectedText.length();
                    }
                }
                // Cached even when rebuilt, so later reads skip the connection until an edit
                // clears the flag.
                extractedText = text;
                extractedValid.set(true);
                return text;
            }
        }
    }

    /**
     * Decides whether a selection report still fits the tracked cursor, and returns true while
     * editing. Otherwise it returns false when the cursor is unknown, or when candStart differs
     * from the cursor and either selEnd equals the cursor or candStart lies outside the span from
     * selEnd to the cursor. With selEnd 5 and cursor 10, candStart 8 gives 3*2 > 0 and stays
     * valid, while candStart 3 gives -2*7 < 0 and fails. A false result resets the composing text,
     * the cursor and the cache.
     */
    public boolean isEditStillValid(int selEnd, int candStart) {
        boolean ret = true;
        MinuumLogger.instance.debug("Belated Eval " + selEnd + " - " + candStart + " - " + cursorPosition);
        if(editing.get() == false) {
            if(cursorPosition == -1)
                ret = false;
            else if(candStart != cursorPosition) {
                if(selEnd == cursorPosition)
                    ret = false;
                else if((candStart - selEnd)  * (cursorPosition - candStart) < 0)
                    ret = false;
            }
        }

        if(ret == false) {
            extractedValid.set(false);
            composingText = "";
            cursorPosition = -1;
        }
        return ret;
    }

    public String getComposingText() {
        return composingText;
    }

    public void clearExtractedCache() {
        extractedValid.set(false);
    }

    public void sendKeyEvent(KeyEvent event) {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            conn.sendKeyEvent(event);
        }
    }

    /**
     * Sends a down event and then an up event, so the editor sees one complete key press.
     */
    public void sendKeyCode(int keyCode) {
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Runs the editor's select-all context menu action, like the copy, cut and paste methods
     * below; each does nothing when there is no connection.
     */
    public void selectAll() {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            conn.performContextMenuAction(android.R.id.selectAll);
        }
    }

    public void copySelection() {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            conn.performContextMenuAction(android.R.id.copy);
        }
    }

    public void cutSelection() {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            conn.performContextMenuAction(android.R.id.cut);
        }
    }

    public void pasteSelection() {
        InputConnection conn = service.getCurrentInputConnection();
        if(conn != null) {
            conn.performContextMenuAction(android.R.id.paste);
        }
    }
}
