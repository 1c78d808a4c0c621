/*
 * An ActionMode that holds only a callback and the ExtractTextLayout that owns it. Title,
 * subtitle, custom view and invalidate calls are ignored, and the getters return null. finish
 * tears the mode down only while the layout still records this instance as its active mode.
 */
package com.zenvibex.minuum.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class ActionModeWrapper extends ActionMode
{
    /**
     * The layout that owns this action mode.
     */
	final ExtractTextLayout view;
    /**
     * The callback.
     */
    private Callback callback;

    /**
     * Constructor.
     *
     * @param view the view
     * @param callback the callback
     */
    public ActionModeWrapper(final ExtractTextLayout view, final Callback callback)
    {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void setTitle(final CharSequence title)
    {
    }

    @Override
    public void setTitle(final int resId)
    {
    }

    @Override
    public void setSubtitle(final CharSequence subtitle)
    {
    }

    @Override
    public void setSubtitle(final int resId)
    {
    }

    @Override
    public void setCustomView(final View view)
    {
    }

    @Override
    public void finish()
    {
        // The identity check means that after the first finish the layout no longer points here,
        // so a repeat call does not reach the callback again.
        if (this.view.actionMode == this)
        {
            this.callback.onDestroyActionMode(this);
            this.callback = null;
            this.view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            this.view.actionMode = null;
        }
    }

    @Override
    public void invalidate()
    {
    }

    @Override
    public Menu getMenu()
    {
        return null;
    }

    @Override
    public CharSequence getTitle()
    {
        return null;
    }

    @Override
    public CharSequence getSubtitle()
    {
        return null;
    }

    @Override
    public View getCustomView()
    {
        return null;
    }

    @Override
    public MenuInflater getMenuInflater()
    {
        // A fresh inflater is built from the layout's context on every call instead of being
        // cached.
        return new MenuInflater(this.view.getContext());
    }
}
