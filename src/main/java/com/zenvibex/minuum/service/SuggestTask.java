/*
 * Fetches emoji predictions for a prefix on the worker thread and appends them to the Vector the
 * caller already holds, leaving out results that start with "-". Like DisambiguateTask, it returns
 * early when cancelled before starting and removes itself from pendingTasks on both exits.
 */
package com.zenvibex.minuum.service;

import android.os.Handler;

import com.zenvibex.disambigtools.DisambiguatorResult;
import com.zenvibex.disambigtools.DisambiguatorResults;
import com.zenvibex.prediction.SuggestionCandidate;

import java.util.Vector;

class SuggestTask implements Cancellable, Runnable {
    final DisambiguationService service;

    boolean cancelled;
    boolean notifyOnFinish;

    private String prefix;
    private int limit;
    private Vector results;
    private Handler handler;

    public SuggestTask(DisambiguationService service, String prefix, int limit, Vector results, Handler handler, boolean notifyOnFinish) {
        this.service = service;
        this.prefix = prefix;
        this.limit = limit;
        this.results = results;
        this.handler = handler;
        this.notifyOnFinish = notifyOnFinish;
    }

    @Override
    public void cancel(){
        this.cancelled = true;
    }

    @Override
    public void run() {
        if(cancelled) {
            this.service.pendingTasks.remove(this);
            return;
        }

        DisambiguatorResults dr = this.service.engine.predictEmoji(prefix, this.limit);

        if (dr != null) {
            int predictions = dr.getN();

            results.ensureCapacity(predictions + 1);
            Vector<SuggestionCandidate> newResults = new Vector(predictions + 1);

            if (predictions > 0) {

                for(int i = 0; i < predictions; ++i){
                    DisambiguatorResult result = dr.getResult(i);
                    String word = result.getEntry().getText();
                    // Empty entries pass this test and are kept; only a leading "-" excludes an
                    // entry.
                    if(word.length() <= 0 || !word.substring(0, 1).equals("-")) {
                        newResults.add(new SuggestionCandidate(result.getEntry().getText(), result.getScore(), result.isEmoji(),
                                result.getPW(), result.getPEgivenW(), dr.getPhasesCompleted(), result.getLang()));
                    }
                }
            }
            results.addAll(newResults);
        }

        // Unlike DisambiguateTask, this sends the message even when the engine returned null, so
        // listeners still receive the shared Vector, possibly empty; suggest always passes true
        // for notifyOnFinish.
        if(this.notifyOnFinish && !cancelled)
            this.handler.sendMessage(this.handler.obtainMessage(2,this.results));

        this.service.pendingTasks.remove(this);
    }
}
