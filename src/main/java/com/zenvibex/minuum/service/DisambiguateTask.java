/*
 * Runs one disambiguation of a tap sequence on the service's worker thread and turns the engine's
 * results into suggestion candidates. The candidates are appended to the Vector that searchPages
 * already returned to its caller. A what=2 message carrying that Vector then goes to the UI
 * handler, where ServiceCallback hands it to page listeners. Cancelling only sets a flag, which is
 * checked before the work starts and again before notifying. Both normal ways out of run remove
 * the task from the service's pendingTasks.
 */
package com.zenvibex.minuum.service;

import android.os.Handler;

import com.zenvibex.disambigtools.DisambiguatorResult;
import com.zenvibex.disambigtools.DisambiguatorResults;
import com.zenvibex.disambigtools.UserInputGroup;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.prediction.SuggestionCandidate;

import java.util.Vector;

class DisambiguateTask implements Cancellable, Runnable {
    final DisambiguationService service;
    boolean cancelled;

    private UserInputGroup input;
    private Vector results;
    private Handler handler;

    public DisambiguateTask(DisambiguationService service, UserInputGroup input, Vector results, Handler handler) {
        this.service = service;
        this.input = input;
        this.results = results;
        this.handler = handler;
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

        // Engine settings are read from AppSettings on every run, so a changed smartspace or
        // tight-weight setting applies to the next search without a reload.
        this.service.engineConfig.setPOmitSpace(DisambiguationService.getBoost());
        this.service.engineConfig.setTightWeight(AppSettings.getTightWeight());

        DisambiguatorResults dr = this.service.engine.disambiguate(input, this.service.engineConfig, 0.1f);

        if (dr != null) {
            int predictions = dr.getN();
            MinuumLogger.instance.verbose("Disambiguated with n=" + predictions);

            results.ensureCapacity(predictions + 1);
            Vector<SuggestionCandidate> newResults = new Vector(predictions + 1);

            String original = dr.getOriginalEntry();
            // A raw entry that starts with "-" lets results starting with "-" through; otherwise
            // the loop below drops them.
            boolean searchEnabled = original.length() > 0 && original.substring(0, 1).equals("-");

            // Slot 0 always holds the raw typed entry, with its score and pW fixed at -1, so the
            // literal input comes first.
            newResults.add(new SuggestionCandidate(dr.getOriginalEntry(), -1, false, -1f, dr.getOriginalScore(), dr.getPhasesCompleted(), dr.getOriginalLang()));

            int actualResults = 1;
            for(int i = 0; i < predictions && actualResults < predictions + 1; ++i){
                DisambiguatorResult result = dr.getResult(i);

                // With mergeDuplicates on, a result equal to the raw entry is not listed twice;
                // its score becomes slot 0's weight instead.
                if(service.mergeDuplicates && result.getEntry().getText().equals(dr.getOriginalEntry())){
                    newResults.get(0).setWeight(result.getScore());

                } else {
                    String word = result.getEntry().getText();
                    if(!searchEnabled && word.length() > 0 && word.substring(0, 1).equals("-")){
                        continue;
                    }
                    newResults.add(new SuggestionCandidate(result.getEntry().getText(), result.getScore(), result.isEmoji(),
                            result.getPW(), result.getPEgivenW(), dr.getPhasesCompleted(), result.getLang()));
                    MinuumLogger.instance.verbose("\t-> \"" + newResults.lastElement().getText() + "\"\t" + newResults.lastElement().getWeight());
                    ++actualResults;
                }
            }
            results.addAll(newResults);
            if(!cancelled)
                this.handler.sendMessage(this.handler.obtainMessage(2,this.results));
        }

        this.service.pendingTasks.remove(this);
    }
}
