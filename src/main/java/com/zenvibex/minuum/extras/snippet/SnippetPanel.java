/*
 * Extra-panel wrapper around a SnippetRow of recent snippets, which serves as its view.
 * Constructing the panel, selecting a page, resetting and applying the theme each rebuild the
 * row's cells.
 */
package com.zenvibex.minuum.extras.snippet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.zenvibex.minuum.extras.ExtraPanel;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

@SuppressLint("InflateParams")
public class SnippetPanel extends ExtraPanel {

    private SnippetRow panel;

    public SnippetPanel(Context context, InputController ic, SnippetRepository repository, ThemeCatalog theme){
        super(context, ic, theme);

        panel = new SnippetRow(context, theme, ic, repository);
        refreshPanel();

        applyTheme();
    }
    @Override
    public View getView() {
        return panel;
    }

    @Override
    public void onPageSelected(int position) {
        refreshPanel();
    }

    @Override
    public void reset() {
        refreshPanel();
    }

    /**
     * Reloads recent snippets from the repository and recreates every cell view, so newly saved
     * snippets appear.
     */
    public void refreshPanel(){
        panel.refreshCells();
    }

    @Override
    public void applyTheme() {
        refreshPanel();
    }
}
