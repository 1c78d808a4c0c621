/*
 * Tap handler for a text snippet cell that works like the image cell's: key click and vibration,
 * commit of the snippet text, then saveSnippet on the repository.
 */
package com.zenvibex.minuum.extras.snippet;

import android.view.View;

import com.zenvibex.minuum.input.InputController;

class SystemCellClickListener implements View.OnClickListener {

    private final InputController keyboard;
    private final SnippetRepository selection;
    final SnippetCellSystem cell;

    SystemCellClickListener (SnippetCellSystem cell, InputController keyboard, SnippetRepository selection) {
        this.cell = cell;
        this.keyboard = keyboard;
        this.selection = selection;
    }

    @Override
    public void onClick (View view) {
        keyboard.playKeyClick(0, 1.f);
        keyboard.vibrate(1f);
        keyboard.commitExtra(cell.snippet.getText());
        selection.saveSnippet(cell.snippet);
    }
}
