/*
 * Contract for snippet cells: bind shows a snippet and wires its tap, and clear releases what the
 * cell displays.
 */
package com.zenvibex.minuum.extras.snippet;

import com.zenvibex.minuum.input.InputController;

public interface SnippetCell {

    public void bind (Snippet snippet, InputController keyboard, SnippetRepository selection);

    public void clear ();
}
