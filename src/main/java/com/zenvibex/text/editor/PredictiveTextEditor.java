/*
 * Keeps an editable copy of the host's text as a list of word segments and drives it from key
 * presses, typed text, deletions and candidate choices through one state machine. Public entry
 * points such as press, enterText, insertSpace, deleteCharacter and confirmCandidate wrap one
 * EditEvent in a batch edit and pass it to applyEvent. applyEvent switches first on the current
 * EditState and then on the event, edits the segments and the word/token caret, and reports each
 * change to the host through the notify methods. After most events the same call re-evaluates
 * automatic capitals, asks the PageSource for candidates for the focused word and recomputes the
 * flat caret offsets. Results arrive later in onPagesLoaded, which feeds them back as a
 * DISAMBIGUATION_COMPLETE event, and candidatesPending marks the gap between request and answer.
 */
package com.zenvibex.text.editor;

import com.zenvibex.core.util.DebugLogger;
import com.zenvibex.core.util.PageSource;
import com.zenvibex.core.util.PagesCallback;
import com.zenvibex.engine.editor.TextEditor;
import com.zenvibex.patch.TextBoundaryIterator;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.prediction.SuggestionCandidate;
import com.zenvibex.prediction.SuggestionLexiconHolder;
import com.zenvibex.prediction.SuggestionList;
import com.zenvibex.prediction.SuggestionLocaleProvider;
import com.zenvibex.prediction.SuggestionPointF;
import com.zenvibex.prediction.SuggestionRect;
import com.zenvibex.prediction.TextToken;
import com.zenvibex.prediction.TokenParagraph;
import com.zenvibex.prediction.TokenizedText;

import java.util.List;
import java.util.Vector;

/**
 * The caret is a SuggestionRect whose left and top fields give the segment index and the token
 * index inside that segment, and whose right and bottom fields give the selection end.
 * caretStartPixel and caretEndPixel hold the same two positions as flat offsets into the whole
 * text.
 */
public class PredictiveTextEditor extends BaseTextEditor implements PagesCallback, TextEditor {

    /**
     * Stores the collaborators and starts with the caret at offset 0, in PREPEND state, with no
     * candidate request pending. The listener is only stored here; unlike setListener, this
     * constructor makes no addListener call on it.
     */
    public PredictiveTextEditor(PageSource listener, TokenParagraph segments, SuggestionRect caret, SuggestionList candidates,
                                SuggestionLexiconHolder layout, SuggestionLocaleProvider localeSource) {
        this.listener = listener;
        this.segments = segments;
        this.caret = caret;
        caretStartPixel = 0;
        caretEndPixel = 0;
        this.candidates = candidates;
        this.layout = layout;
        this.localeSource = localeSource;
        state = EditState.PREPEND;
        focusedWord = null;
        previousText = null;
        candidatesPending = false;
        mergedWord = null;
        preciseMode = false;
    }

    /**
     * Rebuilds the editor from scratch for new text and a selection given as flat offsets. The
     * caret is forced to (0, 0) and updateCaretPixels runs before setCaret, so setCaret compares
     * the requested offsets against a known start of 0. A request for offsets 0,0 therefore
     * changes nothing and leaves the caret at the start. Shift is cleared to NONE before
     * evaluateAutocaps, so the automatic-capitals decision starts from a clean mode, and the final
     * notifyShiftChanged reports whatever mode that produced.
     */
    @Override
    public void reset(String text, int selectStart, int selectEnd) {
        DebugLogger.instance.debug("reset");

        segments.clear();
        focusedWord = null;
        previousText = null;
        candidatesPending = false;
        preciseMode = false;

        // Null or empty text is not tokenized, so the segment list stays empty and the later caret
        // and suggestion steps work on an empty paragraph.
        if( (text != null) && (!text.equals("")) ) {
            segments.tokenize(0, layout.getLexicon(), text, localeSource.getLocale());
        }

        caret.setPoint(0, 0);
        state = EditState.PREPEND;
        shiftMode = CapsState.NONE;

        updateCaretPixels();

        setCaret(selectStart, selectEnd);

        evaluateAutocaps();
        updateSuggestions(null, null);
        updateCaretPixels();
        
        notifyShiftChanged(shiftMode, true);

    }

    /**
     * Starting input is the same as a full reset. Any previous segments, focused word and pending
     * candidate state are discarded.
     */
    @Override
    public void startInput(String text, int selectStart, int selectEnd) {
        reset(text, selectStart, selectEnd);
    }

    /**
     * Reports the cached flat offset of the caret start as last computed by updateCaretPixels;
     * nothing is recomputed here.
     */
    @Override
    public int getCursor() {
        return getCaretStartPixel();
    }

    @Override
    public void setSelection(int start, int end) {
        setCaret(start, end);
    }

    /**
     * False between a candidate request made by updateSuggestions and its answer in onPagesLoaded.
     * The paths that fill the punctuation list at once clear the flag immediately.
     */
    @Override
    public boolean isReady() {
        return !candidatesPending;
    }

    /**
     * Converts the word/token caret into flat offsets: it sums getLength of every segment before
     * caret.left, then adds the offset inside the current segment. In the append states the caret
     * is treated as sitting after the whole current word, so that word's full length is added. In
     * the insert, prepend and selection states charOffsetOf(caret.top) gives the partial offset.
     * With segments "hi", " ", "there" and the caret at segment 2, token 3 in
     * UNMERGED_INSERT_WORD, the start is 2 + 1 + charOffsetOf(3), which is 6 if each token is one
     * character.
     */
    void updateCaretPixels() {
        // Both indexes at zero mean the very start of the text, so no segment is read, even when
        // the list is empty.
        if( (caret.left == 0) && (caret.top == 0) ) {
            caretStartPixel = 0;
        } else {
            caretStartPixel = 0;

            // A caret past the last segment is pulled back to index segments.size(). syncCaret
            // then sets token 0, because no segment exists at that index. This keeps the summing
            // loop below inside the list.
            if (caret.left > segments.size()) {
                DebugLogger.instance.debug("caret.wordDot is in an invalid position: " + caret + " " + segments.size());
                caret.setPoint(segments.size(), 0);
                syncCaret();
            }

            for (int i = 0; i < caret.left; i++) {
                caretStartPixel += segments.getSegment(i).getLength();
            }

            // When caret.top is 0 the caret sits at the start of segment caret.left, and the sum
            // alone is the answer; the switch only adds the part inside that segment.
            if (caret.top != 0) {
                switch (state) {
                    case MERGED_APPEND_WORD:
                    case APPEND_WORD_NEW:
                    case UNMERGED_APPEND_WORD:
                    case APPEND_DELIM_SPACE:
                    case APPEND_AUTOSPACE:
                    case APPEND_AUTOSINGLESPACE:
                    case APPEND_SINGLESPACE:
                    case APPEND_SPACE:
                    case APPEND_DELIM_CAND:
                    case APPEND_DELIM_NOCAND:
                        caretStartPixel += getCurrentWord().getLength();
                        break;
                    case MERGED_INSERT_WORD:
                    case PREPEND:
                    case UNMERGED_INSERT_WORD:
                    case SELECTION:
                        caretStartPixel += getCurrentWord().charOffsetOf(caret.top);
                        break;
                }
            }
        }

        // Without a selection the end offset equals the start. With one, the end is derived the
        // same way from caret.right and caret.bottom, except that segments.getSegment(caret.right)
        // is read directly. In the append states the full length of that end segment is added.
        if( !caret.hasArea() ) {
            caretEndPixel = caretStartPixel;
        } else {
            if ((caret.right == 0) && (caret.bottom == 0)) {
                caretEndPixel = 0;
            } else {
                caretEndPixel = 0;

                for (int i = 0; i < caret.right; i++) {
                    caretEndPixel += segments.getSegment(i).getLength();
                }

                if (caret.bottom != 0) {
                    switch (state) {
                        case MERGED_APPEND_WORD:
                        case APPEND_WORD_NEW:
                        case UNMERGED_APPEND_WORD:
                        case APPEND_DELIM_SPACE:
                        case APPEND_AUTOSPACE:
                        case APPEND_AUTOSINGLESPACE:
                        case APPEND_SINGLESPACE:
                        case APPEND_SPACE:
                        case APPEND_DELIM_CAND:
                        case APPEND_DELIM_NOCAND:
                            caretEndPixel += segments.getSegment(caret.right).getLength();
                            break;
                        case MERGED_INSERT_WORD:
                        case PREPEND:
                        case UNMERGED_INSERT_WORD:
                        case SELECTION:
                            caretEndPixel += segments.getSegment(caret.right).charOffsetOf(caret.bottom);
                            break;
                    }
                }
            }
        }
    }
    
	@Override
	public int getCaretStartPixel() {
		return caretStartPixel;
	}

	@Override
	public int getCaretEndPixel() {
		return caretEndPixel;
	}

	/**
	 * Maps flat start and end offsets back to segment and token indexes and passes the result
	 * through applyEvent, so the state machine can finish or report the word being left. Nothing
	 * happens when both offsets already equal the cached ones. The scan takes the first segment
	 * whose running total reaches the offset, so an offset exactly at a boundary lands at the end
	 * of the earlier word. With "hi" and " ", offset 2 gives segment 0 and tokenIndexAt(2), while
	 * offset 3 gives segment 1 and tokenIndexAt(1).
	 */
	@Override
	public void setCaret(int startPixel, int endPixel) {
        DebugLogger.instance.debug("setCaret: " + startPixel + ", " + endPixel);

        if((startPixel != getCaretStartPixel()) || (endPixel != getCaretEndPixel())) {
            int caretIndex = 0;
            int flatIndex = 0;

            // Offset 0, and any negative offset, leaves the caret at segment 0, token 0.
            if(startPixel > 0) {
                int flatLength = 0;
                for (int i = 0; i < segments.size(); i++) {
                    TokenizedText word = segments.getSegment(i);
                    int wordLength = word.getLength();
                    // The last segment takes any offset beyond the end of the text, so an
                    // out-of-range offset lands in it instead of running off the list.
                    if ((flatLength + wordLength >= startPixel) || (i == segments.size() - 1)) {
                        flatIndex = word.tokenIndexAt(startPixel - flatLength);

                        // Caps the token index at the segment's getLength value, which bounds the
                        // result for offsets past the end of the last segment.
                        if (flatIndex >= word.getLength())
                            flatIndex = word.getLength();

                        break;
                    } else {
                        flatLength += wordLength;
                        caretIndex++;
                    }
                }
            }

            // Equal offsets become a plain caret move, and unequal ones become a selection whose
            // end is found by the same scan. The event is skipped when the new rectangle equals
            // the current caret, so a no-op causes no state change and no host notification.
            if( startPixel == endPixel ) {
                SuggestionRect newCaret = new SuggestionRect(caretIndex, flatIndex);
                if(!newCaret.equals(caret))
                    applyEvent(EditEvent.SET_CARET, null, null, newCaret);
            } else {
                int endIndex = 0;
                int endFlatIndex = 0;

                if (endPixel > 0) {
                    int flatLength = 0;
                    for (int i = 0; i < segments.size(); i++) {
                        TokenizedText word = segments.getSegment(i);
                        int wordLength = word.getLength();
                        if ((flatLength + wordLength >= endPixel) || (i == segments.size() - 1)) {
                            endFlatIndex = word.tokenIndexAt(endPixel - flatLength);

                            if (endFlatIndex >= word.getLength())
                                endFlatIndex = word.getLength();

                            break;
                        } else {
                            flatLength += wordLength;
                            endIndex++;
                        }
                    }
                }

                SuggestionRect newCaret = new SuggestionRect(caretIndex, flatIndex, endIndex, endFlatIndex);
                if(!newCaret.equals(caret))
                    applyEvent(EditEvent.SET_SELECTION, null, null, newCaret);
            }
        }
	}

	/**
	 * Moves the caret forward by word. It goes to the end of the current acceptable word if it is
	 * not already there; otherwise it goes to the end of the next acceptable segment, skipping
	 * others but never passing the last segment. Composing text is finished first. The caret moves
	 * directly here, not through applyEvent. The state is recomputed only at the end, so
	 * updateSuggestions still sees the state from before the move.
	 */
	@Override
	public void nextWord() {
		notifyFinishComposingText();
        // caret.top below countTokens means the caret is inside or at the start of this word, so
        // syncCaret alone carries it to the word end.
        if(getCurrentWord() != null && getCurrentWord().isAcceptable() && caret.top < getCurrentWord().countTokens()) {
			syncCaret();
		} else {
			if(getCaretIndex() < segments.size() - 1) {
				caret.setPoint(caret.left + 1, 0);
				while(getCaretIndex() < segments.size() - 1 && !getCurrentWord().isAcceptable())
					caret.setPoint(caret.left + 1, 0);
				syncCaret();
			}
		}

		updateCaretPixels();
		notifySetCaret(caretStartPixel);
		reapplyCase();
		updateSuggestions(null, null);
		state = computeStateFromCaret();
	}

	/**
	 * Mirror of nextWord. When the caret is past the first token of the current acceptable word,
	 * it jumps to that word's start. Otherwise it goes to the start of the nearest earlier
	 * acceptable segment, or to segment 0 if none is found. Unlike nextWord it leaves caret.top at
	 * 0 and does not call syncCaret, so the caret lands before the word.
	 */
	@Override
	public void previousWord() {
		notifyFinishComposingText();
        if(getCurrentWord() != null && getCurrentWord().isAcceptable() && caret.top > 0) {
			caret.setPoint(caret.left, 0);
		} else {
			if(getCaretIndex() > 0) {
				caret.setPoint(caret.left - 1, 0);
				while(getCaretIndex() > 0 && !getCurrentWord().isAcceptable())
					caret.setPoint(caret.left - 1, 0);
			}
		}

		updateCaretPixels();
		notifySetCaret(caretStartPixel);
		reapplyCase();
		updateSuggestions(null, null);
		state = computeStateFromCaret();
	}

	/**
	 * Replacing the text goes through reconcile, so text that has not changed only moves the
	 * caret.
	 */
	@Override
	public void setText(String text, int selectStart, int selectEnd) {
        reconcile(text, selectStart, selectEnd);
	}

	/**
	 * Brings the segments in line with text reported by the host. If the text differs from the
	 * joined segments, the word in progress is committed and reset re-tokenizes everything. If the
	 * text is unchanged, negative offsets mean there is no caret information. When both offsets
	 * are non-negative the caret is moved or a selection is made. When only selectStart is
	 * non-negative the single-offset setCaret is used.
	 */
	@Override
	public void reconcile(String text, int selectStart, int selectEnd) {
        DebugLogger.instance.debug("reconcile " + text + " - " + selectStart + " - " + selectEnd);
        if(text == null) text = "";
		if (!text.equals(segments.toString()) ) {
            DebugLogger.instance.debug("reconcile modified text");
            commitWord();
            // The new Vector takes the old segment objects before reset clears the paragraph, so
            // they stay reachable for matching after re-tokenizing.
            List preservedTokens = new Vector( segments.subSegments(0, segments.size()) );
			reset(text, selectStart, selectEnd);
			TokenizedText word;
            // Reuse the previous word objects wherever the text is unchanged
            for(int i = 0; i < segments.size(); i++) {
            	word = segments.getSegment(i);

            	// Once every preserved segment has been reused, the remaining new segments keep
            	// their fresh tokenization and the method returns.
            	if( preservedTokens.size() == 0 )
            		return;

            	// Each preserved segment is matched at most once because it is removed on a match.
            	// With two equal words in both texts, the first new one takes the first old one
            	// and the second takes the second. focusedWord is re-pointed when reset had left
            	// it on a segment that is being replaced.
            	for(int j = 0; j < preservedTokens.size(); j++) {
            		TokenizedText prev = (TokenizedText) preservedTokens.get(j);
            		if(word.getText().equals( prev.getText() )) {
            			if(word == focusedWord)
            				focusedWord = prev;
            			segments.setSegment(i, prev);
	            		preservedTokens.remove(j);
	            		break;
	            	}
            	}
            }
			return;
		} else if( ( (selectStart >= 0) && (selectEnd >= 0) ) ) {
            DebugLogger.instance.debug("reconcile modified caret");
            setCaret(selectStart, selectEnd);
		} else if((selectStart >= 0) ){
            DebugLogger.instance.debug("reconcile modified caret");
            setCaret(selectStart);
        }
    }

	/**
	 * Feeds literal text in as taps instead of lexicon lookups. A one-character string becomes a
	 * single token, and longer text is split by TokenizedText with each token going through
	 * insertTap. Null or empty text does nothing.
	 */
	@Override
	public void enterText(String text) {
        DebugLogger.instance.debug("preciseEntry: \"" + text + "\"");
        if((text != null) && (text.length() != 0)) {
            if(text.length() > 1) {
                TokenizedText tokenized = new TokenizedText(text, localeSource.getLocale());
                // preciseMode is raised only while a multi-token string is being entered. The
                // INSERT_DELIMITER cases read it and then skip automatic spacing, so punctuation
                // inside entered text gets no inserted space. It is cleared after the loop.
                if(tokenized.getEffectiveTokenCount() > 1) preciseMode = true;
                for( int i = 0; i < tokenized.getEffectiveTokenCount(); i++ ) {
                    TextToken token = tokenized.getToken(i);
                    // The shift mode is read again for each token. insertTap drops a one-shot
                    // SHIFT to NONE, and applyEvent then re-evaluates automatic capitals, so later
                    // tokens are capitalized only if the mode is still capitalizing when they are
                    // reached.
                    if(getShiftMode().isCapitalizing())
                        token.setCapitalized(true);
                    insertTap(token);
                }
                preciseMode = false;
            } else {
                TextToken token = new TextToken(text, localeSource.getLocale());
                if(getShiftMode().isCapitalizing())
                    token.setCapitalized(true);
                insertTap(token);
            }
        }
	}

    /**
     * Only a real change of mode triggers a new candidate request. Setting the same mode again
     * leaves the current list alone.
     */
    @Override
    public void setShift(CapsState shiftState) {
        CapsState old = super.getShiftMode();
        super.setShift(shiftState);
        if(old != shiftState)
            updateSuggestions(null, null);
    }

    /**
     * Turns a normalized touch point into a token resolved by the current lexicon. Coordinates are
     * clamped to the 0..1 range first, so x = 1.3 is treated as 1 and y = -0.2 as 0.
     */
    @Override
    public void press(float x, float y) {
        DebugLogger.instance.debug("press:");
        if(x < 0) x = 0; else if(x > 1) x = 1;
        if(y < 0) y = 0; else if(y > 1) y = 1;

        TextToken token = new TextToken(layout.getLexicon(), new SuggestionPointF(x, y), localeSource.getLocale());
        if(getShiftMode().isCapitalizing())
            token.setCapitalized(true);

        DebugLogger.instance.debug("press shift state:" + shiftMode);
        DebugLogger.instance.debug("press tap " + token + " - shift: " + token.isCapitalized());
        insertTap(token);
    }

    /**
     * Routes one token to the matching event inside one batch edit. A one-shot SHIFT is dropped
     * before the event, so the token keeps the capital already set on it but the next key is not
     * shifted. Whitespace is tested before symbols, so a token that is both is handled as a space.
     */
    void insertTap(TextToken token) {
        notifyBeginBatchEdit();

        if(getShiftMode() == CapsState.SHIFT)
            applyShift(CapsState.NONE);

        if( token.isWhitespace() ){
            applyEvent(EditEvent.INSERT_SPACE, token, null, null);
        } else if( token.isSymbol() ) {
            applyEvent(EditEvent.INSERT_DELIMITER, token, null, null);
        } else
            applyEvent(EditEvent.INSERT_LETTER, token, null, null);

        notifyEndBatchEdit();
    }

    /**
     * No INSERT_SPACE case in applyEvent reads the tap, directly or after a replay, so passing
     * null is enough for the space key.
     */
    @Override
    public void insertSpace() {
        DebugLogger.instance.debug("space");
        notifyBeginBatchEdit();
        applyEvent(EditEvent.INSERT_SPACE, null, null, null);
        notifyEndBatchEdit();
    }

    /**
     * How much goes depends on the state: a whole composing word, the word before the caret, or a
     * run of separator segments and possibly the word before them.
     */
    @Override
    public void deleteWord() {
        DebugLogger.instance.debug("deleteWord");
        notifyBeginBatchEdit();
        applyEvent(EditEvent.DELETE_WORD, null, null, null);
        notifyEndBatchEdit();
    }

    /**
     * Most states route this to backspace(). In PREPEND at the very start of the text, the host is
     * only asked to delete one unit before the caret.
     */
    @Override
    public void deleteCharacter() {
        DebugLogger.instance.debug("deleteCharacter");
        notifyBeginBatchEdit();
        applyEvent(EditEvent.DELETE_CHARACTER, null, null, null);
        notifyEndBatchEdit();
    }

    /**
     * The newline is sent as a delimiter token. appendKeyWithFlag commits line breaks at once,
     * even when a path calls it with the composing flag set.
     */
    @Override
    public void insertNewline() {
        DebugLogger.instance.debug("enter");
        notifyBeginBatchEdit();
        applyEvent(EditEvent.INSERT_DELIMITER, new TextToken("\n", localeSource.getLocale()), null, null);
        notifyEndBatchEdit();
    }

    /**
     * Applies candidate results only while a request is pending and only if the list object is the
     * one candidates currently holds. Results for an earlier request are therefore ignored by
     * identity. It is synchronized on the same monitor as applyEvent, so the
     * DISAMBIGUATION_COMPLETE event it sends cannot interleave with an edit from another thread.
     */
    @Override
    public synchronized void onPagesLoaded( List pages ) {
        if( candidatesPending && (candidates.getItems() == pages )) {
            // After a word deletion, mergedWord holds the removed word. The first result is
            // removed when its text differs from that word. A list longer than three is then
            // trimmed to keep the preset entries and only three non-preset ones. For [P1, A, B,
            // P2, C, D, E], where the P entries are preset, the loop counts P1, A, B, P2 and C,
            // stops at D and keeps those five.
            if(mergedWord != null && pages != null && pages.size() > 0) {
                if( !( (SuggestionCandidate) pages.get(0) ).getText().equals(mergedWord.getText()) ) pages.subList(0, 1).clear();
                if( pages.size() > 3) {
                    int wordCount = 0;
                    int fullWordCount = 0;
                    for (Object page1 : pages) {
                        SuggestionCandidate page = (SuggestionCandidate) page1;
                        if (page.isPreset()) {
                            wordCount++;
                        } else if (fullWordCount > 2) {
                            break;
                        } else {
                            fullWordCount++;
                            wordCount++;
                        }
                    }
                    pages.subList(wordCount, pages.size()).clear();
                }
            }

            // The event runs while candidatesPending is still true, and the flag is cleared only
            // afterwards. Case is applied to the results after the state machine has selected or
            // applied a candidate, and notifyReset is called last.
            applyEvent(EditEvent.DISAMBIGUATION_COMPLETE, null, null, null);
            candidatesPending = false;

            applyCase( pages );
            candidates.notifyReset();
        }
    }

    /**
     * Asks the list for its best index and selects it through the normal selectCandidate path.
     */
    @Override
    public void selectFirstCandidate() {
        selectCandidate(candidates.selectBest());
    }

    /**
     * Marks a candidate as chosen and applies it to the focused word in one batch edit. It returns
     * whatever index candidates.selectIndex reports.
     */
    @Override
    public int selectCandidate( int candidateIndex ) {
        DebugLogger.instance.debug("selectCandidate: " + candidateIndex);
        notifyBeginBatchEdit();
        int retIndex = candidates.selectIndex( candidateIndex, true );
        applyEvent(EditEvent.SELECT_CANDIDATE, null, null, null);
        notifyEndBatchEdit();
        return retIndex;
    }

    /**
     * Replaces the text of focusedWord with the selected candidate, choosing how to edit the host
     * text from where that word lies relative to the caret. Each branch first removes the old text
     * around the caret, or re-sends the composing text in the states that keep the word composing.
     * It then calls applyCandidate on the word and writes out the new text. Nothing happens when
     * no word is focused or nothing is selected. If no branch matches, the word is left unchanged.
     */
    void applyCandidate() {
        SuggestionCandidate candidate = candidates.getSelected();
        if(focusedWord != null) {
            if(candidate != null) {
                String oldWord = focusedWord.toString();

                TokenizedText current = getCurrentWord();
                TokenizedText prev = segments.getSegment(caret.left - 1);
                TokenizedText next = segments.getSegment(caret.left + 1);

                // The word ends at the caret, either because the caret is at the end of the
                // current word or because it is at the start of the next one with the previous
                // word focused. Its full length is deleted before the caret and the new text is
                // committed.
                if( ( state == EditState.UNMERGED_APPEND_WORD ) || ( state == EditState.MERGED_APPEND_WORD ) || ((focusedWord == prev) && (state == EditState.PREPEND)) ) {
                    notifyDeleteSurrounding(focusedWord.getLength(), 0);
                    focusedWord.applyCandidate(candidate);
                    notifyCommitText(focusedWord.toString(), 1);
                } else if( ( state == EditState.UNMERGED_INSERT_WORD ) || ( state == EditState.MERGED_INSERT_WORD ) ) {
                    int index = current.charOffsetOf(caret.top);
                    notifyDeleteSurrounding(index, current.getLength() - index);
                    focusedWord.applyCandidate(candidate);
                    notifyCommitText(current.toString(), 1);
                    syncCaret();
                } else if(focusedWord == next) {
                    notifyDeleteSurrounding(0, next.getLength());
                    focusedWord.applyCandidate(candidate);
                    notifyCommitText(next.toString(), 0);
                    reapplyCase();
                } else if((focusedWord == current) && (state == EditState.PREPEND) ) {
                    notifyDeleteSurrounding(0, current.getLength());
                    focusedWord.applyCandidate(candidate);
                    notifyCommitText(current.toString(), 0);
                    reapplyCase();
                } else if((focusedWord == prev) && (state == EditState.APPEND_DELIM_SPACE)) {
                    focusedWord.applyCandidate(candidate);
                    notifySetComposingText(focusedWord.toString() + TokenizedText.blank().toString(), 1);
                } else if((focusedWord == current) && (state == EditState.APPEND_DELIM_CAND)) {
                    focusedWord.applyCandidate(candidate);
                    notifySetComposingText(focusedWord.toString(), 1);
                } else if ((state == EditState.APPEND_WORD_NEW) && (focusedWord == current)) {
                    focusedWord.applyCandidate(candidate);
                    notifySetComposingText(focusedWord.toString(), 1);
                }

                String newWord = focusedWord.toString();

                // The old spelling loses one count and the new one gains one, so replacing "teh"
                // by "the" sends ("teh", -1) and then ("the", 1). Merged and newly composed words
                // are excluded, and a candidate that leaves the text unchanged sends nothing.
                if( (state != EditState.MERGED_APPEND_WORD) && (state != EditState.MERGED_INSERT_WORD) && (state != EditState.APPEND_WORD_NEW) && (!oldWord.equals(newWord)) ) {
                    if( learning && (listener != null)) {
                        listener.updatePage(oldWord, -1);
                        listener.updatePage(newWord, 1);
                    }
                }
            }
        }
    }
    
	/**
	 * Accepts the selected candidate and moves past it in one batch edit, after clearing a
	 * one-shot SHIFT. A preset candidate is passed to listener.deletePage and confirmed as
	 * CONFIRM_EMOJI_CANDIDATE. Anything else, including no selection, is confirmed as
	 * CONFIRM_CANDIDATE. With an empty list no event runs, so the caret and state stay as they
	 * are.
	 */
	@Override
	public void confirmCandidate() {
        DebugLogger.instance.debug("confirmCandidate");
        notifyBeginBatchEdit();

        if(getShiftMode() == CapsState.SHIFT)
            applyShift(CapsState.NONE);


        if(candidates.getCount() != 0){
            SuggestionCandidate candidate = candidates.getSelected();
            if( (candidate != null) && candidate.isPreset() ) {
                listener.deletePage( candidates.getSelected().getText() );
                applyEvent(EditEvent.CONFIRM_EMOJI_CANDIDATE, null, null, null);
            } else
                applyEvent(EditEvent.CONFIRM_CANDIDATE, null, null, null);
        }

        notifyEndBatchEdit();
    }

    /**
     * Tokenizes the given text into new segments at caret.left. The caret goes to the end of the
     * segment at the insertion index plus the returned value minus one. For caret.left 4 and a
     * return of 3, the caret ends on segment 6.
     */
    void insertTokenized(String input) {
        int stringEnd = segments.tokenize(caret.left, layout.getLexicon(), input, localeSource.getLocale());
        caret.setPoint(stringEnd + caret.left - 1, 0);
        syncCaret();
    }

    /**
     * Sends a learning update for one segment and ignores missing or non-acceptable ones. Nothing
     * is sent unless learning is on and a listener is set.
     */
    void notifyWord(int index, int value) {
        if( learning && (listener != null) ) {
            TokenizedText word = segments.getSegment(index);
            if((word != null) && (word.isAcceptable()))
                listener.updatePage( word.toString(), value );
        }
    }

    /**
     * Like notifyWord, but it also scans outward on both sides of index until a missing or
     * non-acceptable segment. It then reports the run joined without separators. For acceptable
     * segments A, B, C and index 1 it sends "B" and then "ABC"; a lone segment sends only itself.
     */
    void notifyWordGroup(int index, int value) {
        if( learning && (listener != null) ) {
            TokenizedText word = segments.getSegment(index);

            if((word != null) && (word.isAcceptable())) {
                listener.updatePage( word.toString(), value );
                String dotWord = word.toString();

                int wordCount = 1;

                int i = index - 1;
                while(i >= 0) {
                    TokenizedText prevWord = segments.getSegment(i);
                    if((prevWord != null) && (prevWord.isAcceptable())) {
                        dotWord = prevWord.toString() + dotWord;
                        wordCount++;
                    } else {
                        break;
                    }
                    i--;
                }

                i = index + 1;
                while(i < segments.size()) {
                    TokenizedText prevWord = segments.getSegment(i);
                    if((prevWord != null) && (prevWord.isAcceptable())) {
                        dotWord = dotWord + prevWord.toString();
                        wordCount++;
                    } else {
                        break;
                    }
                    i++;
                }

                if(wordCount > 1)
                    listener.updatePage( dotWord, value );
            }
        }
    }

    /**
     * Removes the selected tokens from the segments and returns them as one string. It returns ""
     * when there is no selection or no segment at caret.left. The host deletion is sent after the
     * caret collapses, as the cut length deleted after the caret.
     */
    String cutSelection() {
        String cutString = "";
        if( caret.hasArea() ) {
            TokenizedText start = segments.getSegment(caret.left);
            TokenizedText end = segments.getSegment(caret.right);

            if (start != null) {
                // Across segments, three parts are cut in order: the tail of the start segment,
                // every whole segment strictly between, and the head of the end segment. Emptied
                // edge segments are then removed. The code treats the end segment as sitting at
                // caret.left + 1 after removeRange. Once an empty start is removed, the end
                // segment sits at caret.left, which is why the same index is removed twice.
                if (caret.left != caret.right) {
                    cutString += start.cutRange(caret.top, start.countTokens()).toString();
                    for (TokenizedText word : (List<TokenizedText>)segments.removeRange(caret.left + 1, caret.right)) {
                        cutString += word.toString();
                    }

                    if (end != null) {
                        cutString += end.cutRange( 0, caret.bottom).toString();
                    }

                    if (start.getEffectiveTokenCount() == 0) {
                        segments.removeSegment(caret.left);
                        if ((end != null) && (end.getEffectiveTokenCount() == 0))
                            segments.removeSegment(caret.left);
                    } else {
                        if ((end != null) && (end.getEffectiveTokenCount() == 0))
                            segments.removeSegment(caret.left + 1);
                    }
                } else {
                    // Within one segment only the token range from caret.top to caret.bottom is
                    // cut. The segment is removed if no effective tokens remain.
                    cutString += start.cutRange( caret.top, caret.bottom ).toString();
                    if ( start.getEffectiveTokenCount() == 0 )
                        segments.removeSegment(caret.left);
                }

                caret.collapse();
                reapplyCase();
                notifyDeleteSurrounding(0, cutString.length());
            }
        }

        return cutString;
    }

    /**
     * Deletes one token before the caret and returns the state to use next. skipEmptyWords first
     * moves a caret at a segment start back to the end of the previous segment that has tokens, so
     * the removed token is the one just before the caret. At the very start of the text nothing
     * changes and the current state is kept.
     */
    EditState backspace() {
        EditState ret;
        skipEmptyWords();

        if( (caret.top == 0) && (caret.left == 0)) {
            ret = state;
        } else {
            caret.setPoint(caret.left, caret.top - 1);
            TokenizedText word = getCurrentWord();

            TextToken token = word.removeToken(caret.top);

            // A word still being composed is re-sent whole as composing text. Otherwise only the
            // removed token's length is deleted before the caret.
            if(state == EditState.APPEND_WORD_NEW) {
                notifySetComposingText( word.toString(), 1 );
            } else if(token != null)
                notifyDeleteSurroundingText(token.toString().length(), 0, true);

            // When the first token of a word goes, an emptied segment is removed and the caret
            // moves to the end of the previous segment. When tokens remain before the caret,
            // APPEND_WORD_NEW and MERGED_INSERT_WORD keep their state, and other states are
            // recomputed from the caret.
            if((caret.top == 0) && (state != EditState.MERGED_INSERT_WORD)) {
                if(word.getEffectiveTokenCount() == 0) {
                    segments.removeSegment(caret.left);
                }

                if(caret.left != 0) {
                    caret.setPoint(caret.left - 1, 0);
                    syncCaret();
                }
            } else if(state == EditState.APPEND_WORD_NEW) {
                return EditState.APPEND_WORD_NEW;
            } else if(state == EditState.MERGED_INSERT_WORD) {
                return EditState.MERGED_INSERT_WORD;
            }
            ret = computeStateFromCaret();
        }

        return ret;
    }

    /**
     * Completes the focused word or candidate when a candidate is confirmed, and returns the next
     * state. It first decides what is being confirmed: the word at the caret, pending punctuation,
     * an acceptable neighbouring word, or the selected candidate inserted as a new segment. When
     * something was handled, a following space is added or stepped over. That space step is
     * skipped when shouldAutoSpace returns true or a preset candidate was inserted.
     */
    EditState handleDelimiter() {
        boolean handled = false;
        boolean ret_val = false;

        TokenizedText current = segments.getSegment(caret.left);
        TokenizedText next = segments.getSegment(caret.left + 1);
        TokenizedText prev = segments.getSegment(caret.left - 1);

        // In PREPEND the caret is at the start of the current segment, so that segment is treated
        // as the one after the caret and nothing counts as before it. At segment 0 this shift is
        // not made.
        if(state == EditState.PREPEND && (caret.left != 0)) {
            prev = null;
            next = current;
            current = null;
        }

        // The caret is in or on a word being edited, so that word is confirmed where it stands.
        // Composition ends for a new word, and the caret moves to the word's end when it was
        // inside or before it.
        if((current != null) && ( (state == EditState.UNMERGED_INSERT_WORD) || (state == EditState.MERGED_INSERT_WORD) || ( state == EditState.UNMERGED_APPEND_WORD )
            || (state == EditState.MERGED_APPEND_WORD) || (state == EditState.APPEND_WORD_NEW) || (state == EditState.PREPEND))) {
            if(state == EditState.APPEND_WORD_NEW)
                notifyFinishComposingText();

            if((state == EditState.UNMERGED_INSERT_WORD) || (state == EditState.MERGED_INSERT_WORD) || (state == EditState.PREPEND)) {
                syncCaret();
                updateCaretPixels();
                reapplyCase();
            }

            handled = true;
        } else {
            // Confirming punctuation that is still composing commits it and leaves the
            // punctuation-candidate states. APPEND_DELIM_SPACE becomes APPEND_AUTOSPACE and
            // APPEND_DELIM_CAND becomes APPEND_DELIM_NOCAND, with no space handling afterwards.
            if(state == EditState.APPEND_DELIM_SPACE) {
                notifyFinishComposingText();
                return EditState.APPEND_AUTOSPACE;
            }

            if (state == EditState.APPEND_DELIM_CAND) {
                notifyFinishComposingText();
                return EditState.APPEND_DELIM_NOCAND;
            }

            // Otherwise an acceptable word right before a caret at a segment start is confirmed,
            // or failing that one right after the caret. The caret moves to the end of that word.
            if ((caret.top == 0) && (prev != null) && (prev.isAcceptable())) {
                caret.setPoint(caret.left - 1, 0);
                syncCaret();
                handled = true;
            } else if ((next != null) && (next.isAcceptable())) {
                caret.setPoint(caret.left + 1, 0);
                syncCaret();
                updateCaretPixels();
                reapplyCase();
                handled = true;
                // next is re-read so that the separator scan below starts after the word just
                // moved to.
                next = segments.getSegment(caret.left + 1);
            } else {
                // With no word next to the caret, the selected candidate itself is inserted. From
                // a punctuation list it goes in as a delimiter token; otherwise it becomes a new
                // word segment committed to the host.
                SuggestionCandidate candidate = candidates.getSelected();
                if(candidate != null) {
                    if (candidates.isPunctuation()) {
                        TextToken candToken = new TextToken(candidate.getText(), localeSource.getLocale());
                        boolean autoSpace = autoSpacing && candToken.isTrailingPunct();
                        if (autoSpace) {
                            autoSpace = (state == EditState.APPEND_AUTOSINGLESPACE);
                            autoSpace = (autoSpace) || (state == EditState.APPEND_AUTOSPACE);
                            autoSpace = (autoSpace) || (state == EditState.APPEND_DELIM_SPACE);
                        }
                        // Trailing punctuation after an automatic space replaces that space. The
                        // space segment at the caret and its text are removed, the punctuation
                        // goes in its place and a new space follows, so "Hi " plus "," becomes
                        // "Hi, ".
                        if (autoSpace) {
                            notifyDeleteSurrounding(segments.removeSegment(caret.left).getLength(), 0);
                            caret.setPoint(caret.left, 0);
                            appendKey(candToken);
                            caret.setPoint(caret.left + 1, 0);
                            insertSpaceToken();
                            return EditState.APPEND_AUTOSPACE;
                        } else {
                            caret.setPoint(caret.left + 1, 0);
                            appendKey(candToken);
                            return EditState.APPEND_DELIM_NOCAND;
                        }
                    } else {
                        // Outside PREPEND the caret is at the end of the segment at caret.left, so
                        // the new word goes at the next index. In PREPEND it goes in front of the
                        // segment at the caret.
                        if( state != EditState.PREPEND ) {
                            caret.setPoint(caret.left + 1, 0);
                        }
                        // A preset candidate skips the space handling below.
                        ret_val = (candidate.isPreset());

                        TokenizedText newWord = new TokenizedText(layout.getLexicon(), candidate.getText(), localeSource.getLocale());

                        next = segments.getSegment(caret.left);

                        segments.insertSegment(caret.left, newWord);
                        handled = true;
                        syncCaret();

                        notifyCommitText(newWord.toString(), 1);
                    }
                }
            }
        }

        EditState ret;

        if(handled) {
            // Word-group learning is sent only for words confirmed in the merged or newly composed
            // states.
            if((state == EditState.MERGED_INSERT_WORD) || (state == EditState.MERGED_APPEND_WORD) || (state == EditState.APPEND_WORD_NEW) ) {
                notifyWordGroup(caret.left, 1);
            }

            // Segments after the word that contain a word delimiter are stepped over instead of
            // adding more space. With none, one blank is inserted and committed. With exactly one
            // the state is APPEND_AUTOSINGLESPACE, and with more it is recomputed from the caret.
            if((!shouldAutoSpace()) && (!ret_val)) {
                int i = 0;
                while((next != null) && (next.hasWordDelimiter())) {
                    caret.setPoint(caret.left + 1, 0);
                    next = segments.getSegment(caret.left + 1);
                    i++;
                }

                if(i == 0) {
                    caret.setPoint(caret.left + 1, 0);
                    TokenizedText spaceToken = TokenizedText.blank();
                    segments.insertSegment(caret.left, spaceToken);
                    syncCaret();

                    notifyCommitText(spaceToken.toString(), 1);
                    ret = EditState.APPEND_AUTOSINGLESPACE;

                } else {

                    syncCaret();
                    updateCaretPixels();
                    reapplyCase();

                    if(i == 1)
                        ret = EditState.APPEND_AUTOSINGLESPACE;
                    else
                        ret = computeStateFromCaret();
                }
            } else {
                // When shouldAutoSpace returns true, or the candidate was preset, the caret just
                // moves to token 0 of the next segment index.
                caret.setPoint(caret.left + 1, 0);
                ret = computeStateFromCaret();
            }
        } else {
            ret = state;
        }

        return ret;
    }

    /**
     * Starts a new one-token word at caret.left, moves the caret to its end and shows the word as
     * composing text. Later letters extend it through insertIntoWordAppend.
     */
    void insertWord(TextToken token) {
        TokenizedText word = new TokenizedText(layout.getLexicon());
        word.insertToken( 0, token );
        segments.insertSegment( caret.left, word );

        syncCaret();
        notifySetComposingText( word.toString(), 1 );
    }

    /**
     * Inserts a blank segment at caret.left and commits its text at once. Callers set caret.left
     * to the insertion index first.
     */
    void insertSpaceToken() {
        TokenizedText word = TokenizedText.blank();
        segments.insertSegment( caret.left, word );

        syncCaret();
        notifyCommitText( word.toString(), 1 );
    }

    void appendKey(TextToken token) {
        appendKeyWithFlag(token, false);
    }

    /**
     * Inserts a one-token segment at caret.left and moves the caret to its end. With flag false
     * the text is committed. With flag true it stays composing, so the punctuation candidates can
     * still swap it, except that a line break is always committed.
     */
    void appendKeyWithFlag(TextToken token, boolean flag) {
        TokenizedText word = new TokenizedText(layout.getLexicon());
        word.insertToken( 0, token );
        segments.insertSegment( caret.left, word );
        syncCaret();
        if(!flag || token.isLineBreak())
            notifyCommitText( word.toString(), 1 );
        else
            notifySetComposingText( word.toString(), 1 );
    }

    /**
     * Inserts a token at the caret inside an existing word and commits only that token, so the
     * host text is edited in place rather than rewritten.
     */
    void insertIntoWord(TextToken token) {
        TokenizedText word = getCurrentWord();
        word.insertToken(caret.top, token);
        caret.setPoint(caret.left, caret.top + 1);
        notifyCommitText(token.toString(), 1);
    }

    /**
     * Appending variant for a word still being composed: after the token is added at the caret,
     * the whole word is re-sent as composing text.
     */
    void insertIntoWordAppend(TextToken token) {
        TokenizedText word = getCurrentWord();

        word.insertToken(caret.top, token);

        caret.setPoint(caret.left, caret.top + 1);

        notifySetComposingText( word.toString(), 1 );
    }

    // Waits up to 500 ms for pending candidates and applies the best one; false if none arrived
    boolean waitForCandidates() {
        // Polls every 10 ms and compares against the deadline by subtraction, so the comparison
        // stays correct if the clock value wraps. With liveCorrect the wait happens only while a
        // request is pending, suggestions are on and the focused word's last token is not precise.
        // When those conditions fail, no candidate is applied but the method still returns true.
        // It also returns true at once when neither liveCorrect nor suggesting is set.
        boolean didSelect = false;

        if( liveCorrect ) {
            if( candidatesPending && (suggesting) && ( (focusedWord == null || !focusedWord.isLastPrecise()) ) ) {
                long timeRelease = System.currentTimeMillis() + 500;

                while ((candidates.getCount() == 0) && (System.currentTimeMillis() - timeRelease < 0)) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                    }
                }

                if (candidates.getCount() == 0)
                    return didSelect;

                // selectBest followed by applyCandidate writes the best result into the word
                // before the caller moves on.
                candidates.selectBest();
                applyCandidate();
            }
        } else if( suggesting ) {
            if(candidatesPending) {
                long timeRelease = System.currentTimeMillis() + 500;

                while ((candidates.getCount() == 0) && (System.currentTimeMillis() - timeRelease < 0)) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            if (candidates.getCount() == 0)
                return didSelect;

            candidates.selectBest();
            applyCandidate();
        }

        return true;
    }

    /**
     * Scans back from the caret segment. It returns true when a segment reporting isComplete comes
     * before any whitespace segment, and false when whitespace comes first or the scan reaches the
     * start. Missing segments are skipped.
     */
    boolean isInWord() {
        boolean retval = false;
        for(int i = caret.left; i >= 0; i--) {
            if(segments.getSegment(i) != null) {
                if(segments.getSegment(i).hasWhitespace())
                    return retval;
                if(segments.getSegment(i).isComplete()) {
                    retval = true;
                    break;
                }
            }
        }
        return retval;
    }

    /**
     * Returns true when autoSpacing is off. Otherwise it returns true only when a punctuation
     * segment is found, scanning back from the caret, before any whitespace segment.
     * handleDelimiter adds or steps over spaces, and evaluateAutocaps considers capitals, only
     * when this returns false, so with autoSpacing off neither happens.
     */
    boolean shouldAutoSpace() {
        boolean retval;
        if(!autoSpacing)
            retval = true;
        else {
            retval = false;

            for(int i = caret.left; i >= 0; i--) {

                if(segments.getSegment(i) != null) {
                    if(segments.getSegment(i).hasWhitespace())
                        break;
                    if(segments.getSegment(i).hasPunctuation()) {
                        retval = true;
                        break;
                    }
                }
            }
        }
        return retval;
    }

    void refreshCandidates() {
        refreshCandidateList(false);
    }

    /**
     * Selects the list entry matching the focused word, passing select through. For a new word
     * whose tokens are all precise, the built text is matched instead. When that built text
     * differs from getText, it is applied at once through applyCandidate.
     */
    void refreshCandidateList(boolean select) {
        if(focusedWord != null) {
            if(focusedWord.isAllPrecise() && (state == EditState.APPEND_WORD_NEW)) {
                candidates.selectItem(focusedWord.buildText(), select);
                if(!focusedWord.buildText().equals(focusedWord.getText()))
                    applyCandidate();
            } else {
                candidates.selectItem(focusedWord.getText(), select);
            }
        }
    }

    // Runs one event through the editor state machine; returns the cut text for CUT, otherwise null
    synchronized String applyEvent( EditEvent operation, TextToken tap, String string, SuggestionRect newCaret ) {
        // Many cases change the state and call applyEvent again with the same arguments, returning
        // its result. The trailing autocaps, suggestion, caret and candidate-enable steps then run
        // once, in the inner call. An event with no case under the current state changes nothing
        // in the switch but still goes through those trailing steps.
        String cutText = null;

        DebugLogger.instance.debug("Start Update");
        DebugLogger.instance.debug("\t-> State: " + state);
        DebugLogger.instance.debug("\t-> Event: " + operation);
        if(tap != null)
            DebugLogger.instance.debug("\t-> Tap: \"" + tap + "\"");
        else
            DebugLogger.instance.debug("\t-> Tap: null");

        // mergedWord lives for one event. Only the DELETE_WORD cases set it, and it then filters
        // the suggestion request and the trimming in onPagesLoaded.
        mergedWord = null;

        // Typing or deleting a letter copies autoCorrect into suggesting. Other events keep the
        // last value, so a candidate confirmation uses the setting in force when the word was last
        // edited.
        if(operation == EditEvent.INSERT_LETTER || operation == EditEvent.DELETE_CHARACTER)
            suggesting = autoCorrect;

        switch(state){
            case PREPEND:
                switch(operation){
                    case SET_CARET:
                    case SET_SELECTION:
                        caret.copyFrom(newCaret);
                        state = computeStateFromCaret();
                        break;
                    case INSERT_LETTER:
                        insertWord(tap);
                        state = EditState.APPEND_WORD_NEW;
                        break;
                    case DELETE_WORD:
                    case DELETE_CHARACTER:
                        skipEmptyWords();
                        // If skipEmptyWords moved the caret back into a previous word, the event
                        // is replayed under the state it recomputed. Only at the very start of the
                        // text does a one-unit deletion go straight to the host, with the segments
                        // unchanged.
                        if((caret.top != 0) || (caret.left != 0) ) {
                            return applyEvent(operation, tap, string, newCaret);
                        }
                        notifyDeleteSurroundingText(1, 0, true);
                        state = EditState.PREPEND;
                        break;
                    case INSERT_DELIMITER:
                        // Punctuation stays composing so it can still be changed from the
                        // punctuation candidates. Other delimiters are committed.
                        if(tap.isPunctuation()) {
                            appendKeyWithFlag(tap, true);
                            state = EditState.APPEND_DELIM_CAND;
                        } else {
                            appendKeyWithFlag(tap, false);
                            state = EditState.APPEND_DELIM_NOCAND;
                        }
                        break;
                    case DISAMBIGUATION_COMPLETE:
                        refreshCandidates();
                        break;
                    case SELECT_CANDIDATE:
                        applyCandidate();
                        break;
                    case CONFIRM_CANDIDATE:
                    case CONFIRM_EMOJI_CANDIDATE:
                        state = handleDelimiter();
                        break;
                    case INSERT_SPACE:
                        insertSpaceToken();
                        state = EditState.APPEND_SPACE;
                        break;
                    case PASTE:
                        insertTokenized(string);
                        state = computeStateFromCaret();
                        break;
                }
                break;
            case SELECTION:
                switch(operation) {
                    case SET_CARET:
                    case SET_SELECTION:
                        caret.copyFrom(newCaret);
                        state = computeStateFromCaret();
                        break;
                   case INSERT_DELIMITER:
                   case INSERT_LETTER:
                   case INSERT_SPACE:
                   case PASTE:
                        // Typing over a selection cuts it first, then replays the event under the
                        // state of the collapsed caret.
                        cutSelection();
                        state = computeStateFromCaret();
                        return applyEvent(operation, tap, string, newCaret);
                    case CONFIRM_CANDIDATE:
                    case CONFIRM_EMOJI_CANDIDATE:
                    case SELECT_CANDIDATE:
                        // Candidate events drop the selection without deleting any text, then are
                        // replayed.
                        caret.collapse();
                        updateCaretPixels();
                        reapplyCase();
                        state = computeStateFromCaret();
                        return applyEvent(operation, tap, string, newCaret);
                   case DELETE_WORD:
                   case DELETE_CHARACTER:
                        // Either delete removes exactly the selected text and nothing more.
                        cutSelection();
                        state = computeStateFromCaret();
                        break;
                    case DISAMBIGUATION_COMPLETE:
                        refreshCandidates();
                        break;
                    // CUT has a case only under SELECTION, so in any other state it cuts nothing.
                    case CUT:
                        cutText = cutSelection();
                        state = computeStateFromCaret();
                        break;
                }
                break;
            case MERGED_INSERT_WORD:
            case MERGED_APPEND_WORD:
                switch (operation) {
                    case CONFIRM_CANDIDATE:
                    case CONFIRM_EMOJI_CANDIDATE:
                        state = handleDelimiter();
                        break;
                    case SELECT_CANDIDATE:
                        applyCandidate();
                        break;
                    case SET_CARET:
                    case SET_SELECTION:
                        // Leaving the word for another segment reports its word group for learning
                        // before the caret moves.
                        if(caret.left != newCaret.left)
                            notifyWordGroup(caret.left, 1);
                        caret.copyFrom(newCaret);
                        state = computeStateFromCaret();
                        break;
                    case INSERT_LETTER:
                        insertIntoWord( tap );
                        break;
                    case INSERT_DELIMITER:
                        // A caret at token 0 is really at the end of the previous segment, so it
                        // moves there and the event is replayed under the recomputed state. At
                        // segment 0 the caret stays put, and the recomputed state is PREPEND.
                        if(caret.top == 0) {
                            if(caret.left > 0) {
                                caret.setPoint(caret.left - 1, 0);
                                syncCaret();
                            }
                            state = computeStateFromCaret();
                            return applyEvent(operation, tap, string, newCaret);
                        }
                        // Inside a word, the segment is split at the caret into pre and post
                        // copies. post is inserted first and pre in front of it, and syncCaret
                        // leaves the caret at the end of pre. With "hello" and the caret at token
                        // 2, and one token per letter, the segments become "he" and "llo".
                        if(state == EditState.MERGED_INSERT_WORD) {
                            TokenizedText cutWord = segments.removeSegment(caret.left);
                            TokenizedText pre = cutWord.copyRange(0, caret.top);
                            TokenizedText post = cutWord.copyRange(caret.top, cutWord.getEffectiveTokenCount());
                            segments.insertSegment(caret.left, post);
                            segments.insertSegment(caret.left, pre);
                            syncCaret();
                        }
                        caret.setPoint(caret.left + 1, 0);
                        if(tap.isPunctuation()) {
                            appendKeyWithFlag(tap, true);
                            state = EditState.APPEND_DELIM_CAND;
                        } else {
                            appendKeyWithFlag(tap, false);
                            state = EditState.APPEND_DELIM_NOCAND;
                        }
                        // caret.left now points at the new delimiter, so left - 1 and left + 1 are
                        // the word parts on either side of it.
                        notifyWordGroup(caret.left - 1, 1);
                        notifyWordGroup(caret.left + 1, 1);
                        break;
                    // Same step-back and split rules as INSERT_DELIMITER, with a committed blank
                    // as the separator and APPEND_SINGLESPACE as the result.
                    case INSERT_SPACE:
                        if(caret.top == 0) {
                            if(caret.left > 0) {
                                caret.setPoint(caret.left - 1, 0);
                                syncCaret();
                            }
                            state = computeStateFromCaret();
                            return applyEvent(operation, tap, string, newCaret);
                        }
                        if(state == EditState.MERGED_INSERT_WORD) {
                            TokenizedText cutWord = segments.removeSegment(caret.left);
                            TokenizedText pre = cutWord.copyRange(0, caret.top);
                            TokenizedText post = cutWord.copyRange(caret.top, cutWord.getEffectiveTokenCount());
                            segments.insertSegment(caret.left, post);
                            segments.insertSegment(caret.left, pre);
                            syncCaret();
                        }
                        caret.setPoint(caret.left + 1, 0);
                        insertSpaceToken();
                        notifyWordGroup(caret.left - 1, 1);
                        notifyWordGroup(caret.left + 1, 1);
                        state = EditState.APPEND_SINGLESPACE;
                        break;
                    // After the same split, the segment at the caret is removed; in
                    // MERGED_INSERT_WORD that is the part before the caret. "hello" with the caret
                    // at token 2 loses "he" and keeps "llo". The caret then moves to the end of
                    // the previous segment, and the word's length is deleted before it in the
                    // host.
                    case DELETE_WORD:
                        if(caret.top == 0) {
                            if(caret.left > 0) {
                                caret.setPoint(caret.left - 1, 0);
                                syncCaret();
                            }
                            state = computeStateFromCaret();
                            return applyEvent(operation, tap, string, newCaret);
                        }
                        if(state == EditState.MERGED_INSERT_WORD) {
                            TokenizedText cutWord = segments.removeSegment(caret.left);
                            TokenizedText pre = cutWord.copyRange(0, caret.top);
                            TokenizedText post = cutWord.copyRange(caret.top, cutWord.getEffectiveTokenCount());
                            segments.insertSegment(caret.left, post);
                            segments.insertSegment(caret.left, pre);
                            syncCaret();
                        }
                        TokenizedText word = segments.removeSegment(caret.left);
                        // Only a whole word deleted from its end becomes mergedWord, so the next
                        // suggestions are filtered by it.
                        if(state == EditState.MERGED_APPEND_WORD)
                            mergedWord = word;
                        notifyWordGroup(caret.left, 1);
                        if(caret.left > 0) {
                            caret.setPoint(caret.left-1, 0);
                            syncCaret();
                        } else {
                            caret.setPoint(caret.left, 0);
                        }

                        notifyDeleteSurrounding(word.getLength(), 0);
                        state = computeStateFromCaret();
                        break;
                    // Pasting into a word splits it like the other inserts, and the text is
                    // tokenized in after the part before the caret.
                    case PASTE:
                        if(caret.top == 0) {
                            if(caret.left > 0) {
                                caret.setPoint(caret.left - 1, 0);
                                syncCaret();
                            }
                            state = computeStateFromCaret();
                            return applyEvent(operation, tap, string, newCaret);
                        }
                        if(state == EditState.MERGED_INSERT_WORD) {
                            TokenizedText cutWord = segments.removeSegment(caret.left);
                            TokenizedText pre = cutWord.copyRange(0, caret.top);
                            TokenizedText post = cutWord.copyRange(caret.top, cutWord.getEffectiveTokenCount());
                            segments.insertSegment(caret.left, post);
                            segments.insertSegment(caret.left, pre);
                            syncCaret();
                        }
                        caret.setPoint(caret.left + 1, 0);
                        insertTokenized( string );
                        state = computeStateFromCaret();
                        break;
                    case DISAMBIGUATION_COMPLETE:
                        refreshCandidates();
                        break;
                    case DELETE_CHARACTER:
                        state = backspace();
                        break;
                }
                break;
            case APPEND_WORD_NEW:
                switch(operation) {
                    case SET_CARET:
                    case SET_SELECTION:
                        // With liveCorrect, the best pending candidate is applied before the caret
                        // leaves the word. waitForCandidates is not called otherwise. The word
                        // group is reported only when the caret moves to another segment.
                        if(liveCorrect && waitForCandidates() && (caret.left != newCaret.left))
                            notifyWordGroup(caret.left, 1);
                        notifyFinishComposingText();
                        caret.copyFrom(newCaret);
                        state = computeStateFromCaret();
                        break;
                    case INSERT_LETTER:
                        insertIntoWordAppend( tap );
                        state = EditState.APPEND_WORD_NEW;
                        break;
                    case INSERT_SPACE:
                        // The word is corrected and, when waitForCandidates returns true, reported
                        // for learning. This happens before the composing text is finished and a
                        // blank is appended after the word.
                        if( waitForCandidates() )
                            notifyWordGroup(caret.left, 1);
                        notifyFinishComposingText();
                        caret.setPoint(caret.left + 1, 0);
                        insertSpaceToken();
                        state = EditState.APPEND_SINGLESPACE;
                        break;
                    case INSERT_DELIMITER:
                        if( waitForCandidates() )
                            notifyWordGroup(caret.left, 1);

                        notifyFinishComposingText();

                        // An automatic space follows trailing punctuation only when all of these
                        // hold: autoSpacing is on, the input is not multi-token enterText, and
                        // isInWord reports false. In that case "Hi" plus "," gives the segments
                        // "Hi", ",", " " in one step.
                        boolean autoSpace = autoSpacing;
                        autoSpace = (autoSpace) && (tap.isTrailingPunct());
                        autoSpace = (autoSpace) && (!preciseMode);
                        autoSpace = (autoSpace) && (!isInWord());

                        caret.setPoint(caret.left + 1, 0);
                        if( autoSpace ) {
                            TokenizedText word = new TokenizedText( layout.getLexicon() );
                            word.insertToken( 0, tap );
                            segments.insertSegment( caret.left, word );

                            caret.setPoint(caret.left + 1, 0);

                            TokenizedText separator = TokenizedText.blank();
                            segments.insertSegment( caret.left, separator );

                            syncCaret();

                            // Punctuation and its space stay composing, as APPEND_DELIM_SPACE, so
                            // the punctuation candidates can still replace them. Other trailing
                            // delimiters are committed together with the space.
                            if(tap.isPunctuation()) {
                                notifySetComposingText( word.toString() + separator.toString(), 1 );
                                state = EditState.APPEND_DELIM_SPACE;
                            } else {
                                notifyCommitText( word.toString() + separator.toString(), 1 );
                                state = EditState.APPEND_AUTOSINGLESPACE;
                            }
                        } else {
                            if(tap.isPunctuation()) {
                                appendKeyWithFlag(tap, true);
                                state = EditState.APPEND_DELIM_CAND;
                            } else {
                                appendKeyWithFlag(tap, false);
                                state = EditState.APPEND_DELIM_NOCAND;
                            }
                        }

                        break;
                    case SELECT_CANDIDATE:
                        applyCandidate();
                        break;
                    case CONFIRM_CANDIDATE:
                    case CONFIRM_EMOJI_CANDIDATE:
                        state = handleDelimiter();
                        break;
                    case DELETE_WORD:
                        // The composing word is removed outright and the composing text emptied.
                        // The removed word becomes mergedWord for the next suggestion request.
                        mergedWord = segments.removeSegment(caret.left);
                        if(caret.left > 0) {
                            caret.setPoint(caret.left-1, 0);
                            syncCaret();
                        } else {
                            caret.setPoint(caret.left, 0);
                        }
                        notifySetComposingText("", 1);
                        state = computeStateFromCaret();
                        break;
                    case PASTE:
                        // The word is corrected first; the return value is ignored because nothing
                        // here depends on whether a candidate was applied.
                        waitForCandidates();
                        notifyFinishComposingText();
                        caret.setPoint(caret.left + 1, 0);
                        insertTokenized(string);
                        state = computeStateFromCaret();
                        break;

                    case DELETE_CHARACTER:
                        state = backspace();
                        break;
                    case DISAMBIGUATION_COMPLETE:
                        // With liveCorrect, the best candidate is applied straight away, unless
                        // suggestions are off or the last token was typed precisely. Without
                        // liveCorrect, the list selects the word's own text and then moves to the
                        // best entry when suggesting.
                        if( liveCorrect ) {
                            if( suggesting && (focusedWord == null || !focusedWord.isLastPrecise())) {
                                candidates.selectBest();
                                applyCandidate();
                            } else
                                refreshCandidates();
                        } else {
                            refreshCandidateList(true);
                            if( suggesting )
                                candidates.selectBest();
                        }
                        break;
                }
                break;
            case APPEND_DELIM_CAND:
            case APPEND_DELIM_NOCAND:
            case APPEND_AUTOSPACE:
            case APPEND_AUTOSINGLESPACE:
            case APPEND_DELIM_SPACE:
            case APPEND_SINGLESPACE:
            case APPEND_SPACE:
                switch(operation) {
                    case SET_CARET:
                    case SET_SELECTION:
                        // Punctuation that is still composing is committed before the caret moves.
                        if(state == EditState.APPEND_DELIM_SPACE)
                            notifyFinishComposingText();
                        if(state == EditState.APPEND_DELIM_CAND)
                            notifyFinishComposingText();

                        caret.copyFrom(newCaret);
                        state = computeStateFromCaret();
                        break;
                    case INSERT_LETTER:
                        if(state == EditState.APPEND_DELIM_SPACE)
                            notifyFinishComposingText();

                        if(state == EditState.APPEND_DELIM_CAND)
                            notifyFinishComposingText();
                        // A letter after a separator starts a new word at the next index.
                        caret.setPoint(caret.left + 1, 0);
                        insertWord( tap );
                        state = EditState.APPEND_WORD_NEW;
                        break;
                    case CONFIRM_CANDIDATE:
                    case CONFIRM_EMOJI_CANDIDATE:
                        state = handleDelimiter();
                        break;
                    case SELECT_CANDIDATE:
                        applyCandidate();
                        break;
                    case INSERT_SPACE:
                        // With doubleSpace on, a second space right after a single space becomes a
                        // period. The period segment is inserted in front of the blank, the
                        // blank's text is deleted in the host, and ". " is set as composing text.
                        // So "Hi " plus a space gives "Hi. " in APPEND_DELIM_SPACE.
                        if( (state == EditState.APPEND_SINGLESPACE || state == EditState.APPEND_AUTOSINGLESPACE ) && doubleSpace) {
                            TokenizedText delim = TokenizedText.period();
                            segments.insertSegment( caret.left, delim );
                            caret.setPoint(caret.left + 1, 0);
                            syncCaret();
                            notifyDeleteSurrounding(TokenizedText.blank().getLength(), 0);
                            TokenizedText current = delim;
                            notifySetComposingText(current.toString() + TokenizedText.blank(), 1);
                            state = EditState.APPEND_DELIM_SPACE;
                        } else {
                            if( state == EditState.APPEND_DELIM_SPACE )
                                notifyFinishComposingText();
                            if( state == EditState.APPEND_DELIM_CAND )
                                notifyFinishComposingText();
                            TokenizedText current = getCurrentWord();
                            boolean hasSpace = false;
                            if (current != null)
                                hasSpace = current.hasWhitespace();

                            caret.setPoint(caret.left + 1, 0);
                            insertSpaceToken();

                            // A space right after a delimiter segment that has no whitespace
                            // counts as a single space, so a following space can become a period.
                            // Every other case gives APPEND_SPACE.
                            if ( (state != EditState.APPEND_DELIM_NOCAND && state != EditState.APPEND_DELIM_CAND) || hasSpace)
                                state = EditState.APPEND_SPACE;
                            else
                                state = EditState.APPEND_SINGLESPACE;
                        }
                        break;
                    case INSERT_DELIMITER:
                        if( state == EditState.APPEND_DELIM_SPACE )
                            notifyFinishComposingText();
                        if( state == EditState.APPEND_DELIM_CAND )
                            notifyFinishComposingText();

                        boolean autoSpace = autoSpacing;
                        autoSpace = (autoSpace) && (tap.isTrailingPunct());
                        autoSpace = (autoSpace) && (!preciseMode);

                        // Trailing punctuation moves in front of an automatic space only in the
                        // automatic-space states. The blank at the caret and its text are removed,
                        // then the punctuation and a new blank are inserted at that index.
                        if(autoSpace) {
                            autoSpace = (state == EditState.APPEND_AUTOSINGLESPACE);
                            autoSpace = (autoSpace) || (state == EditState.APPEND_AUTOSPACE);
                            autoSpace = (autoSpace) || ( state == EditState.APPEND_DELIM_SPACE );
                        }

                        if(autoSpace) {
                            notifyDeleteSurrounding(segments.removeSegment(caret.left).getLength(), 0);

                            TokenizedText word = new TokenizedText( layout.getLexicon() );
                            word.insertToken( 0, tap );
                            segments.insertSegment( caret.left, word );

                            caret.setPoint(caret.left + 1, 0);

                            TokenizedText separator = TokenizedText.blank();
                            segments.insertSegment( caret.left, separator );
                            syncCaret();

                            if(tap.isPunctuation()) {
                                notifySetComposingText( word.toString() + separator.toString(), 1 );
                                state = EditState.APPEND_DELIM_SPACE;
                            } else {
                                notifyCommitText( word.toString() + separator.toString(), 1 );
                                state = EditState.APPEND_AUTOSINGLESPACE;
                            }
                        } else {
                            caret.setPoint(caret.left + 1, 0);
                            if( tap.isPunctuation() ) {
                                appendKeyWithFlag(tap, true);
                                state = EditState.APPEND_DELIM_CAND;
                            } else {
                                appendKeyWithFlag(tap, false);
                                state = EditState.APPEND_DELIM_NOCAND;
                            }
                        }
                        break;
                    case DELETE_WORD:
                        if( state == EditState.APPEND_DELIM_SPACE )
                            notifyFinishComposingText();
                        if( state == EditState.APPEND_DELIM_CAND )
                            notifyFinishComposingText();

                        // Deletes backwards over a run of segments that have both whitespace and a
                        // word delimiter, stopping at the first other segment or at segment 0.
                        // When at most one such segment went and the caret is after a token, the
                        // word before is deleted too. If the blank qualifies, "one two " loses " "
                        // and then "two".
                        int offset = 0;
                        while(segments.getSegment(caret.left).hasWhitespace() && segments.getSegment(caret.left).hasWordDelimiter()) {
                            offset++;
                            TokenizedText word = segments.removeSegment(caret.left);
                            if(caret.left > 0) {
                                caret.setPoint(caret.left-1, caret.top);
                                syncCaret();
                                notifyDeleteSurrounding(word.getLength(), 0);
                            } else {
                                caret.setPoint(caret.left, 0);
                                notifyDeleteSurrounding(word.getLength(), 0);
                                break;
                            }
                        }

                        // The deleted word becomes mergedWord, so the next suggestions are
                        // filtered by it.
                        if((offset <= 1) && (caret.top > 0)) {
                            TokenizedText word = segments.removeSegment(caret.left);
                            mergedWord = word;

                            if(caret.left > 0) {
                                caret.setPoint(caret.left-1, caret.top);
                                syncCaret();
                            } else {
                                caret.setPoint(caret.left, 0);
                            }
                            notifyDeleteSurrounding(word.getLength(), 0);
                        }

                        state = computeStateFromCaret();
                        break;
                    case PASTE:
                        caret.setPoint(caret.left + 1, 0);
                        insertTokenized( string );
                        state = computeStateFromCaret();
                        break;
                    case DELETE_CHARACTER:
                        if( state == EditState.APPEND_DELIM_SPACE )
                            notifyFinishComposingText();
                        if( state == EditState.APPEND_DELIM_CAND )
                            notifyFinishComposingText();
                        state = backspace();
                        break;
                    case DISAMBIGUATION_COMPLETE:
                        refreshCandidates();
                        break;
                }
                break;
            // Any edit inside a word that is not yet merged first calls tokenize on that word with
            // the current locale, then replays the event as MERGED_INSERT_WORD. Caret moves and
            // candidate events are handled here directly.
            case UNMERGED_INSERT_WORD:

                switch(operation) {
                    case SET_CARET:
                    case SET_SELECTION:
                        caret.copyFrom(newCaret);
                        state = computeStateFromCaret();
                        break;
                    case INSERT_SPACE:
                    case INSERT_LETTER:
                        getCurrentWord().tokenize(localeSource.getLocale());
                        state = EditState.MERGED_INSERT_WORD;
                        return applyEvent(operation, tap, string, newCaret);
                    case INSERT_DELIMITER:
                        getCurrentWord().tokenize(localeSource.getLocale());
                        state = EditState.MERGED_INSERT_WORD;
                        return applyEvent(operation, tap, string, newCaret);
                    case DELETE_WORD:

                        getCurrentWord().tokenize(localeSource.getLocale());
                        state = EditState.MERGED_INSERT_WORD;
                        return applyEvent(operation, tap, string, newCaret);
                    case PASTE:
                        getCurrentWord().tokenize(localeSource.getLocale());
                        state = EditState.MERGED_INSERT_WORD;
                        return applyEvent(operation, tap, string, newCaret);
                    case DELETE_CHARACTER:
                        getCurrentWord().tokenize(localeSource.getLocale());
                        state = EditState.MERGED_INSERT_WORD;
                        return applyEvent(operation, tap, string, newCaret);
                    case CONFIRM_CANDIDATE:
                    case CONFIRM_EMOJI_CANDIDATE:
                        state = handleDelimiter();
                        break;
                    case SELECT_CANDIDATE:
                        applyCandidate();
                        break;
                    case DISAMBIGUATION_COMPLETE:
                        refreshCandidates();
                        break;
                }

                break;

            case UNMERGED_APPEND_WORD:
                switch(operation) {
                    case SET_CARET:
                    case SET_SELECTION:
                        caret.copyFrom(newCaret);
                        state = computeStateFromCaret();
                        break;
                    // Typing at the end of a committed word reopens it. The word is tokenized, its
                    // committed text is deleted before the caret and re-sent as composing text,
                    // and the letter is then appended under APPEND_WORD_NEW.
                    case INSERT_LETTER:
                        TokenizedText word = getCurrentWord();
                        word.tokenize(localeSource.getLocale());
                        notifyDeleteSurrounding(word.getLength(), 0);
                        notifySetComposingText( word.toString(), 1 );
                        state = EditState.APPEND_WORD_NEW;
                        return applyEvent(operation, tap, string, newCaret);
                    case SELECT_CANDIDATE:
                        applyCandidate();
                        break;
                    case CONFIRM_CANDIDATE:
                    case CONFIRM_EMOJI_CANDIDATE:
                        state = handleDelimiter();
                        break;
                    case INSERT_SPACE:
                        caret.setPoint(caret.left + 1, 0);
                        insertSpaceToken();
                        state = EditState.APPEND_SINGLESPACE;
                        break;
                    case INSERT_DELIMITER:
                        caret.setPoint(caret.left + 1, 0);
                        if(tap.isPunctuation()) {
                            appendKeyWithFlag(tap, true);
                            state = EditState.APPEND_DELIM_CAND;
                        } else {
                            appendKeyWithFlag(tap, false);
                            state = EditState.APPEND_DELIM_NOCAND;
                        }
                        notifyWordGroup(caret.left - 1, 1);
                        notifyWordGroup(caret.left + 1, 1);
                        break;
                    case PASTE:
                        caret.setPoint(caret.left + 1, 0);
                        insertTokenized(string);
                        state = computeStateFromCaret();
                        break;
                    // DELETE_WORD switches state without calling tokenize, while DELETE_CHARACTER
                    // tokenizes first; both then replay as MERGED_APPEND_WORD.
                    case DELETE_WORD:
                        state = EditState.MERGED_APPEND_WORD;
                        return applyEvent(operation, tap, string, newCaret);
                    case DELETE_CHARACTER:
                        getCurrentWord().tokenize(localeSource.getLocale());
                        state = EditState.MERGED_APPEND_WORD;
                        return applyEvent(operation, tap, string, newCaret);
                    case DISAMBIGUATION_COMPLETE:
                        refreshCandidates();
                        break;
                }

                break;
        }

        // Automatic capitals and a new candidate request are skipped when candidates arrive, so a
        // DISAMBIGUATION_COMPLETE cannot trigger another request. SELECT_CANDIDATE also keeps the
        // current list.
        if(operation != EditEvent.DISAMBIGUATION_COMPLETE ) {
            evaluateAutocaps();
        }

        if(operation != EditEvent.SELECT_CANDIDATE && (operation != EditEvent.DISAMBIGUATION_COMPLETE)) {
            updateSuggestions(mergedWord, operation);
        }

        updateCaretPixels();

        // The candidate list is enabled only in three cases: while a word is being appended, while
        // punctuation with an automatic space is pending, or right after a word was deleted.
        if( (state == EditState.UNMERGED_APPEND_WORD) || (state == EditState.MERGED_APPEND_WORD) || (state == EditState.APPEND_WORD_NEW) || (state == EditState.APPEND_DELIM_SPACE) || (mergedWord != null) ) {
            candidates.setEnabled(true);
        } else {
            candidates.setEnabled(false);
        }

        DebugLogger.instance.debug("Update Complete");
        DebugLogger.instance.debug("\t-> State: " + state);
        DebugLogger.instance.debug("\t-> Caret: (" + caret.left + ", " + caret.top + ") (" + caret.right + ", " + caret.bottom + ")");
        DebugLogger.instance.debug("\t-> Shift: " + shiftMode);
        DebugLogger.instance.debug("TextSegment contains: \"" + segments.toString() + "\"");

        TokenizedText s = getCurrentWord();
        if(s != null) {
            String str = "";
            for(int i = 0; i < s.getEffectiveTokenCount(); i++)
                str += "(\"" + s.getToken(i) + "\", " + s.getToken(i).isCapitalized() + ") ";
            DebugLogger.instance.debug("Current Word: " + str);
        }

        DebugLogger.instance.debug("\n");

        return cutText;
    }

    /**
     * Chooses between AUTO_SHIFT and NONE and applies it, unless the mode is CAPS_LOCK or SHIFT,
     * which are left alone; any other mode, FORCE_LOWER included, is replaced. AUTO_SHIFT is
     * chosen in PREPEND at segment 0. It is also chosen after separators when, walking back over
     * whitespace segments, the first other segment reports endsSentence.
     */
    void evaluateAutocaps(  ){
        if( getShiftMode() != CapsState.CAPS_LOCK && getShiftMode() != CapsState.SHIFT) {

            CapsState newCapsState = CapsState.NONE;
            if(autoCaps) {
                if(!isInWord() && !shouldAutoSpace()) {
                    switch (state) {
                        case APPEND_AUTOSINGLESPACE:
                        case APPEND_SINGLESPACE:
                        case APPEND_SPACE:
                        case APPEND_AUTOSPACE:
                        case APPEND_DELIM_CAND:
                        case APPEND_DELIM_NOCAND:
                        case APPEND_DELIM_SPACE:
                            int i = 0;
                            TokenizedText current = getCurrentWord();
                            // The first pass re-reads the segment at the caret because i starts at
                            // 0; later passes step back one segment each. With segments "Hi", ".",
                            // " " and the caret on the blank, the walk reaches "." and gives
                            // AUTO_SHIFT if it reports endsSentence.
                            while( (current != null) && (current.hasWhitespace()) && (!current.endsSentence())) {
                                current = segments.getSegment( caret.left - i );
                                i++;
                            }

                            if((current != null) && (current.endsSentence()))
                                newCapsState = CapsState.AUTO_SHIFT;
                            break;
                        case PREPEND:
                            if(caret.left == 0)
                                newCapsState = CapsState.AUTO_SHIFT;
                            break;
                    }
                }
            }
            DebugLogger.instance.debug("evalAutocaps");
            applyShift(newCapsState);
        }
    }

	@Override
	public void refresh() {
        updateSuggestions(null, null);
	}

    /**
     * Chooses the focused word and fills the candidate list for it, trying these cases in order:
     * an acceptable word at the caret; punctuation states; an acceptable word ending before the
     * caret; one starting after it; a filter word from a deletion; punctuation after a plain word
     * or an automatic space; and finally predictions from context. Each listener request passes up
     * to FILTER_RANGE segments before the caret and sets candidatesPending. The punctuation paths
     * fill the list at once and clear that flag.
     */
    void updateSuggestions( TokenizedText filter, EditEvent event ) {
        // With caret.left 30 the context is subSegments(6, 30). Below 24, the context starts at
        // segment 0.
        final int FILTER_RANGE = 24;
        TokenizedText current = segments.getSegment(caret.left);
        TokenizedText next = segments.getSegment(caret.left + 1);
        TokenizedText prev = segments.getSegment(caret.left - 1);

        if(state == EditState.PREPEND) {
            prev = null;
            next = current;
            current = null;
        }
        
        if( (current != null) && (current.isAcceptable()) ) {
            focusedWord = current;
            if (listener != null) {
                int start = caret.left - FILTER_RANGE;
                if (start < 0) start = 0;
                List prevWords = segments.subSegments(start, caret.left);

                TokenizedText[] wordArray = (TokenizedText[])prevWords.toArray(new TokenizedText[]{});
                List candidateList = listener.searchPages( focusedWord, TokenParagraph.join(wordArray) );

                candidates.setItems(candidateList, false, true);
                candidatesPending = true;
            }
        } else if( (state == EditState.APPEND_DELIM_SPACE) ) {
            // For punctuation followed by an automatic space, the punctuation list is offered with
            // the entry for the punctuation before the blank selected.
            focusedWord = prev;
            candidates.setItems( SuggestionList.copyPunctuation(), false );
            candidates.selectItem( focusedWord.getText() );
            candidatesPending = false;
        } else if( (state == EditState.APPEND_DELIM_CAND) ) {
            // Composing punctuation gets the punctuation list only if it has punctuation, and an
            // empty list otherwise; either way its own text is selected.
            focusedWord = current;
            if(focusedWord.hasPunctuation())
                candidates.setItems( SuggestionList.copyPunctuation(), false);
            else
                candidates.setItems( new Vector(), false);
            candidates.selectItem( focusedWord.getText() );
            candidatesPending = false;
        } else if( (caret.top == 0) && ( prev != null ) && (prev.isAcceptable()) ) {
            focusedWord = prev;
            if(listener != null) {
                int start = caret.left - FILTER_RANGE;
                if (start < 0) start = 0;
                List prevWords = segments.subSegments(start, caret.left);

                TokenizedText[] wordArray = (TokenizedText[])prevWords.toArray(new TokenizedText[]{});

                List candidateList = listener.searchPages( focusedWord, TokenParagraph.join(wordArray) );
                candidates.setItems(candidateList, false, true);
                candidatesPending = true;
            }
        }else if( (next != null) && (next.isAcceptable()) ) {
            focusedWord = next;
            if(listener != null) {
                int start = caret.left - FILTER_RANGE;
                if (start < 0) start = 0;
                List prevWords = segments.subSegments(start, caret.left);

                TokenizedText[] wordArray = (TokenizedText[])prevWords.toArray(new TokenizedText[]{});
                List candidateList = listener.searchPages( focusedWord, TokenParagraph.join(wordArray) );

                candidates.setItems(candidateList, false, true);
                candidatesPending = true;
            }
        } else if(filter != null) {
            focusedWord = null;
            if(listener != null) {

                int start = caret.left - FILTER_RANGE;
                if (start < 0) start = 0;
                List prevWords = segments.subSegments(start, caret.left);

                TokenizedText[] wordArray = (TokenizedText[])prevWords.toArray(new TokenizedText[]{});
                
                List candidateList = listener.searchPages(filter, TokenParagraph.join(wordArray));
                candidates.setItems(candidateList, false, true);
                candidatesPending = true;
            }
        } else if( (current != null) && (!current.hasWhitespace()) && (current.isPlainWord())) {
            candidates.setItems(SuggestionList.copyPunctuation(), false);
            focusedWord = null;
            candidatesPending = false;
        } else if( state == EditState.APPEND_AUTOSPACE) {
            candidates.setItems(SuggestionList.copyPunctuation(), false);
            focusedWord = null;
            candidatesPending = false;
        } else {
            // After a preset candidate is confirmed, a list for which isFixed reports true only
            // has its selection cleared and is not refilled.
            if((event == EditEvent.CONFIRM_EMOJI_CANDIDATE) && (candidates.isFixed())) {
                candidates.selectIndex(-1, true);
                candidatesPending = false;
            } else {
                if (listener != null) {
                    int start = caret.left - FILTER_RANGE;
                    if (start < 0) start = 0;
                    List prevWords = segments.subSegments(start, caret.left);

                    TokenizedText[] wordArray = (TokenizedText[])prevWords.toArray(new TokenizedText[]{});

                    // With no word near the caret, listPages is asked for entries from the context
                    // alone. setItems gets true as its second argument, unlike the word requests.
                    List candidateList = listener.listPages(TokenParagraph.join(wordArray));

                    candidates.setItems(candidateList, true, true);
                    candidatesPending = true;
                }
                focusedWord = null;
            }
        }
    }


    /**
     * Rewrites candidate texts in place to match the shift mode, using the locale's case rules.
     * FORCE_LOWER lowers everything and CAPS_LOCK raises everything. Under SHIFT the text is
     * lowered first and then its first element raised, so "hELLO" becomes "Hello". Other
     * capitalizing modes keep the rest, so "hELLO" becomes "HELLO". Non-capitalizing modes leave
     * the list unchanged.
     */
    void applyCase(List l) {
            if( getShiftMode() == CapsState.FORCE_LOWER ) {
                for(Object o : l) {
                    SuggestionCandidate candidate = (SuggestionCandidate) o;
                    candidate.setText(candidate.getText().toLowerCase(localeSource.getLocale()));
                }
            } else if( getShiftMode() == CapsState.CAPS_LOCK) {
                for(Object o : l) {
                    SuggestionCandidate candidate = (SuggestionCandidate) o;
                    candidate.setText(candidate.getText().toUpperCase(localeSource.getLocale()));
                }
            } else {
                if(getShiftMode().isCapitalizing()) {
                    if( getShiftMode() == CapsState.SHIFT ) {
                        for (Object o : l) {
                            SuggestionCandidate candidate = (SuggestionCandidate) o;
                            candidate.setText(candidate.getText().toLowerCase(localeSource.getLocale()));
                        }
                    }

                    // Upper-case only the first character of each candidate
                    for(Object o : l) {
                        SuggestionCandidate candidate = (SuggestionCandidate) o;

                        TextBoundaryIterator iterator = new TextBoundaryIterator(localeSource.getLocale());
                        String word = candidate.getText();
                        iterator.setText(word);
                        int end = iterator.first();

                        int next = iterator.next();
                        // next is -1 when there is no second boundary, as for an empty text, and
                        // the candidate is then left unchanged.
                        if(next != -1) {
                            String newWord = word.substring(end, next).toUpperCase(localeSource.getLocale()) +
                                    word.substring(next, word.length());
                            candidate.setText(newWord);
                        }
                    }
                }
            }
    }
    
    /**
     * Derives the state from the caret alone: SELECTION for a selection, PREPEND at a segment
     * start, and UNMERGED_INSERT_WORD inside a word. At a segment end the kind of segment decides.
     * The local named next holds the segment before the caret. A blank on the last segment after
     * an acceptable word gives APPEND_SINGLESPACE, other whitespace gives APPEND_SPACE, a plain
     * word gives APPEND_DELIM_NOCAND, and anything else gives UNMERGED_APPEND_WORD. It never
     * yields the merged, new-word or automatic-space states.
     */
    EditState computeStateFromCaret() {
    	EditState retClass;
    	if( caret.hasArea() )
    		retClass = EditState.SELECTION;
    	else {
    		retClass = EditState.PREPEND;
	    	TokenizedText current = getCurrentWord();
	    	TokenizedText next = segments.getSegment(caret.left - 1);
	    	if( caret.top == 0 ) {
	            retClass = EditState.PREPEND;
	        } else if( caret.top < current.countTokens() ){
	            retClass = EditState.UNMERGED_INSERT_WORD;
	        } else if( next != null && next.isAcceptable() && (current.hasWhitespace() && (getCaretIndex() >= (segments.size() - 1)) )) {
	        	retClass = EditState.APPEND_SINGLESPACE;
	        } else if( current.hasWhitespace() ) {
	        	retClass = EditState.APPEND_SPACE;
	        } else if( current.isPlainWord() ) {
	        	
	            retClass = EditState.APPEND_DELIM_NOCAND;
	        } else {

	            retClass = EditState.UNMERGED_APPEND_WORD;
	        }
    	}
        
        return retClass;
    }

    /**
     * Moves a caret at a segment start to the end of the previous segment, repeating while that
     * segment has no tokens. The state is recomputed only if the caret moved. A caret at (3, 0)
     * with a segment 2 of 4 tokens becomes (2, 4).
     */
    boolean skipEmptyWords() {
        boolean skipped = false;

        while((caret.top == 0) && (caret.left > 0)) {
            skipped = true;
            caret.setPoint(caret.left - 1, 0);
            syncCaret();
        }
        
        if(skipped)
            state = computeStateFromCaret();

        return skipped;
    }

    /**
     * Puts the caret at the end of segment caret.left by setting caret.top to its token count.
     * Past the last segment, caret.top becomes 0.
     */
    void syncCaret() {
        if(segments.size() > caret.left)
            caret.setPoint(caret.left, segments.getSegment(caret.left).countTokens());
        else
            caret.setPoint(caret.left, 0);
    }

    public TokenizedText getCurrentWord() {
        return segments.getSegment(caret.left);
    }

    public int getCaretIndex() {
        return caret.left;
    }

    /**
     * True only for an existing word that isAcceptable and whose tokens are all precise.
     */
    @Override
    public boolean isCurrentWordFinished() {
        boolean done = false;
        TokenizedText word = getCurrentWord();

        if( (word != null) && (word.isAllPrecise()) && (word.isAcceptable()) )
            done = true;

        return done;
    }

    /**
     * Sets the listener to the new one.
     *
     * @param listener   The listener
     */
    @Override
    public void setListener( PageSource listener ) {
        // Moving the registration keeps onPagesLoaded tied to one PageSource at a time. Passing
        // null unregisters from the old source without registering anew.
        if( this.listener != null )
            this.listener.removeListener(this);

        this.listener = listener;

        if( this.listener != null )
            this.listener.addListener(this);
    }

    /**
     * Re-cases the current candidate list after a caret move, using the same rules as for fresh
     * results.
     */
    void reapplyCase() {
        applyCase(candidates.getItems());
    }

    /**
     * Ends composition in the host and moves out of the composing states. A new word becomes
     * UNMERGED_APPEND_WORD and is reported for learning only when liveCorrect is off. Punctuation
     * with an automatic space becomes APPEND_SPACE.
     */
    @Override
    public void commitWord() {
        notifyFinishComposingText();

        if(state == EditState.APPEND_WORD_NEW) {
            if(!liveCorrect) {
                notifyWord(caret.left, 1);
            }
            state = EditState.UNMERGED_APPEND_WORD;
        } else if(state == EditState.APPEND_DELIM_SPACE) {
            state = EditState.APPEND_SPACE;
        }

    }

    /**
     * Candidate requests and learning updates are skipped when this is null.
     */
    PageSource listener;

    /**
     * Copy of autoCorrect taken on each letter insert or character delete. It gates automatic
     * candidate application in waitForCandidates and in DISAMBIGUATION_COMPLETE.
     */
    boolean suggesting;
    /**
     * The text as ordered word segments; caret.left and caret.right index into it.
     */
    TokenParagraph segments;
    SuggestionRect caret;
    /**
     * Cached by updateCaretPixels. setCaret compares against these cached values to skip moves
     * that change nothing.
     */
    int caretStartPixel;
    int caretEndPixel;
    SuggestionList candidates;
    SuggestionLexiconHolder layout;
    SuggestionLocaleProvider localeSource;
    /**
     * Current state of the machine. Event cases set it directly, or it is recomputed by
     * computeStateFromCaret.
     */
    EditState state;
    /**
     * Word the candidate list refers to, chosen by updateSuggestions and edited by applyCandidate.
     * It is null when the list holds predictions or punctuation not tied to a word.
     */
    TokenizedText focusedWord;
    String previousText;
    /**
     * Set when a request goes to the listener. Cleared once onPagesLoaded has handled the answer,
     * or when a list is filled at once.
     */
    boolean candidatesPending;
    /**
     * Word removed by the last DELETE_WORD, valid only until the next applyEvent call resets it.
     */
    TokenizedText mergedWord;
    /**
     * Raised only during a multi-token enterText call, and read by the INSERT_DELIMITER cases.
     */
    boolean preciseMode;
}
