/*
 * Runs one prediction for a word on ds.engine with ds.engineConfig, turns each result into a
 * SuggestionCandidate, and appends them to a vector shared with the caller. If asked, it then
 * posts message code 2 with that vector to the handler. cancel only sets a flag checked before
 * predicting and before notifying, and both paths drop the task from ds.pendingTasks.
 */
package com.zenvibex.minuum.service;

import android.os.Handler;

import com.zenvibex.disambigtools.DisambiguatorResult;
import com.zenvibex.disambigtools.DisambiguatorResults;
import com.zenvibex.prediction.SuggestionCandidate;

import java.util.Vector;

class SuggestionFetcher implements Cancellable, Runnable {

	private String word;

	private Vector<SuggestionCandidate> results;

	boolean cancelled;

	private Handler handler;

	boolean notifyOnDone;

	final DisambiguationService ds;

	public SuggestionFetcher(DisambiguationService ds, String word, Vector<SuggestionCandidate> results, Handler handler,
			boolean notifyOnDone) {
		this.ds = ds;
		this.word = word;
		this.results = results;
		this.handler = handler;
		this.notifyOnDone = notifyOnDone;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		if (!cancelled) {
			DisambiguatorResults res = ds.engine.predict(ds.engineConfig, word);
			if (res != null) {
				int size = res.getN();
				// One extra slot beyond the result count on both vectors.
				results.ensureCapacity(size + 1);
				Vector<SuggestionCandidate> newResults = new Vector<SuggestionCandidate>(size + 1);
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						DisambiguatorResult result = res.getResult(i);
						String predictionString = result.getEntry().getText();
						// Entries starting with a dash are skipped.
						if (predictionString.length() <= 0 || !predictionString.substring(0, 1).equals("-")) {
							newResults.add(new SuggestionCandidate(result.getEntry().getText(), result.getScore(), result.isEmoji(), result
									.getPW(), result.getPEgivenW(), res.getPhasesCompleted(), result.getLang()));
						}
					}
				}
				// Candidates are gathered in a local vector and added to the shared one in a
				// single call.
				results.addAll(newResults);
			}
			// A cancel arriving during predict still lets results be appended but suppresses the
			// message.
			if (notifyOnDone && !cancelled) {
				handler.sendMessage(handler.obtainMessage(2, results));
			}
			// Done with this request, release it from the owner's reference so
			// that it can gc.
			ds.pendingTasks.remove(this);
		} else {
			// Done with this request, release it from the owner's reference so
			// that it can gc.
			ds.pendingTasks.remove(this);
		}
	}
}
