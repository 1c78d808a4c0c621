/*
 * Text cell that shows a snippet as its characters, so the system font draws it rather than a
 * bundled image.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvibex.minuum.input.InputController;

public class SnippetCellSystem extends TextView implements SnippetCell {

    Snippet snippet;

    public SnippetCellSystem(Context context) {
        super(context);
    }

    public SnippetCellSystem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnippetCellSystem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind (Snippet snippet, InputController keyboard, SnippetRepository selection) {
        // refreshText reads the snippet, so the snippet is set first.
        setSnippet(snippet);
        refreshText();
        // A fresh listener on each bind ties the tap to the keyboard and repository passed in.
        setOnClickListener(new SystemCellClickListener(this, keyboard, selection));
        keyboard.getThemeCatalog().getPlainKeyStyle().applyTo(this);
    }

    public void setSnippet (Snippet snippet) {
        this.snippet = snippet;
    }

    public Snippet getSnippet () {
        return snippet;
    }

    public void refreshText () {
        setText(snippet.getText());
    }

    /**
     * Nothing to release, because the cell holds only text and no bitmap.
     */
    @Override
    public void clear () {

    }
}
