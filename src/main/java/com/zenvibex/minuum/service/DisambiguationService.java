/*
 * Serves keyboard suggestions from a native disambiguation engine that is only called from one
 * background HandlerThread. Public calls check availability and then post task objects to that
 * thread, so engine work runs one task at a time, in posting order. Search and suggest calls
 * return an empty Vector at once. The posted task fills that Vector later, and a what=2 message on
 * the main-looper handler lets ServiceCallback notify page listeners. A new search cancels the
 * tasks still pending, while the backup, import and reset calls post their task and block on a
 * latch until the worker finishes.
 */
package com.zenvibex.minuum.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zenvibex.core.util.PageSource;
import com.zenvibex.core.util.PagesCallback;
import com.zenvibex.disambigtools.DisambigTools;
import com.zenvibex.disambigtools.DisambiguateParams;
import com.zenvibex.disambigtools.Disambiguator;
import com.zenvibex.disambigtools.InputModifier;
import com.zenvibex.disambigtools.KeyboardLayout;
import com.zenvibex.disambigtools.Position;
import com.zenvibex.disambigtools.UserInput;
import com.zenvibex.disambigtools.UserInputGroup;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.layout.KeyType;
import com.zenvibex.minuum.layout.Keyboard;
import com.zenvibex.minuum.layout.Keyboard2;
import com.zenvibex.minuum.layout.KeyboardDef2D;
import com.zenvibex.minuum.layout.LayoutLoader;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.prediction.SuggestionPointF;
import com.zenvibex.prediction.TextToken;
import com.zenvibex.prediction.TokenizedText;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class DisambiguationService implements PageSource {

    /**
     * Toggled by setEnabled; it is one of the three conditions that isAvailable checks.
     */
    private AtomicBoolean enabled;

    /**
     * Maps each language to the keyboard object its layout was built from; rebuildCache compares
     * these by identity to decide whether a layout can be reused.
     */
    private HashMap lastCache;
    /**
     * Maps each language to the KeyboardLayout built for it; queueRebuild clears it on the worker
     * thread to force fresh layouts.
     */
    HashMap<String, KeyboardLayout> cache;

    List listeners;

    /**
     * Notified on the main thread when ServiceCallback receives a what=3 message.
     */
    List stateListeners;

    LayoutLoader layoutEngine;

    private HandlerThread handlerThread;
    /**
     * Posts to the DisambiguationThread looper; every engine task goes through this handler.
     */
    private volatile Handler handler;

    /**
     * Holds Cancellable tasks that were posted but have not finished; each task removes itself
     * when run returns, and cancelPendingTasks flags all of them. Copy-on-write iteration walks a
     * snapshot, so removals from the worker thread don't disturb that loop.
     */
    List pendingTasks;
    /**
     * Null until a reload assigns it and again after shutdown; isAvailable and isReadyForInput
     * both require it to be non-null.
     */
    volatile Disambiguator engine;
    volatile DisambiguateParams engineConfig;
    volatile boolean ready;
    volatile boolean shutdownRequested;
    /**
     * Read by DisambiguateTask to fold a result equal to the raw entry into the first candidate.
     */
    boolean mergeDuplicates;
    boolean initialized;
    float scale;

    MinuumApplication app;
    volatile Handler.Callback callback;
    /**
     * Main-looper handler that delivers task results to ServiceCallback.
     */
    volatile Handler uiHandler;

    public DisambiguationService(MinuumApplication app, LayoutLoader layoutEngine) {
        this.initialized = false;
        this.ready = false;
        this.shutdownRequested = false;
        this.mergeDuplicates = false;
        this.scale = 1.0F;

        this.app = app;
        this.layoutEngine = layoutEngine;
        this.enabled = new AtomicBoolean(true);
        this.lastCache = new HashMap();
        this.cache = new HashMap();
        this.listeners = Collections.synchronizedList(new CopyOnWriteArrayList());
        this.stateListeners = Collections.synchronizedList(new CopyOnWriteArrayList());

        this.handlerThread = new HandlerThread("DisambiguationThread");
        this.handlerThread.start();
        // The thread is started first because getLooper returns null for a HandlerThread that has
        // not been started.
        this.handler = new Handler(this.handlerThread.getLooper());
        this.pendingTasks = Collections.synchronizedList(new CopyOnWriteArrayList());

        MinuumLogger.instance.verbose("OnCreate thread: " + Thread.currentThread().getId());

        this.callback = new ServiceCallback(this);
        this.uiHandler = new Handler(Looper.getMainLooper(), this.callback);

        // The first build is only queued here; until engine is assigned, isAvailable returns false
        // and every request returns empty results.
        queueReload();
        this.initialized = true;
    }

    // Rebuilds the per-language layouts, reusing cached ones whose keyboard is unchanged; returns whether anything changed
    boolean rebuildCache(boolean is2D){
        // An empty language list leaves both caches untouched and reports no change.
        List l = AppSettings.getLanguages();
        if(l.size() == 0)
            return false;
        HashMap newLastCache = new HashMap();
        HashMap newCache = new HashMap();

        String layoutSource = AppSettings.findLayout(l);

        // Only the first row's keyboard is used, for every language in the list.
        Keyboard2[] kbds = layoutEngine.findLayout(l , layoutSource).getRows();

        boolean changes = false;

        for (String lang : (List<String>) l) {
            Object current = lastCache.get(lang);

            if (is2D) {
                KeyboardDef2D k2D = kbds[0].getKeyboard2D();
                newLastCache.put(lang, k2D);

                // Reuse needs the very same keyboard instance as last time plus an existing built
                // layout; an equal but new keyboard object forces a rebuild.
                if (current != null && current == k2D && cache.get(lang) != null) {
                    newCache.put(lang, cache.get(lang));
                } else {

                    String xlittie = DisambigTools.transliterate(lang, layoutSource);
                    String ixlit = DisambigTools.inverseTransliterate(lang, layoutSource);
                    KeyboardLayout newLayout = new KeyboardLayout(lang, layoutSource, xlittie, ixlit, true);

                    Button2[][] buttons = k2D.getKeys();
                    for (Button2[] row : buttons) {
                        for (Button2 button : row) {
                            // Only GLYPH keys get a position, each placed at its button's center;
                            // other key types get none.
                            if (button.getType() == KeyType.GLYPH) {
                                Position pos = new Position(button.centerX(), button.centerY());
                                newLayout.positionGlyph(button.getGlyph().toUtf32(), pos);
                            }
                        }
                    }
                    newCache.put(lang, newLayout);
                    changes = true;
                }
            } else {
                Keyboard kbd = kbds[0].getKeyboard1D();
                newLastCache.put(lang, kbd);

                if (current != null && current == kbd && cache.get(lang) != null) {
                    newCache.put(lang, cache.get(lang));
                } else {

                    GlyphRow row = kbd.getRows()[0];
                    String alphabet = "";

                    // The 1D alphabet is the first glyph row's names joined in order, so glyphs a,
                    // b and c give "abc".
                    for(Glyph g: row.getGlyphs()){
                        alphabet+= g.getName();
                    }

                    String xlittie = DisambigTools.transliterate(lang, layoutSource);
                    String ixlit = DisambigTools.inverseTransliterate(lang, layoutSource);

                    KeyboardLayout newLayout = new KeyboardLayout(alphabet, xlittie, ixlit, lang, layoutSource);
                    newCache.put(lang, newLayout);
                    changes = true;

                }
            }
        }

        lastCache = newLastCache;
        // A removed language changes nothing in the loop but shrinks the map. For example, going
        // from en and fr to an unchanged en alone builds nothing, yet sizes 2 and 1 still report a
        // change.
        changes = changes || cache.size() != newCache.size();

        cache = newCache;
        return changes;
    }

    public void reload() { queueReload(); }

    public void setScale(float newScale){
        // The value is kept in the field even when no config exists yet.
        this.scale = newScale;
        if(engineConfig != null) {
            engineConfig.setAspectRatio(this.scale);
        }
    }

    public void setDebugMode(boolean debug){
        // Without a config the flag is dropped; it is not stored for later.
        if(engineConfig != null)
            engineConfig.setEmojiSynonyms(debug);
    }

    public void setMergeDuplicates(boolean b) {
        this.mergeDuplicates = b;
    }

    public synchronized void queueReload(){
        MinuumLogger.instance.info("Queued native reload");

        DisambiguatorBuilder task = new DisambiguatorBuilder(this);
        this.handler.post(task);
    }

    // The language pack files changed: forget the built layouts so the engine is rebuilt even for the same layouts
    public synchronized void queueRebuild(){
        // Both runnables go to the same looper, so the clear runs before the builder that
        // queueReload posts.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                cache.clear();
            }
        });
        queueReload();
    }

    public boolean isReady(){ return this.ready; }

    @Override
    public void addListener(PagesCallback listener){
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(PagesCallback listener){
        this.listeners.remove(listener);
    }

    public void addStateListener(StateListener stateListener){
        this.stateListeners.add(stateListener);
    }

    public void removeStateListener(StateListener stateListener){
        this.stateListeners.remove(stateListener);
    }

    /**
     * A layout maps to the pack directory named after its language.
     */
    File getCacheFile(KeyboardLayout layout) {
        return getPackFile(layout.getLang());
    }

    File[] getPackFiles(String[] packNames) {
        File[] result = new File[packNames.length];
        for (int i = 0; i < packNames.length; ++i)
            result[i] = getPackFile(packNames[i]);
        return result;
    }

    File getPackFile(String packName) {
        // Packs live under packs/<name> inside the app's private files directory.
        File packDir = new File(app.getFilesDir(), "packs");
        return new File(packDir, packName);
    }

    final File getCacheDir(){
        return new File(this.app.getFilesDir(),"caches");
    }

    private void cancelPendingTasks(){
        // This only sets flags; an engine call that is already running is asked to stop through
        // requestTermination.
        for(Cancellable d: (List<Cancellable>) pendingTasks){
            d.cancel();
        }
        if(engine != null)
            engine.requestTermination();

        // Dropping every queued main-thread message keeps an older result from reaching listeners
        // after this newer request.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public List searchPages(TokenizedText inputs, String s) {
        List results;
        if(isAvailable()) {
            cancelPendingTasks();

            MinuumLogger.instance.verbose("Disambiguating: " + inputs.buildText());

            // One UserInput is made per token, in token order, and grouped together with the
            // string s.
            UserInputGroup uinput = new UserInputGroup(inputs.getTokenCount(), s);
            TextToken t;

            for (int i = 0; i < inputs.getTokenCount(); ++i) {
                t = inputs.getToken(i);
                MinuumLogger.instance.verbose("Adding Tap to Input Group: " + t.toString());
                UserInput newTap = new UserInput();
                switch (t.getType()) {
                    case POSITION:
                        SuggestionPointF loc = t.getPoint();
                        newTap.setPos(new Position(loc.x, loc.y));
                        // With smartspace on, each tap gets a small space weighting of 0.001
                        // instead of 0.
                        newTap.setSpaceWeighting(AppSettings.isSmartspace() ? 0.001f : 0.00f);
                        break;
                    // A precise token fixes the exact code point instead of a position; other
                    // token types get a tap with only the shift modifier set.
                    case PRECISE:
                        newTap.setPreciseChar(t.toUtf32());
                        break;
                }

                InputModifier mod = new InputModifier();
                mod.setShift(t.isCapitalized());
                newTap.setModifier(mod);

                uinput.setInput(i, newTap);
            }

            MinuumLogger.instance.verbose("InputGroup Ready:");
            MinuumLogger.instance.verbose("\t->" + uinput.getN());
            MinuumLogger.instance.verbose("\t->" + uinput.getInput(0).getPos());
            MinuumLogger.instance.verbose("\t->" + uinput.getInput(0).getPreciseChar());

            // The Vector is returned empty and filled later on the worker thread; callers learn of
            // the results through the what=2 listener message.
            results = new Vector();
            DisambiguateTask d = new DisambiguateTask(this, uinput, (Vector) results, this.uiHandler);
            this.pendingTasks.add(d);
            this.handler.post(d);
        }else{
            results = new Vector();
        }
        return results;
    }

    @Override
    public List listPages(String s) {
        // Page listing uses both prediction settings with a limit of 10.
        return suggest(s, AppSettings.hasWordPredictions(), AppSettings.hasEmojiPredictions(), 10);
    }

    public List suggest(String word, boolean wordSuggestions, boolean emojiSuggestions, int limit) {
        List results;
        if(isAvailable()){
            String query = word == null ? "": word;

            cancelPendingTasks();

            results = new Vector();

            if(wordSuggestions) {
                // Both tasks share one Vector and run in posting order on the worker thread, so
                // the emoji task, which notifies on finish, runs after the word fetcher has added
                // its results.
                SuggestionFetcher d = new SuggestionFetcher(this, query, (Vector) results, this.uiHandler, !emojiSuggestions);
                this.pendingTasks.add(d);
                this.handler.post(d);
            }
            if(emojiSuggestions){
                SuggestTask d = new SuggestTask(this, query, limit, (Vector) results, this.uiHandler, true);
                this.pendingTasks.add(d);
                this.handler.post(d);
            }
        }else{
            results = new Vector();
        }
        return results;
    }

    @Override
    public List listPagesUpTo(String s, int limit) {
        return suggest(s, false, true, limit);
    }

    public void flush(){
        if(isAvailable()) {
            this.handler.post(new RefreshTask(this));
        }
    }

    @Override
    public void updatePage(String s, int incVal) {
        learnWord(s, incVal, false);
    }

    public void learnWord(String word, int incVal, boolean assumePreviousSpace){
        this.learnWordWithFlags(word, incVal, assumePreviousSpace, false);
    }

    public void learnWordWithFlags(String word, int incVal, boolean assumePreviousSpace, boolean assumeValidWord){
        // assumeValidWord lets the word be learned even when learning is turned off in settings.
        if(!isAvailable() || !(AppSettings.isLearningEnabled() || assumeValidWord))
            return;
        MinuumLogger.instance.verbose("Learning: " + word);
        // Trims the word, then strips a trailing run of closing or separating punctuation, so
        // "hello)!," becomes "hello"; leading punctuation stays, so "(hi" is unchanged.
        String s = word.trim().replaceAll("[_)}\\].,!?&\\-(\\[{]+$", "");

        // assumePreviousSpace reaches the engine as LearnTask's userInput argument.
        this.handler.post(new LearnTask(this, s, incVal, assumePreviousSpace));
    }

    @Override
    public void deletePage(String s) {
        if(isAvailable()) {
            this.handler.post(new BlockWordTask(this, s));
        }
    }

    public void forgetWord(String s){
        if(!isAvailable())
            return;
        MinuumLogger.instance.verbose("Forgetting word: " + s);
        this.handler.post(new ForgetWordTask(this, s));
    }

    public synchronized void setEnabled(boolean b){
        this.enabled.set(b);
    }

    public synchronized boolean isAvailable(){
        return this.engine != null && this.enabled.get() && !this.shutdownRequested;
    }

    public void resetMutable(String[] packNames){
        if(!isAvailable()) return;

        MinuumLogger.instance.verbose("Reset mutable");
        // The caller blocks until the worker runs the task, so this and the other latch-based
        // calls must not be made from the DisambiguationThread itself, where the wait would never
        // end.
        CountDownLatch cd = new CountDownLatch(1);
        this.handler.post(new ResetMutableTask(this, packNames, cd));
        try {
            cd.await();
        } catch (InterruptedException e) {
            MinuumLogger.instance.warnWithThrowable("InterruptedException in exportMutable", e);
            // On interrupt the wait ends early and the interrupt flag is restored, so the reset
            // may still be running when this returns.
            Thread.currentThread().interrupt();
        }
    }

    public boolean exportBackup(File backupZip, String[] packNames) {
        if(!isAvailable())
            return false;
        CountDownLatch cd = new CountDownLatch(1);
        ExportTask t = new ExportTask(this, backupZip, getPackFiles(packNames), cd);
        this.handler.post(t);

        try {
            cd.await();
        } catch (InterruptedException e) {
            MinuumLogger.instance.warnWithThrowable("InterruptedException in exportMutable", e);
            Thread.currentThread().interrupt();
        }
        // The latch also makes the task's success flag visible to this thread. After an interrupt
        // the task may not have finished, so false can come back even if the export later
        // succeeds.
        return t.isSuccess();
    }

    public File importMutableSet(File[] candidates){
        if(!isAvailable())
            return null;
        MinuumLogger.instance.verbose("Running importMutableSet");

        // Candidates are tried in array order, and the first one that imports stops the search;
        // null means none did.
        for (File candidate : candidates) {
            if (importMutable(candidate))
                return candidate;
        }
        return null;
    }

    public boolean importMutable(File backupZip){
        if(!isAvailable())
            return false;

        CountDownLatch cd = new CountDownLatch(1);
        BackupImporter t = new BackupImporter(this, backupZip, cd);
        this.handler.post(t);

        try {
            cd.await();
        } catch (InterruptedException e) {
            MinuumLogger.instance.warnWithThrowable("InterruptedException in exportMutable", e);
            Thread.currentThread().interrupt();
        }
        return t.isImported();
    }

    public boolean isReadyForInput(){return engine != null && isReady(); }

    static float getBoost() {
        // Used by DisambiguateTask as the engine's omit-space value.
        return AppSettings.isSmartspace() ? 0.01f : 0.00f;
    }

    public void shutdown() {
        // Setting the flag first makes isAvailable false, so the public methods post no further
        // tasks.
        shutdownRequested = true;
        // deleted on the engine's own thread, after the tasks already queued there have read their results
        handler.post(new Runnable() {
            public void run() {
                if (engine != null)
                    engine.delete();
                engine = null;
            }
        });
        // quitSafely still runs the messages already due, including the delete above, before the
        // looper stops.
        handlerThread.quitSafely();
    }
}
