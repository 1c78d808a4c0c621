/*
 * Runnable that writes one set of speed figures into StatsExtra's text views; setStats posts it to
 * the root view so the text changes happen on the UI thread.
 */
package com.zenvibex.minuum.extras.stats;

class MarkUpdater implements Runnable {
    final StatsExtra owner;
    private final float low;
    private final float high;
    private final float wpm;

    MarkUpdater (StatsExtra owner, float lowMark, float highMark, float speed) {
        this.owner = owner;
        low = lowMark;
        high = highMark;
        wpm = speed;
    }

    @Override
    public void run () {
        // %.0f rounds to whole numbers, so 42.6 shows as 43, while the speed on the last line
        // keeps one decimal.
        owner.lowMarkText.setText(String.format("%.0f", low));
        owner.highMarkText.setText(String.format("%.0f", high));
        // The average shown is the midpoint of the two marks: marks 20 and 60 give "40 avg".
        owner.avgMarkText.setText(String.format("%.0f", (high + low) / 2) + " avg");
        owner.speedText.setText(String.format("%.1f", wpm) + " wpm");
    }
}
