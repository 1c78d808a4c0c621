/*
 * Runs the interactive typing tutorial; showStep switches the views between the ready prompt, a
 * step's start, typing progress, hints and the animated step ending. The sequence name comes from
 * the launching intent through readSequence. When a sequencer is set in helper, it rebuilds its
 * steps on resume, pause and release. While resumed, the activity listens to application lifecycle
 * events, disables the app UI controller and forces gestures on; onPause undoes both. When the
 * keyboard window is shown, ShowTutorialRunnable is scheduled for 100 ms later.
 */
package com.zenvibex.minuum.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MailingListNotifier;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.LifecycleListener;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.minuum.tutorial.steps.TutorialStep;
import com.zenvibex.minuumfree.R;

import java.util.List;
import java.util.Locale;

public class TutorialActivity extends Activity implements LifecycleListener {

    MinuumApplication app;

    /**
     * Builds the steps from sequence; it may be null, so every use here is guarded.
     */
    TutorialSequencer helper;

    private CompositeTextView[] compositeViews;

    private LinearLayout compositeContainer;

    private Handler handler;

    private EditText inputField;

    private ImageView imageView;

    private AnimationView magicView;

    private LinearLayout container;

    private TutorialProgressBar progressBar;

    private View spacing;

    private TextView hintText;

    private FeedbackTextView feedbackView;

    private TextView stepText;

    private TextView titleText;

    /**
     * True only when this activity switched gestures on in onResume, so onPause turns off only
     * what it turned on.
     */
    boolean soundToggled;

    /**
     * Name of the step sequence read from the intent; null when the intent carries none.
     */
    String sequence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tutorial);
        app = (MinuumApplication) getApplication();
        // Created on the main thread, so runnables posted through it run on the UI thread.
        handler = new Handler();
        container = (LinearLayout) findViewById(R.id.tutorial_container);
        progressBar = (TutorialProgressBar) findViewById(R.id.tutorial_progress_bar);
        spacing = findViewById(R.id.tutorial_spacing);
        stepText = (TextView) findViewById(R.id.tutorial_step);
        titleText = (TextView) findViewById(R.id.tutorial_title);
        feedbackView = (FeedbackTextView) findViewById(R.id.tutorial_typing_feedback);
        imageView = (ImageView) findViewById(R.id.tutorial_image);
        magicView = (AnimationView) findViewById(R.id.tutorial_magic_view);
        inputField = (EditText) findViewById(R.id.tutorial_text_input);
        compositeContainer = (LinearLayout) findViewById(R.id.tutorial_composite_textview_container);
        // Starts as an empty array rather than null so ensureCompositeViews can compare its
        // length.
        compositeViews = new CompositeTextView[0];
        hintText = (TextView) findViewById(R.id.tutorial_hint_lower);

        container.setOnClickListener(new ToggleKeyboardListener(this));
    }

    public void readSequence(Intent intent) {

        // Cleared first, so an intent without a usable sequence leaves null rather than the
        // previous value.
        sequence = null;
        if ("android.intent.action.VIEW".equals(intent.getAction()) && intent.getData() != null) {
            Uri data = intent.getData();
            if(data != null) {
                List<String> path = data.getPathSegments();
                // The name is the third path segment: for /a/b/intro the segments are [a, b,
                // intro] and sequence becomes "intro". Fewer than three segments only logs an
                // error.
                if(path.size() > 2) {
                    sequence = path.get(2);
                } else {
                    MinuumLogger.instance.error("Tutorial URL doesn't have enough parameters");
                }
            }
        }

        // For the custom action the "sequence" extra is used, and getString yields null when that
        // extra is absent.
        if ("com.zenvibex.minuum.CUSTOM_TUTORIAL_SEQUENCE".equals(intent.getAction()) && intent.getExtras() != null) {
            sequence = intent.getExtras().getString("sequence");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        CompositeTracker.getInstance().startSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets every view to the ready prompt before any step is shown.
        showStep(null, BubbleState.READY);
        titleText.setText(null);

        if (helper != null) {
            // This rebuild uses the sequence held from the previous read, because readSequence for
            // the current intent runs afterwards.
            helper.buildSteps(sequence);
        }

        if (progressBar != null) {
            progressBar.initBubbles();
        }

        readSequence(getIntent());
        app.addListener(this);
        // The app UI controller stays disabled while the tutorial is in front and is enabled again
        // in onPause.
        app.getUiController().setEnabled(false);
        inputField.requestFocus();
        soundToggled = false;
        // When gestures are off they are forced on, and soundToggled records that so onPause can
        // revert it.
        if (!AppSettings.isGesturesEnabled()) {
            soundToggled = true;
            AppSettings.setGesturesEnabled(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Returns the screen to the ready prompt and rebuilds the steps, so a later resume begins
        // from freshly built steps.
        showStep(null, BubbleState.READY);
        if (helper != null) {
            helper.buildSteps(sequence);
        }
        // Stops the typing decoration animation, which the READY state only hides.
        magicView.stopAnimation();
        app.removeListener(this);

        // The flag is set before the nag is shown, so the mailing nag appears at most once across
        // pauses.
        if (!AppSettings.isGotMailingNag()) {
            AppSettings.setGotMailingNag(true);
            MailingListNotifier.showMailingNag(getApplicationContext());
        }

        // Set on every pause, whether or not any step was completed.
        AppSettings.setHasRunTutorial(true);
        app.getUiController().setEnabled(true);
        if (soundToggled) {
            AppSettings.setGesturesEnabled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CompositeTracker.getInstance().stopSession(this);
    }

    @Override
    public void onKeyboardDestroyed() {

    }

    @Override
    public void onWindowShown() {
        // Starts the tutorial 100 ms after the keyboard window is shown, on the UI thread through
        // handler.
        handler.postDelayed(new ShowTutorialRunnable(this), 100);
    }

    @Override
    public void onRelease() {
        // Releasing the keyboard discards progress: the steps are rebuilt and the screen returns
        // to the ready prompt.
        if (helper != null) {
            helper.buildSteps(sequence);
        }
        showStep(null, BubbleState.READY);
    }

    @Override
    public void onModelChanged(InputController inputController) {

    }

    /**
     * Only AnimationDrawable instances are started; any other drawable is shown as a static image.
     */
    private void startAnimation(Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Shows one of five screen states. READY ignores step and may be called with null, while
     * START, TYPING, HINT and END read from step, so it must be non-null for them. A negative
     * stepIndex hides the progress bar and the step number. progressBar, spacing and stepText are
     * null-checked; the other views are expected to exist in the layout.
     */
    public void showStep(TutorialStep step, BubbleState state) {
        switch (state) {
            case READY:
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if (spacing != null) {
                    spacing.setVisibility(View.INVISIBLE);
                }
                if (stepText != null) {
                    stepText.setVisibility(View.INVISIBLE);
                }
                feedbackView.setVisibility(View.INVISIBLE);
                magicView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                inputField.setVisibility(View.VISIBLE);
                compositeContainer.setVisibility(View.GONE);
                hintText.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setTextColor(0xff119bd7);
                titleText.setText(getResources().getText(R.string.tutorial_click_to_start));
                inputField.setText(null);
                container.setBackgroundResource(0);
                break;
            case START:

                if (progressBar != null && step.stepIndex >= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.updateProgress(step.stepIndex, state);
                }
                if (spacing != null) {
                    spacing.setVisibility(View.INVISIBLE);
                }
                if (stepText != null) {
                    stepText.setVisibility(View.VISIBLE);
                }
                titleText.setVisibility(View.VISIBLE);
                feedbackView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                magicView.setVisibility(View.INVISIBLE);
                magicView.stopAnimation();
                inputField.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                container.setBackgroundResource(0);
                titleText.setTextColor(0xff119bd7);
                if (stepText != null && step.stepIndex >= 0) {
                    // The displayed number is one-based, so stepIndex 0 is shown as step 1.
                    stepText.setText(String.format(getResources().getString(R.string.tutorial_step_title), step.stepIndex + 1));
                }
                titleText.setText(getResources().getText(step.getTitleRes()));
                // Expected text is wrapped in double quotes for display, so hello shows as
                // "hello"; a null expected text stays null.
                feedbackView.setExpectedText(step.getExpectedText() == null ? null : "\"" + step.getExpectedText() + "\"");
                hintText.setText(null);

                break;
            case TYPING:

                if (progressBar != null && step.stepIndex >= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                feedbackView.setProgress(step.getMatchCount());
                if (spacing != null) {
                    spacing.setVisibility(View.GONE);
                }
                if (stepText != null) {
                    stepText.setVisibility(View.GONE);
                }
                titleText.setVisibility(View.GONE);
                // 50 dp converted to pixels, for example 100 px on a display with density 2. The
                // decoration animation plays only when magicView is taller than this.
                float magicViewHeightThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                if (magicView.getHeight() > magicViewHeightThreshold) {
                    magicView.setVisibility(View.VISIBLE);
                    magicView.startAnimation();
                } else {
                    magicView.setVisibility(View.INVISIBLE);
                    magicView.stopAnimation();
                }
                magicView.setMaxDecorSize(step.getMatchCount());
                break;
            case HINT:
                // A positive hint value is used as a string resource id; 0 or less clears the hint
                // text.
                if (step.getHintIndex() > 0) {
                    hintText.setText(getResources().getText(step.getHintIndex()));
                } else {
                    hintText.setText(null);
                }
                break;
            case END:
                if (progressBar != null && step.stepIndex >= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.updateProgress(step.stepIndex, state);
                }
                if (spacing != null) {
                    spacing.setVisibility(View.GONE);
                }
                if (stepText != null) {
                    stepText.setVisibility(View.INVISIBLE);
                }
                titleText.setVisibility(View.VISIBLE);
                feedbackView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                magicView.setVisibility(View.GONE);
                magicView.stopAnimation();
                inputField.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);

                // The end screen takes its text colour, background and outro image from the step,
                // and starts the background and image if they are frame animations.
                titleText.setTextColor(getResources().getColor(step.foregroundColor));
                container.setBackgroundResource(step.backgroundColor);
                startAnimation(container.getBackground());

                titleText.setText(getResources().getText(step.outroRes));
                imageView.setImageResource(step.animationRes);
                startAnimation(imageView.getDrawable());

                break;
        }
    }

    public CharSequence getLocalizedText(int resid) {
        Resources myResources = getResources();
        AssetManager am = myResources.getAssets();
        DisplayMetrics metrics = myResources.getDisplayMetrics();
        // Working on a copy keeps the activity's own configuration unchanged while the locale is
        // swapped.
        Configuration configuration = new Configuration(myResources.getConfiguration());
        configuration.locale = LocaleSettings.instance.getLocale();
        // The text is read through Resources built with the locale from LocaleSettings rather than
        // the activity's locale.
        Resources newRes = new Resources(am, metrics, configuration);
        CharSequence response = newRes.getText(resid);
        // building Resources updates the shared AssetManager, so switch it back to the default locale
        configuration.locale = Locale.getDefault();
        // This object is never read; it is built only for its effect on the shared AssetManager.
        newRes = new Resources(am, metrics, configuration);
        return response;
    }

    public EditText getInputField() {
        return inputField;
    }

    public LinearLayout getCompositeContainer() {
        return compositeContainer;
    }

    /**
     * Resizes the pool of composite views to size and keeps existing views at their indexes.
     * Growing from 2 to 4 keeps views 0 and 1, then inflates and appends 2 and 3. Shrinking from 4
     * to 1 keeps view 0 and removes 1 to 3 from the container. When the size is unchanged, the
     * same array is returned untouched.
     */
    public CompositeTextView[] ensureCompositeViews(int size) {
        if (compositeViews.length != size) {
            CompositeTextView[] newViews = new CompositeTextView[size];
            for (int i = 0; i < compositeViews.length && i < size; i++) {
                newViews[i] = compositeViews[i];
            }
            if (compositeViews.length < size) {
                for (int i = compositeViews.length; i < newViews.length; i++) {
                    // Inflated without attaching, so the view can be stored in the array before
                    // addView puts it at the end of the container.
                    CompositeTextView compositeTview = (CompositeTextView) LayoutInflater.from(this).inflate(
                            R.layout.tutorial_composite_textview, compositeContainer, false);
                    newViews[i] = compositeTview;
                    compositeContainer.addView(compositeTview);
                }
            } else {
                for (int i = newViews.length; i < compositeViews.length; i++) {
                    compositeContainer.removeView(compositeViews[i]);
                }
            }
            compositeViews = newViews;
            compositeContainer.requestLayout();
        }
        return compositeViews;
    }

    public AnimationView getMagicView() {
        return magicView;
    }
}
