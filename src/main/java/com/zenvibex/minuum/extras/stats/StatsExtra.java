/*
 * Shows the user's current typing speed against low and high marks from the usage tracker, as a
 * coloured bar, a sliding bubble and text labels. The panel registers as the tracker's rate
 * listener, and each rate change goes through setStats. setStats turns the speed into a ratio,
 * posts the label text, and either animates animatedRatio toward the new ratio or sets it at once.
 * rerender then pushes animatedRatio into both views and shifts the bubble.
 */
package com.zenvibex.minuum.extras.stats;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.RateListener;
import com.zenvibex.minuum.analytics.usage.RateTracker;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.extras.ExtraPanel;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

public class StatsExtra extends ExtraPanel implements RateListener {
    /**
     * Latest target ratio in 0..1, or -1 when there is no positive speed; animatedRatio is the
     * value currently drawn, and it moves toward this one.
     */
    float ratio = -1f;
    float animatedRatio = -1f;
    private ViewGroup bubbleLayout;
    private ViewGroup.MarginLayoutParams bubbleParams;
    private View rootView;
    private SpeedBarView speedBar;
    TextView lowMarkText;
    TextView highMarkText;
    TextView avgMarkText;
    SpeedBubbleView speedBubble;
    TextView speedText;
    ValueAnimator animator;

    public StatsExtra (Context context, ViewGroup parent, InputController controller,
            ThemeCatalog catalog) {
        super(context, controller, catalog);

        rootView = LayoutInflater.from(context).inflate(R.layout.bonus_stats, parent, false);
        speedBar = (SpeedBarView) rootView.findViewById(R.id.stats_speedbar);
        lowMarkText = (TextView) rootView.findViewById(R.id.stats_low_mark_text);
        highMarkText = (TextView) rootView.findViewById(R.id.stats_high_mark_text);
        avgMarkText = (TextView) rootView.findViewById(R.id.stats_avg_mark_text);
        speedBubble = (SpeedBubbleView) rootView.findViewById(R.id.stats_speedbubble);
        speedText = (TextView) rootView.findViewById(R.id.stats_speedtext);
        bubbleLayout = (ViewGroup) rootView.findViewById(R.id.stats_bubble_layout);
        bubbleParams = (ViewGroup.MarginLayoutParams) speedBubble.getLayoutParams();

        UsageTracker.getInstance().setListener(this);
        // Seeds the views with the tracker's present values. This runs before animator is created;
        // that works because ratio starts at -1, so the first setStats sets values directly and
        // never touches animator.
        onRateChanged(UsageTracker.getInstance().getWpmTracker());

        animator = new ValueAnimator();
        animator.addUpdateListener(new RatioAnimationListener(this));
    }

    @Override
    public View getView () {
        return rootView;
    }

    void setStats (float speed, float lowMark, float highMark) {
        if (!model.isStatsEnabled())
            return;
        float oldRatio = ratio;
        if (speed <= 0) {
            ratio = -1f;
        } else {
            // Low and high marks span the middle 80% of the scale, with 10% of headroom on each
            // side. Low 20 and high 60 give a range of 50 and a zero point of 15, so speed 20 maps
            // to 0.1, 40 to 0.5 and 60 to 0.9; results outside 0..1 are clamped.
            float speedRange = (highMark - lowMark)/0.8f;
            ratio = (speed - (lowMark - speedRange * 0.1f)) / speedRange;
            if (ratio < 0f)
                ratio = 0f;
            else if (ratio > 1f)
                ratio = 1f;
        }

        rootView.post(new MarkUpdater(this, lowMark, highMark, speed));

        // Animate only when both the old and the new ratio are real readings; moving to or from -1
        // jumps straight there. A running animation is not started again; it only gets the new
        // start and end values.
        if (!(ratio < 0) && !(oldRatio < 0)) {
            animator.setFloatValues(animatedRatio, ratio);
            animator.setDuration(500);
            if (!animator.isRunning())
                animator.start();
        } else {
            // set values instead of animating it
            animatedRatio = ratio;
            rootView.post(new RerenderTask(this));
        }
    }

    public void rerender () {
        if (!model.isStatsEnabled())
            return;
        try {
            speedBar.setRatio(animatedRatio);
            speedBubble.setRatio(animatedRatio);
            int bubbleLayoutWidth = bubbleLayout.getWidth();
            // The left margin puts the bubble's centre at the ratio's point across the bubble
            // layout: width 400, ratio 0.5 and bubble width 60 give 200 - 30 = 170.
            bubbleParams.setMargins((int) (bubbleLayoutWidth * animatedRatio) - speedBubble.getWidth() / 2, 0, 0, 0);
            speedBubble.post(new LayoutRequester(this));
        } catch (Exception e) {
            CompositeTracker.getInstance().trackException(e, "stats.rerender");
            MinuumLogger.instance.warnWithThrowable("Exception in StatsExtra.rerender()", e);
        }
    }

    @Override
    public void onWindowShown () {
        onRateChanged(UsageTracker.getInstance().getWpmTracker());
    }

    @Override
    public void onRelease () {

    }

    @Override
    public void onRateChanged (RateTracker tracker) {
        setStats(tracker.getCurrentRate(), tracker.getLowerBound(), tracker.getUpperBound());
    }

    @Override
    public void onDetach () {
        // make sure nothing gets left behind
        animator.cancel();
        UsageTracker.getInstance().resetTracker();
    }
}
