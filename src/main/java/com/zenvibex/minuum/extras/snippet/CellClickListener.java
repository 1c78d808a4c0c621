package com.zenvibex.minuum.extras.snippet;

import android.view.View;

import com.zenvibex.minuum.input.InputController;

class CellClickListener implements View.OnClickListener {

    private final InputController keyboard;
    private final SnippetRepository selection;
    final SnippetCellCustom cell;

    CellClickListener (SnippetCellCustom cell, InputController keyboard, SnippetRepository selection) {
        this.cell = cell;
        this.keyboard = keyboard;
        this.selection = selection;
    }

    @Override
    public void onClick(View view) {
        keyboard.playClickSound(1.f);
        keyboard.performHapticFeedback(0);
        keyboard.commitText(cell.snippet.getText());
        selection.saveSnippet(cell.snippet);
    }
}
