/*
 * Themes the keyboard with a frame animation loaded from a resource, started at once and kept as
 * the theme drawable.
 */
package com.zenvibex.minuum.ui.theme;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

public class AnimatedBackground extends AttrColorScheme {
    
    public AnimatedBackground(Context context, int animationId) {
        super(context);
        // The cast throws unless the resource inflates to an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources().getDrawable(animationId);
        // Start the animation.
        animationDrawable.start();
        this.drawable = animationDrawable;
    }
}
