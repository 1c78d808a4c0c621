/*
 * Pairs a 1D and a 2D keyboard definition under one id, along with the reference names used to
 * find them. selectKeyboard returns one of the two as a SuggestionLexicon based on the 2D flag.
 */
package com.zenvibex.minuum.layout;

import com.zenvibex.prediction.SuggestionLexicon;

public class Keyboard2 {
	protected String id;
	protected Keyboard keyboard1D;
	protected KeyboardDef2D keyboard2D;
	protected String ref1d;
	protected String ref2d;


	public Keyboard2(String id, String ref1d, String ref2d) {
		this(id, null, null, ref1d, ref2d);
	}
	
	/**
	 * The given keyboards are copied through their copy constructors, so the copy owns separate
	 * instances. Null keyboards stay null, and the reference strings are kept as given.
	 */
	protected Keyboard2(String id, Keyboard keyboard1D, KeyboardDef2D keyboard2D, String ref1d, String ref2d) {
		this.id = id;
		if (keyboard1D != null)
			this.keyboard1D = new Keyboard(keyboard1D);
		if (keyboard2D != null)
			this.keyboard2D = new KeyboardDef2D(keyboard2D);
		this.ref1d = ref1d;
		this.ref2d = ref2d;
	}
	
	public Keyboard2(Keyboard2 copy) {
		this(copy.id, copy.keyboard1D, copy.keyboard2D, copy.ref1d, copy.ref2d);
	}
	
	public SuggestionLexicon selectKeyboard(boolean twoD) {
		// Returns null if the selected keyboard was never set, as happens with the public
		// three-argument constructor.
		return twoD ? keyboard2D: keyboard1D;
	}
	
	public Keyboard getKeyboard1D() {
		return this.keyboard1D;
	}

	public KeyboardDef2D getKeyboard2D() {
		return this.keyboard2D;
	}

	public GlyphRow getLayer(int layer) {
		// Layer n is the nth Layer row of the 1D keyboard. This throws if keyboard1D is null or
		// the index is out of range.
		return keyboard1D.getRows()[layer];
	}

}
