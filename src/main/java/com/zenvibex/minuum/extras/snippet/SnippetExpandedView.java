/*
 * Full-size snippet picker with a top bar holding collapse and delete buttons, a row of category
 * tabs, and a ViewPager of snippet pages with an underline indicator. setup must run after the
 * layout is inflated. It finds the child views, builds the pager adapter and tabs from the
 * repository, links the indicator and applies the theme. Tab taps move the pager, and page changes
 * come back through the indicator to highlightTab, so tab styling follows the current page.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuum.ui.theme.ViewStyler;
import com.zenvibex.minuumfree.R;

public class SnippetExpandedView extends LinearLayout {

    LinearLayout topBar;
    ImageButton collapseButton;
    ImageButton deleteButton;

    LinearLayout tabContainer;
    FrameLayout tabIndicatorContainer;
    UnderlinePageIndicator tabIndicator;
    ViewPager pager;
    ImageView[] tabViews;

    SnippetPagerAdapter adapter;
    InputController keyboard;
    SnippetPopupController listener;
    ThemeCatalog theme;
    SnippetRepository selection;
    Context context;

    public SnippetExpandedView(Context context) {
        super(context);
        this.context = context;
    }

    public SnippetExpandedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SnippetExpandedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setup (ThemeCatalog theme, InputController keyboard,
                       SnippetPopupController listener, SnippetRepository selection) {
        this.theme = theme;
        this.keyboard = keyboard;
        this.listener = listener;

        // Every child is looked up before setSelection, because setSelection uses the pager and
        // the tab container.
        deleteButton = (ImageButton)findViewById(R.id.delete_button);
        collapseButton = (ImageButton)findViewById(R.id.snippet_collapse_button);
        topBar = (LinearLayout)findViewById(R.id.snippet_topbar);
        tabIndicator = (UnderlinePageIndicator)findViewById(R.id.snippet_tab_indicator);
        tabIndicatorContainer = (FrameLayout)findViewById(R.id.snippet_tab_indicator_container);
        tabContainer = (LinearLayout)findViewById(R.id.snippet_tab_container);
        pager = (ViewPager)findViewById(R.id.snippet_category_pager);

        // Delete reuses the keyboard view's touch listener, so it acts like the main keyboard's
        // delete key.
        deleteButton.setOnTouchListener(keyboard.getKeyboardView().getDeleteButtonTouchListener());
        collapseButton.setOnClickListener(new CollapseClickListener(this));

        // The selection field is still unset at this point, so this call builds the adapter and
        // tabs.
        setSelection(selection);

        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(new PageChangeListener(this));
        tabIndicator.setFades(false);

        refreshTheme();
    }

    public void notifyAdapterChanged () {
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setSelection (SnippetRepository selection) {
        // Rebuilds only for a different repository; passing the current one again does nothing.
        // createTabs runs before refreshTheme because highlightTab walks tabViews.
        if (this.selection == null || !this.selection.equals(selection)) {
            this.selection = selection;
            adapter = new SnippetPagerAdapter(context, theme, keyboard, selection);
            pager.setAdapter(adapter);
            createTabs();
            refreshTheme();
        }
    }

    public void createTabs () {
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] icons = selection.getTabIcons();
        tabViews = new ImageView[icons.length];
        for (int i = 0; i < icons.length; i++) {
            // With attachToRoot true, each inflated tab is added to tabContainer. Child i is then
            // taken as tab i, which assumes the container held no children before.
            inflater.inflate(R.layout.bonus_snippet_tab, tabContainer, true);
            tabViews[i] = (ImageView)tabContainer.getChildAt(i);
            // No default type is passed, so each icon string must be a full resource name that
            // includes its type; a name that does not resolve gives 0.
            int resource = context.getResources().getIdentifier(icons[i], null, context.getPackageName());
            tabViews[i].setImageResource(resource);
            tabViews[i].setOnClickListener(new TabClickListener(this, i));
        }
    }

    public void setTab (int index) {
        pager.setCurrentItem(index);
        highlightTab(index);
    }

    public void resizeTopBar () {
        ViewGroup.LayoutParams params = topBar.getLayoutParams();
        // The bar takes the candidates view height read at call time, which is 0 if that view has
        // not been laid out yet.
        params.height = keyboard.getKeyboardView().getCandidatesView().getHeight();
        topBar.setLayoutParams(params);
    }

    public void hideTopBar () {
        // Switches only between VISIBLE and INVISIBLE, so the bar keeps its space in the layout; a
        // GONE bar is left alone.
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    public void showTopBar () {
        if (topBar.getVisibility() == View.INVISIBLE) {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    public void refreshTheme() {
        setBackgroundColor(theme.getTheme().getBackgroundColor());
        pager.setBackgroundColor(theme.getTheme().getBackgroundColor());

        tabIndicatorContainer.setBackgroundColor(theme.getTheme().getPanelColor());
        tabIndicator.setSelectedColor(theme.getTheme().getHighlightColor());

        theme.getDeleteStyle().applyTo(deleteButton);

        // Updates selected and icon theme correctly
        highlightTab(pager.getCurrentItem());
    }

    void highlightTab (int position) {
        // The tab at position gets the accent style and every other tab gets the toolbar style. A
        // position outside the array leaves all tabs unaccented.
        ViewStyler selected = theme.getAccentStyle();
        ViewStyler other = theme.getToolbarStyle();
        for (int i = 0; i < tabViews.length; i++) {
            if (i == position) {
                selected.applyTo(tabViews[i]);
            } else {
                other.applyTo(tabViews[i]);
            }
        }
    }
}
