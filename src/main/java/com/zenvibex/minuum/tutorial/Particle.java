/*
 * A particle for the animation view. Its lifetime, angle, start radius and kind are picked at
 * random when it is created, and its radius then grows linearly with wall-clock time toward the
 * view's outer radius.
 */
package com.zenvibex.minuum.tutorial;

public class Particle {

    final AnimationView animationView;
    public final long startTime;
    public final double duration;
    public final int rotation;
    public final int startRadius;
    public final ParticleType type;

    public Particle(AnimationView animationView) {
        this.animationView = animationView;
        startTime = System.currentTimeMillis();
        duration = randomDuration();
        rotation = randomRotation();
        startRadius = randomStartRadius();
        type = randomType();
    }

    private int randomDuration() {
        // Lies between half and all of spawnDelay; with spawnDelay 1000 the result is in 500..999.
        return (int) ((0.5 + (Math.random()) / 2) * animationView.spawnDelay);
    }

    private int randomRotation() {
        return (int) (Math.random() * 360);
    }

    private int randomStartRadius() {
        // Falls in the range [radius, outerRadius).
        return (int) (Math.random() * (animationView.outerRadius - animationView.radius) + animationView.radius);
    }

    private ParticleType randomType() {
        return Math.random() > 0.5 ? ParticleType.STAR : ParticleType.LIGHTNING;
    }

    public boolean isFinished() {
        return System.currentTimeMillis() > startTime + duration;
    }

    public int currentRadius() {
        // Grows linearly from startRadius to outerRadius over the duration. For example, start
        // 100, outer 200, duration 500 ms and 250 ms elapsed give 100 + 0.5 × 100 = 150. Past the
        // duration the value keeps growing beyond outerRadius; isFinished reports when that point
        // is passed.
        return startRadius + (int) ((System.currentTimeMillis() - startTime) / duration * (animationView.outerRadius - startRadius));
    }
}
