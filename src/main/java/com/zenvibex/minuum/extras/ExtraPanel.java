/*
 * Base class for the pages in the extras pager, holding the context, input controller, theme and
 * root view that subclasses use. It extends the no-op listener so subclasses override only the
 * events they need, and it adds pager callbacks that the adapter forwards to every live panel.
 */
package com.zenvibex.minuum.extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.AbstractMinuumListener;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public abstract class ExtraPanel extends AbstractMinuumListener {
	protected ThemeCatalog themeContext;
	protected Context context;
	protected InputController model;
	protected View panelView;
	
	/**
	 * Leaves panelView null, so a subclass using this constructor must supply the view returned by
	 * getView itself.
	 */
	public ExtraPanel(Context context, InputController model, ThemeCatalog themeContext) {
		this.themeContext = themeContext;
		this.context = context;
		this.model = model;
		panelView = null;
	}
	
	public ExtraPanel(Context context, ViewGroup pager, InputController model, ThemeCatalog themeContext, int viewResource) {
		this.themeContext = themeContext;
		this.context = context;
		this.model = model;
		// Inflates with attachToRoot false, so the view is added to the pager later, in the
		// adapter's instantiateItem.
		panelView = LayoutInflater.from(context).inflate(viewResource, pager, false);
	}
	
	public void reset() {}
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	public void onPageScrollStateChanged(int state) {}
	public void onPageSelected(int position) {}
	public void onDetach() {}
	abstract public View getView();
	public void applyTheme() {}
}
