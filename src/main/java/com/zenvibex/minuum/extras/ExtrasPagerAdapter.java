/*
 * Feeds the extras ViewPager. The page list is recomputed from the selected-extras setting on
 * every call, in ExtraType declaration order, and a fresh panel is built whenever the pager
 * instantiates a page. Live panels are held in a map keyed by page position. Every pager,
 * lifecycle, visibility and input callback the adapter receives is forwarded to each of them.
 * getItemPosition always answers POSITION_NONE, so reload tears down and rebuilds every page.
 * Selecting a page also records a usage event and saves that page's key as the active extra.
 */
package com.zenvibex.minuum.extras;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.extras.snippet.SnippetPanel;
import com.zenvibex.minuum.extras.stats.StatsExtra;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.MinuumListener;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExtrasPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, MinuumListener {
	private InputController model;
	private Context context;
	/**
	 * Live panels keyed by boxed page position. Entries are added in instantiateItem and removed
	 * in destroyItem, so only pages the pager currently holds receive forwarded events.
	 */
	private Map panels;
	private ThemeCatalog themeContext;
	
	/**
	 * Built once from ExtraType.values(). typeOf returns null for a key that matches no type.
	 */
	private static HashMap typeByName = new HashMap();
	
	static {
		for(ExtraType type: ExtraType.values()) {
			typeByName.put(type.getKey(), type);
		}
	}
	
	public ExtrasPagerAdapter(Context c, InputController theModel, ThemeCatalog languageContext) {
		super();
		context = c;
		model = theModel;
		panels = new HashMap();
		themeContext = languageContext;
	}
	
	/**
	 * Builds a new panel on each call. The emoji page uses the constructor without the pager and
	 * is given the model's emoji snippets. A null type throws at the switch.
	 */
	public ExtraPanel createPanel(ViewGroup pager, ExtraType type) {
		ExtraPanel p = null;
		switch(type) {
		case CURSOR_EXTRA:
			p = new CursorControlPanel(context, pager, model, themeContext);
			break;
		case SEARCH_EXTRA:
			p = new SearchBonus(context, pager, model, themeContext);
			break;
		case TOOLS_EXTRA:
			p = new ClipboardBonus(context, pager, model, themeContext);
			break;
		case EMOJI_EXTRA:
			p = new SnippetPanel(context, model, model.getEmojiSnippets(), themeContext);
			break;
		case STATS_EXTRA:
			p = new StatsExtra(context, pager, model, themeContext);
			break;
		}
		return p;
	}
	
	public static ExtraType typeOf(String key) {
		return (ExtraType) typeByName.get(key);
	}
	
	@Override
	public int getCount() {
		// Follows the setting live. After the selection changes, reload has to run so the pager's
		// cached count matches.
		return enabledTypes().size();
	}
	
	/**
	 * Walks ExtraType.values() rather than the setting, so order follows declaration. With "stats"
	 * and "cursor" selected the result is [CURSOR_EXTRA, STATS_EXTRA], and selected keys that
	 * match no type are ignored.
	 */
	public ArrayList enabledTypes() {
		ArrayList enabledExtras = new ArrayList();
		Set selected = AppSettings.getExtrasSelected();
		for(ExtraType type: ExtraType.values()) {
			if(selected.contains(type.getKey())) {
				enabledExtras.add(type);
			}
		}
		return enabledExtras;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page object is the panel itself, and a view belongs to it when it is that panel's
		// root view.
		return view == ((ExtraPanel) obj).getView();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Position indexes the list as computed now, so it must be below getCount at the moment of
		// this call.
		ExtraType type = (ExtraType) enabledTypes().get(position);
		ExtraPanel panel = createPanel(container, type);
		
		container.addView(panel.getView());
		
		// A panel stored at a position already in the map replaces the earlier entry.
		panels.put(position, panel);
		
		return panel;
	}
	
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ExtraPanel panel = (ExtraPanel) object;
    	container.removeView(panel.getView());
    	// The panel is told it is detached after its view leaves the container, and removing it
    	// from the map stops further forwarded events.
    	panel.onDetach();
    	panels.remove(position);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    	// This and each forwarder below visit the live panels in HashMap order, which is not page
    	// order.
    	for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onPageScrollStateChanged(state);
    	}
    }
	
    @Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onPageScrolled(position, positionOffset, positionOffsetPixels);
    	}
	}
	
	
    @Override
    public void onPageSelected(int position) {
    	for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onPageSelected(position);
    	}
    	
    	// When moving between pages, record event and set active extra name
    	ArrayList enabledExtras = enabledTypes();    
    	// A position at or past the current enabled count records nothing, so only a position that
    	// still maps to a type becomes the active extra.
    	if(position<enabledExtras.size()){
	    	String extraName = ((ExtraType)enabledExtras.get(position)).getKey();
	    	UsageTracker.getInstance().recordEvent(EventType.SELECT_EXTRA_GESTURE);
	    	AppSettings.setActiveExtra(extraName);
    	}
    }

	@Override
	public void onModelChanged(InputController controller) {
    	for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		// Panels hold the model given at construction. This forward reaches a panel only
    		// through its own onModelChanged, which the base class leaves empty.
    		panel.onModelChanged(controller);
    	}
	}

	/**
	 * reset belongs to ExtraPanel rather than the listener interfaces, and the base version does
	 * nothing.
	 */
	public void reset() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.reset();
    	}
	}
	
	@Override public void onKeyboardDestroyed() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onKeyboardDestroyed();
    	}
	}

	@Override public void onWindowShown() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onWindowShown();
    	}
	}

	@Override public void onRelease() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onRelease();
    	}
	}

	@Override public void onVisibilityChanged(boolean visible) {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onVisibilityChanged(visible);
    	}
	}

	@Override public void onShow() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onShow();
    	}
	}

	@Override public void onHide() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onHide();
    	}
	}

	@Override public void onText(String commitText) {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onText(commitText);
    	}
	}

	@Override public void onCommit(String commitText) {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onCommit(commitText);
    	}
	}

	@Override public void onTouchMove(float x, float y) {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onTouchMove(x, y);
    	}
	}

	@Override public void onTouchEnd() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onTouchEnd();
    	}
	}

	@Override public void onDelete() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onDelete();
    	}
	}

	@Override public void onClear() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onClear();
    	}
	}

	@Override public void onKeyCode(int keyCode) {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onKeyCode(keyCode);
    	}
	}

	@Override public void onEnter() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onEnter();
    	}
	}

	@Override public void onSuggestionsUpdated() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onSuggestionsUpdated();
    	}
	}

	@Override public void onKeyEvent(KeyEvent keyEvent) {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onKeyEvent(keyEvent);
    	}
	}

	@Override public void onPause() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onPause();
    	}
	}

	@Override public void onResume() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onResume();
    	}
	}

	@Override public void onReset() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
			panel.onReset();
    	}
	}
	
	@Override public void onDestroy() {
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.onDestroy();
    	}
	}
	
	/** Rebuilds the pages after the selected extras changed. */
	public void reload() {
		// Works with getItemPosition below: because every page reports POSITION_NONE, the pager
		// destroys and re-instantiates all pages, which picks up a changed selection.
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void refreshPanels() {
		// Only panels currently in the map are restyled, and panels that do not override
		// applyTheme ignore the call.
		for(Object o: panels.values()) {
    		ExtraPanel panel = (ExtraPanel) o;
    		panel.applyTheme();
    	}
	}
}
