/*
 * Sets up the key highlight renderer with compact sizing, passing one KeySizing profile for
 * primary keys and one for the toolstrip.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;

import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public class CompactKeyRenderer extends KeyHighlightRenderer {

    public CompactKeyRenderer(Context context, ThemeCatalog theme) {
        // Primary keys use a size ratio of 1.0 in the alternate build and 0.78 otherwise, and no
        // highlight border. The toolstrip profile has no border, no highlight scaling and no
        // translation.
        super(context, theme,
                // Primary keys
                new KeySizing(
                        0.015f,     // padding
                        0.5f,       // vPadding
                        BuildFlags.IS_ALTERNATE_BUILD ? 1.0f : 0.78f, // sizeRatio
                        0.0f,       // highlightBorderWidth
                        true,       // scaleHighlight
                        0.2f        // translationRatio
                ),
                // Toolstrip
                new KeySizing(
                        0.015f,     // padding
                        0.15f,      // vPadding
                        0.8f,       // sizeRatio
                        0.0f,       // highlightBorderWidth
                        false,      // scaleHighlight
                        0.0f        // translationRatio
                )
        );
    }
}
