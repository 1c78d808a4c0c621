package com.zenvibex.minuum.layout;

import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.prediction.SuggestionLexicon;
import com.zenvibex.prediction.SuggestionPointF;

import java.util.Vector;

/**
 * A 2D keyboard of Button2 rows. Key positions are kept as fractions of the keyboard, from 0 to 1.
 * As a SuggestionLexicon it maps glyph names to key centers and points back to glyph names.
 */
public class KeyboardDef2D implements SuggestionLexicon {
	// These specify the measurements needed for scaling the keyboard and laying out the keys.
	// See computeLayout() and getKeyWidth()/getKeyHeight() for how they're used.
	private final float topMargin    = 0.051f;
	private final float rowGap       = 0.026f;
	private final float keyGap       = 0.0095f;
	private final float bottomMargin = 0.0185f;
	String name;
	float keyWidth;
	float keyHeight;
	
	Button2[][] keys;
	
	/**
	 * Each Button2 is copied, so running computeLayout on the copy never moves the keys of src.
	 */
	public KeyboardDef2D(KeyboardDef2D src){
		name = src.getName();
		keyWidth = src.getKeyWidth();
		keyHeight = src.getKeyHeight();
		keys = new Button2[src.keys.length][];
		for(int i=0;i<src.keys.length;i++){
			Button2[] row = src.keys[i];
			keys[i] = new Button2[row.length];
			for(int j=0;j<row.length;j++)
				keys[i][j] = new Button2(row[j]);
		}
		computeLayout();
	}
	
	/**
	 * The array is kept as given, and computeLayout writes positions straight into these buttons.
	 */
	public KeyboardDef2D(String n, Button2[][] b){
		keys = b;
		name = n;
		computeLayout();
	}

	public Button2[][] getKeys() {
		return keys;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Compute the layout of the keyboard given the information that we have.
	 * Updates the individual keys (provides their top, bottom, left, right) and 
	 * the information about keyWidth and keyHeight
	 */
	public void computeLayout(){
		// The general strategy here is to compute the width for each row and get
		// the width in key-widths of the widest row. Then we can compute a horizontal
		// scale for the entire keyboard. The key height follows from the number of
		// rows, and then we can simply count down the rows that we have and compute
		// the offsets.
		if (keys == null) return;
		
		float maxWidth = 0.0f;
		Button2[] maxRow = null;

		for(int i = 0; i < keys.length; i++){
			Button2[] row = keys[i];
			float rowWidth = measureRow(row);
			if(rowWidth > maxWidth){
				maxRow = row;
				maxWidth = rowWidth;
			}
		}
		// 0.037f and 0.102f are the fixed horizontal and vertical space taken off the keyboard
		float hScale = ((1.0f) - (0.037f + keyGap * (maxRow.length - 1))) / (maxWidth);
		// For 4 rows: (1 - (0.102 + 0.026 * 3)) / 4 = 0.82 / 4 = 0.205.
		float vScale = ((1.0f) - (0.102f + rowGap * (keys.length - 1))) / (keys.length);
		
		keyWidth = hScale;
		keyHeight = vScale;
		
		// The first row starts one rowGap below the top edge.
		float top = rowGap;
		float bottom = top + keyHeight;
		for(int i = 0; i < keys.length; i++){
			Button2[] row = keys[i];
			float rowWidth = measureRow(row);
			// sum(widths) + sum(gaps) = totalWidth && sum(widths) = scaledWidth * keyWidth
			// => totalWidth = scaledWidth * keyWidth + gaps
			// start = (1 - totalWidth)/2, which centers the row
			float rowPadding = (1.0f - (rowWidth * hScale + keyGap * (row.length - 1))) / 2.0f;
			float left = rowPadding;
			// right = left + scaledWidth
			
			for(int j = 0; j < row.length; j++){
				Button2 button = row[j];
				// A key of scale 1.5 is 1.5 key widths wide.
				float right = left + hScale * button.getScale();
				
				button.top = top;
				button.bottom = bottom;
				button.left = left;
				button.right = right;
				
				left = right + keyGap;
			}
			top = bottom + rowGap;
			bottom = top + vScale;
		}
		
	}
	

	private float measureRow(Button2[] row){
		/**
		 * Takes in a row of the keyboard and computes the width of it.
		 */
		float ret = 0;
		for(Button2 button : row)
			ret += button.getScale();
		return ret;
	}

	public float getKeyWidth() {
		return keyWidth;
	}

	public float getKeyHeight() {
		return keyHeight;
	}

	public Button2 findKeyAt(float x, float y) {
		/**
		 * Given (x,y) find the key closest (usually under) those points. x & y should both be in [0,1]
		 */
		Button2 ret = null;
		// The first button is always taken, so this start value is never compared.
		float minDist = 0.0f;
		
		for(int i = 0; i < keys.length; i++){
			Button2[] row = keys[i];
			for(Button2 button : row){
				// Distance is measured to the key center. Points outside every key still map to
				// the nearest one, and on a tie the earlier key wins because the test is strict.
				float kx = (button.right - button.left)/2.0f + button.left;
				float ky = (button.bottom - button.top)/2.0f + button.top;
				float dx = x-kx, dy = y-ky;
				float dist = dx*dx+dy*dy;
				if(ret == null || dist < minDist){
					ret = button;
					minDist = dist;
				}
			}
		}
		return ret;
	}
	
	private Button2 findGlyphKey(String text) {
		/**
		 * Attempt to find a key in the keyboard denoted by text
		 */
		text = text.toLowerCase(LocaleSettings.instance.getLocale());
		for(Button2[] row: keys)
			for(Button2 button : row)
				if (button.getType() == KeyType.GLYPH)
					if (button.getGlyph().getName().equals(text))
						return button;
		return null;
	}
	
	@Override
	public String toText(SuggestionPointF r) {
		String ret = null;
		if (r != null) {
			Button2 button = findKeyAt(r.x, r.y);
			// Keys that are not glyphs give null.
			if (button.getType() == KeyType.GLYPH)
				ret = button.getGlyph().getName();
		}
		return ret;
	}
	
	@Override
	public SuggestionPointF lookup(String s) {
		/**
		 * Takes a string and tries to find a key on the keyboard denoted by it. Returns null if it's not found.
		 */
		SuggestionPointF ret = null;
		if (s != null) {
			Button2 button = findGlyphKey(s);
			if (button != null)	ret = new SuggestionPointF(button.centerX(), button.centerY());
		}
		return ret;
	}

	@Override
	public String[] splitWords(String s, boolean left, int n) {
		String [] ret = {};
		Button2 found = findGlyphKey(s);
		if (found != null) {
			Button2[] windowRow = null;
			int index = -1;
			for(Button2[] row : keys) {
				for(int b=0;b<row.length;b++)
					if (row[b] == found) {
						windowRow = row;
						index = b;
						break;
					}
				if (windowRow != null) break;
			}
			if (windowRow != null && index != -1) {
				int start, end;
				if (left) {
					start = Math.max(0, index-n);
					end = index;
				}
				else {
					start = Math.min(windowRow.length, index+1);
					end = windowRow.length;
				}
				Vector<String> words = new Vector<String>();
				for (int i=start,hits=0;i<end&&hits<n;i++)
					if (windowRow[i].getType() == KeyType.GLYPH) {
						words.add(windowRow[i].getGlyph().getName());
						hits++;
					}
				ret = words.toArray(new String[]{});
			}
		}
		return ret;
	}
}
