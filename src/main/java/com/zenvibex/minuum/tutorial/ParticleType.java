/*
 * The two particle kinds; Particle picks one of them with even odds.
 */
package com.zenvibex.minuum.tutorial;

public enum ParticleType {
    STAR, LIGHTNING
}
