/*
 * Records keyboard usage events and settings snapshots, and stores them in SQLite from one
 * background HandlerThread. The public record methods run on the caller's thread. They take a
 * timestamp, feed the typing-rate tracker for text-producing and deleting events, and post task
 * objects to the worker, which runs them one at a time in posting order. On the worker,
 * addEventCount merges counts per event type into eventCounts, but only while both a session and a
 * config exist. flushToDatabase then writes the session, the config and every pending event record
 * in one transaction, linking each event to the config's row id. Preference and keyboard listener
 * callbacks are turned into settings-change, session-start and session-pause tasks.
 */
package com.zenvibex.minuum.analytics.usage;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.PrefScope;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.LifecycleListener;
import com.zenvibex.minuum.listener.VisibilityListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UsageTracker implements OnSharedPreferenceChangeListener, VisibilityListener, LifecycleListener {

    /**
     * Null until install runs; install replaces it whenever a different application object is
     * passed.
     */
    static UsageTracker instance;

    /**
     * Starting rate used when no WPMRecord row passes the thresholds in loadInitialWpm.
     */
    static float defaultWpm = 25F;
    /**
     * A WPMRecord row qualifies only if insertions minus deletions exceed this and deletions stay
     * below maxDelete: ins=30, del=15 gives 15 > 10 and 15 < 20, so it qualifies; ins=40, del=25
     * fails on deletions.
     */
    static int minInsertDelete = 10;
    static int maxDelete = 20;

    static EventType[] trackedEvents = new EventType[] {
        EventType.TAP_POS, EventType.TAP_CHARACTER, EventType.COMMA_BUTTON, EventType.PERIOD_BUTTON,
        EventType.SPACE_GESTURE, EventType.SPACE_BUTTON, EventType.DELETE_CHAR_BUTTON,
        EventType.DELETE_WORD_REPEAT, EventType.DELETE_WORD_GESTURE, EventType.ENTER_BUTTON,
        EventType.ENTER_GESTURE, EventType.CANDIDATE_SELECT_RAW, EventType.CANDIDATE_SELECT_0,
        EventType.CANDIDATE_SELECT_1, EventType.CANDIDATE_SELECT_2, EventType.CANDIDATE_SELECT_3,
        EventType.CANDIDATE_SELECT_4, EventType.CANDIDATE_SELECT_5, EventType.CANDIDATE_SELECT_6,
        EventType.CANDIDATE_SELECT_7, EventType.CANDIDATE_SELECT_8, EventType.CANDIDATE_SELECT_9,
        EventType.SHIFT_BUTTON, EventType.LAUNCH_SETTINGS_SHIFT_MENU,
        EventType.LAUNCH_IME_PICKER_SHIFT_MENU, EventType.LAUNCH_VOICE_GESTURE,
        EventType.LAUNCH_VOICE_SHIFT_MENU, EventType.LAUNCH_VOICE_BUTTON,
        EventType.LAUNCH_LANGUAGE_SWITCHER, EventType.TOGGLE_EXTRAS_ZOOMVIEW,
        EventType.TOGGLE_EXTRAS_SPACEBAR_BUTTON, EventType.TAP_EMOJI,
        EventType.EXTRA_CURSOR_LEFT, EventType.EXTRA_CURSOR_RIGHT, EventType.EXTRA_CURSOR_UP,
        EventType.EXTRA_CURSOR_DOWN, EventType.EXTRA_CURSOR_SKIP_LEFT,
        EventType.EXTRA_CURSOR_SKIP_RIGHT, EventType.SEARCH_DICT, EventType.SEARCH_THES,
        EventType.SEARCH_SEARCH, EventType.SEARCH_SHARE, EventType.TOOLS_COPY, EventType.TOOLS_CUT,
        EventType.TOOLS_PASTE, EventType.TOOLS_SELECT_ALL
    };

    /**
     * Set by onModelChanged and nulled by onKeyboardDestroyed; fillConfigAttributes dereferences
     * it, so it must only run while a model is attached.
     */
    InputController keyboard;

    MinuumApplication app;
    /**
     * flush posts a DispatchTask only when this flips from false to true, so later flush calls are
     * dropped until it is set back to false.
     */
    AtomicBoolean saveInProgress;

    UsageDbHelper dbHelper;

    /**
     * An id of -1 means the row has not been inserted yet; flushToDatabase uses that to choose
     * between insert and update, and config uses rowId the same way.
     */
    UsageSession session;
    SessionConfig config;
    SessionConfig pendingConfig;
    /**
     * Pending event records keyed by event type; written out and cleared by flushToDatabase.
     */
    Map eventCounts;
    long lastEventTime;

    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * The baseline is read once at construction and reapplied on every session start through
     * wpmTracker.reset.
     */
    RateTracker wpmTracker;
    float startWpm;

    public static void install(MinuumApplication app) {
        // one tracker per application (a host may create a new application in the same process)
        if(instance == null || instance.app != app) {
            instance = new UsageTracker(app);
        }
    }

    public static UsageTracker getInstance() {
        return instance;
    }

    /**
     * Runs the WPMRecord query on the constructing thread, not on the worker. It must come after
     * dbHelper is created. Both preference scopes are registered, so a change in either one queues
     * a settings change.
     */
    public UsageTracker(MinuumApplication a) {
        app = a;
        saveInProgress = new AtomicBoolean(false);
        dbHelper = new UsageDbHelper(this, a);
        session = null;
        config = null;
        pendingConfig = null;
        eventCounts = new HashMap();
        lastEventTime = -1;
        workerThread = new HandlerThread("UsageTrackerSQLiteThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        wpmTracker = new RateTracker();
        startWpm = loadInitialWpm();

        SharedPreferences l = PrefScope.USER_PREFERENCES.getPreferencesFor(a);
        SharedPreferences r = PrefScope.DEFAULT.getPreferencesFor(a);

        l.registerOnSharedPreferenceChangeListener(this);
        r.registerOnSharedPreferenceChangeListener(this);
    }

    void post(Runnable r) {
        workerHandler.post(r);
    }

    /**
     * Session is written before config because config copies session.id. Config is written before
     * the events because each event copies config.rowId. Taps are summed across both tap types, so
     * TAP_POS 12 plus TAP_CHARACTER 5 adds 17. The map is cleared even when it was already empty.
     */
    void flushToDatabase() {
        if(eventCounts.size() > 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                if(session != null && config != null) {
                    if(session.id == -1l) {
                        session.insert(db);
                    } else {
                        session.update(db);
                    }
                    config.sessionId = session.id;
                    if(config.rowId == -1l) {
                        config.insert(db);
                    } else {
                        config.update(db);
                    }
                }

                EventRecord taps = (EventRecord) eventCounts.get(EventType.TAP_POS);
                EventRecord taps2 = (EventRecord) eventCounts.get(EventType.TAP_CHARACTER);
                int tr = 0;

                if (taps != null)
                    tr += taps.value;
                if (taps2 != null)
                    tr += taps2.value;

                AppSettings.addTaps(tr);

                Iterator i = eventCounts.values().iterator();
                while(i.hasNext()) {
                    EventRecord rec = (EventRecord)i.next();

                    if(config != null && config.rowId != -1) {
                        rec.configId = config.rowId;
                    }

                    rec.insert(db);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        eventCounts.clear();
    }

    /**
     * Snapshots keyboard state and app settings as string key/value pairs; boolean and numeric
     * values are stored through String.valueOf.
     */
    void fillConfigAttributes(SessionConfig config) {
        config.values.put("mode", keyboard.isTwoDimensional() ? "2D" : "1D");
        config.values.put("layer", keyboard.getKeyboardMode().toString());
        config.values.put("engine", keyboard.isPreciseInput() ? "precise" : "edfsm");
        config.values.put("disambiguation", String.valueOf(keyboard.isDisambiguating()));

        config.values.put("language", AppSettings.getLanguageSummary());
        config.values.put("layout", AppSettings.getCurrentLayout());
        config.values.put("extra-key", AppSettings.getActiveExtra());
        config.values.put("extras-enabled", String.valueOf(AppSettings.isExtrasEnabled()));
        config.values.put("spacebar", String.valueOf(AppSettings.isSpacebarEnabled()));
        config.values.put("gestures", String.valueOf(AppSettings.isGesturesEnabled()));
        config.values.put("autocaps", String.valueOf(AppSettings.isAutocaps()));
        config.values.put("autospace", String.valueOf(AppSettings.isAutospace()));
        config.values.put("learn", String.valueOf(AppSettings.isLearningEnabled()));
        config.values.put("candidates-height", String.valueOf(AppSettings.getCandidatesHeight()));
        config.values.put("keyboard-height", String.valueOf(AppSettings.getKeyboardHeight()));
        config.values.put("spacebar-height", String.valueOf(AppSettings.getSpacebarHeight()));
        config.values.put("haptics", String.valueOf(AppSettings.getHapticFeedback()));
        config.values.put("sound", String.valueOf(AppSettings.getSoundFeedback()));
    }

    /**
     * Resets the rate tracker to the stored baseline at the current time, then queues a
     * SessionStartTask; onWindowShown calls this.
     */
    public void recordSessionStop() {
        long now = System.currentTimeMillis();

        wpmTracker.reset(now, startWpm);

        post(new SessionStartTask(this, now));
    }

    /**
     * Queues a SessionEndTask; the timestamp is taken here, so a queue delay doesn't shift it.
     */
    public void recordSessionPause() {
        long now = System.currentTimeMillis();
        post(new SessionEndTask(this, now));
    }

    /**
     * Every visibility, toggle and preference callback funnels into this single task type.
     */
    public void recordSettingsChange() {
        long now = System.currentTimeMillis();
        post(new ConfigChangeTask(this, now));
    }

    public void recordEvent(EventType type) {
        recordEvent(type, 1);
    }

    /**
     * The rate tracker is updated immediately on the caller's thread, while the stored record goes
     * through the worker queue.
     */
    public void recordEvent(EventType type, int count) {
        long now = System.currentTimeMillis();

        // Feed RateTracker
        switch(type) {
            case TAP_POS:
            case TAP_CHARACTER:
            case SPACE_GESTURE:
            case SPACE_BUTTON:
            case CANDIDATE_SELECT_RAW:
            case CANDIDATE_SELECT_0:
            case CANDIDATE_SELECT_1:
            case CANDIDATE_SELECT_2:
            case CANDIDATE_SELECT_3:
            case CANDIDATE_SELECT_4:
            case CANDIDATE_SELECT_5:
            case CANDIDATE_SELECT_6:
            case CANDIDATE_SELECT_7:
            case CANDIDATE_SELECT_8:
            case CANDIDATE_SELECT_9: {
                wpmTracker.addPositive(count);
                break;
            }
            case DELETE_CHAR_BUTTON:
            case DELETE_WORD_REPEAT:
            case DELETE_WORD_GESTURE: {
                wpmTracker.addNegative(count);
                break;
            }
            default:
                break;
        }

        // Add event record to work queue
        post(new EventTask(this, type, now, count));
    }

    /**
     * Events that arrive before a session and config exist are dropped. The first record of a type
     * is kept as it is; later records of that type only add their value to it, and their other
     * fields are discarded until the next flush.
     */
    void addEventCount(EventType type, EventRecord ev) {
        // Make sure there is an active session and configuration.
        if (session == null || config == null)
            return;

        EventRecord existing = (EventRecord)eventCounts.get(type);
        if(existing == null) {
            eventCounts.put(type, ev);
        } else {
            existing.value += ev.value;
        }
    }

    float loadInitialWpm() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Picks the newest qualifying row by timestamp, limited to one result.
        String table = "WPMRecord";
        String [] columns = new String[] { "wpm" };
        String selection = "(ins-del) > " + minInsertDelete + " AND del < " + maxDelete;
        String limit = "1";
        String orderBy = "timestamp DESC";

        Cursor lastWpm = db.query(table, columns, selection, null, null, null, orderBy, limit);

        float startWpm;
        if(lastWpm.moveToFirst()) {
            startWpm = (float) lastWpm.getDouble(lastWpm.getColumnIndexOrThrow("wpm"));
        } else {
            startWpm = defaultWpm;
        }
        // The cursor is closed on both branches before returning.
        lastWpm.close();

        return startWpm;
    }

    /**
     * Runs on the caller's thread inside one transaction. In SQLite, LIMIT -1 OFFSET n selects
     * every row after the newest n, so maxEvents=1000 keeps the 1000 newest events. The order
     * matters: removing events can leave configs empty, and removing those configs can leave
     * sessions empty, so each step cleans up after the one before it.
     */
    public void pruneOldRecords(int maxEvents, int maxWpmRecords) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM Event WHERE _id IN (SELECT _id FROM " +
                    "Event ORDER BY timestamp DESC LIMIT -1 OFFSET ?);",
                    new Object[] { String.valueOf(maxEvents) } );

            // Configs that have no events
            db.execSQL("DELETE FROM Config WHERE _id IN " +
                    "(SELECT Config._id FROM Config LEFT JOIN Event ON Config._id = Event.configID WHERE Event._id IS NULL);");

            // Sessions that have no configs
            db.execSQL("DELETE FROM Session WHERE _id IN " +
                    "(SELECT Session._id FROM Session LEFT JOIN Config ON Session._id = Config.sessionID WHERE Config._id IS NULL);");

            // WPMRecord rows are trimmed the same way, independently of sessions.
            db.execSQL("DELETE FROM WPMRecord WHERE _id IN (SELECT " +
                    "_id FROM WPMRecord ORDER BY timestamp DESC LIMIT -1 OFFSET ?);",
                    new Object[] { String.valueOf(maxWpmRecords) });

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each visibility-related callback queues a fresh config snapshot, whatever the flag's value.
     */
    @Override
    public void onVisibilityChanged(boolean visibility) {
        recordSettingsChange();
    }

    @Override
    public void onShow() {
        recordSettingsChange();
    }

    @Override
    public void onHide() {
        recordSettingsChange();
    }

    @Override
    public void onDisambigToggled() {
        recordSettingsChange();
    }

    /**
     * Any key change in either registered preference scope triggers a snapshot; the key itself is
     * ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        recordSettingsChange();
    }

    @Override
    public void onModelChanged(InputController model) {
        keyboard = model;
    }

    @Override
    public void onKeyboardDestroyed() {
        keyboard = null;
    }

    /**
     * A shown window starts a new session.
     */
    @Override
    public void onWindowShown() {
        recordSessionStop();
    }

    /**
     * Both calls post to the same worker, so the session-end task is queued ahead of the dispatch.
     */
    @Override
    public void onRelease() {
        recordSessionPause();
        flushAsync();
    }

    public void flushAsync() {
        flush(false);
    }

    /**
     * The timestamp and sync flag are handed to DispatchTask; a call made while a dispatch is
     * already pending posts nothing.
     */
    public void flush(boolean sync) {
        long now = System.currentTimeMillis();
        if(!saveInProgress.getAndSet(true)) {
            post(new DispatchTask(this, sync, now));
        }
    }

    protected SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public void closeDatabase() {
        dbHelper.close();
    }

    /**
     * Only forwards to the rate tracker; resetTracker removes the listener the same way.
     */
    public void setListener(RateListener listener) {
        wpmTracker.setListener(listener);
    }

    public void resetTracker() {
        wpmTracker.clearListener();
    }

    public RateTracker getWpmTracker() {
        return wpmTracker;
    }
}
