/*
 * Holds what the user is typing on: a private copy of the chosen layout, the current mode and
 * whether the 2D keyboards are in use. The constructor resolves the layout through LayoutLoader
 * and then puts the locale code in place of "$" glyphs. setMode checks the requested mode against
 * the 1D or 2D flag that is set at the time of the call, so the flag should be set before the
 * mode.
 */
package com.zenvibex.minuum.layout;

import com.zenvibex.minuum.logging.MinuumLogger;

import java.util.List;

public class KeyboardState {
	private Layout layout;
	private boolean twoDimensional = false;
	private KeyboardMode mode = KeyboardMode.LETTERS;
	private String layoutName;
	private List languages;
	private String localeCode;
	private LayoutLoader loader; 
	
	public KeyboardState(LayoutLoader loader, String layoutName, List languages, String locale) {
		this.layoutName = layoutName;
		this.languages = languages;
		this.localeCode = locale;
		this.loader = loader;
		loadLayout();
	}

	/**
	 * When no listed language has the requested id, the first language whose display name is set
	 * and not "default" supplies its own layout; if none qualifies, the first language is used.
	 */
	private void loadLayout() {
		layout = loader.findLayout(languages, layoutName);
		if (layout == null) {
			Language first = loader.getLanguage((String)languages.get(0));
			Language current = null;
			for ( Object langNameObj : languages ) {
				String langName = (String)langNameObj;
				Language candidate = loader.getLanguage(langName);
				if (candidate.getDisplayName()!=null && !candidate.getDisplayName().equals("default")) {
					current = candidate;
					break;
				}
			}
			// none of the languages has its own layout, fall back to the first one
			if (current == null)
				current = first;
			layout = current.getLayout();
			// layoutName now holds the fallback's id, which is what the warning reports.
			layoutName = layout.id;
			MinuumLogger.instance.warn("Warning: tried to load unavailable layout \""+layoutName+"\" on language \""+languages+"\"");
		}
		layout = new Layout(layout);
		// A locale code of "$" would replace "$" with itself, so substitution is skipped.
		if(!localeCode.equals("$")){
			for(Keyboard2 keyboard : layout.getRows()){
				GlyphRow[] rows = keyboard.getKeyboard1D() != null ? keyboard.getKeyboard1D().rows : new GlyphRow[0];
				for(GlyphRow row : rows){
					Glyph[] glyphs = row.getGlyphs();
					for(int i = 0; i < glyphs.length; i++){
						if(glyphs[i].getName().equals("$")){
							glyphs[i] = new Glyph(localeCode);
						}
					}
				}
				// Keyboards named "symbols" keep their "$" key; elsewhere both the main and the
				// shifted glyph are replaced, and null glyphs are skipped.
				if(keyboard.getKeyboard2D() != null && !keyboard.getKeyboard2D().getName().equals("symbols")){
					Button2[][] buttons = keyboard.getKeyboard2D().getKeys();
					for(int i = 0; i < buttons.length; i++){
						for(int j = 0; j < buttons[i].length; j++){
							Glyph g = buttons[i][j].getGlyph();
							Glyph g2 = buttons[i][j].getShiftGlyph();
							if(g != null && g.getName().equals("$")){
								buttons[i][j].setGlyph(new Glyph(localeCode));
							}
							if(g2 != null && g2.getName().equals("$")){
								buttons[i][j].setShiftGlyph(new Glyph(localeCode));
							}
						}
					}
				}
			}
		}
	}

    public Keyboard2 getCurrentRow() {
    	return layout.getRows()[mode.getCode()];
	}
    
    public Keyboard2 getLettersRow() {
    	return layout.getRows()[KeyboardMode.LETTERS.getCode()];
	}

    public boolean isLetters() {
		return mode==KeyboardMode.LETTERS;
	}
	
	public boolean isNumbers() {
		return mode==KeyboardMode.NUMBERS;
	}
	
	public KeyboardMode getMode() {
		return mode;
	}
	
	/**
	 * Falls back to LETTERS, with an error logged, when the layout has no keyboard of the current
	 * dimensionality for the requested mode.
	 */
	public void setMode(KeyboardMode mode) {
		Keyboard2 kb = layout.getRows()[mode.getCode()];
		boolean modeAvailable = false;
		modeAvailable = twoDimensional && kb.getKeyboard2D() != null;
		modeAvailable = modeAvailable || (!twoDimensional && kb.getKeyboard1D() != null);
		if (modeAvailable) this.mode = mode;
		else {
			this.mode = KeyboardMode.LETTERS;
			MinuumLogger.instance.errorAll("There is no such mode", mode.toString(), "with 2D mode", twoDimensional);
		}
	}

	public boolean isTwoDimensional() {
		return twoDimensional;
	}
	
	/**
	 * Does not recheck the current mode against the new flag.
	 */
	public void setTwoDimensional(boolean twoDim) {
		this.twoDimensional = twoDim;
	}
}
