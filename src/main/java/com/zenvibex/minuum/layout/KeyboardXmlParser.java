/*
 * Reads a keyboard layout configuration from an XmlPullParser into a LayoutLoader using recursive
 * descent. parseConfig walks the root MinuumKeyboards element and sends each child section to a
 * matching helper. Each helper starts on its element's start tag and returns with the parser on
 * the tag after that element's end tag. The parser position is the only shared state, so every
 * helper relies on this contract. After reading, references are resolved, and any failures are
 * joined into one LayoutException.
 */
package com.zenvibex.minuum.layout;

import com.zenvibex.minuum.service.LocaleSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class KeyboardXmlParser {
	private final XmlPullParser parser;
	
	KeyboardXmlParser(XmlPullParser parser) {
		this.parser = parser;
	}
	
	/**
	 * Compares only the tag name, so a start tag and an end tag of the same name both pass. The
	 * error includes the parser's line number.
	 */
	public void expectTag(String tag) throws LayoutException {
		if (!parser.getName().equals(tag))
			throw new LayoutException("XML parser error: Expected <" + tag + ">, got <" + parser.getName() + "> :: "
			    + parser.getLineNumber());
	}

	public void expectTagOfEventType(String tag, int eventType) throws LayoutException, XmlPullParserException {
		expectTag(tag);
		if (parser.getEventType() != eventType)
			throw new LayoutException("XML parser error: Expected event type " + eventType + ", got " + parser.getEventType());	
	}
	
	public LayoutLoader parseConfig() throws LayoutException, IOException, XmlPullParserException {
		LayoutLoader config = new LayoutLoader();
		
		// Skips the start-document event and any prolog until the root start tag.
		while (parser.getEventType() != XmlPullParser.START_TAG) 
			parser.next();
		
		expectTag("MinuumKeyboards");
		// nextTag moves to the first child's start tag, or to the root end tag if the root is
		// empty.
		parser.nextTag();
		
		while (parser.getEventType() != XmlPullParser.END_TAG) {
			// This loop does nothing when a helper has already left the parser on a start tag.
			while (parser.getEventType() != XmlPullParser.START_TAG)
				parser.next();

			String tagName = parser.getName();			
			
			if (tagName.equals("GlyphDefs")) {
				// GlyphDefs sections add to a list, while a repeated section of any other kind
				// replaces the earlier result.
				config.glyphDefs.add(parseGlyphDefs());
			} else if (tagName.equals("KeyboardDefs1D")) {
				config.keyboardDefs1D = parseKeyboards1D();
			} else if (tagName.equals("KeyboardDefs2D")) {
				config.keyboardDefs2D = parseKeyboards2D();
			} else if (tagName.equals("LayoutSetDefs")) {
				config.layoutSets = parseLayoutSets();
			}else if (tagName.equals("Languages")) {
				config.languages = parseLanguages();
			} else {
				throw new LayoutException("Unexpected tag: " + tagName);
			}
		}
		
		expectTagOfEventType("MinuumKeyboards", XmlPullParser.END_TAG);
		// Errors are joined with commas; for example, ["a", "b"] becomes "a, b".
		if (!config.resolveAll()) {
			String erroStr = config.errors.get(0);
			for (String err: config.errors.subList(1, config.errors.size()))
				erroStr += ", " + err;	
			 throw new LayoutException("Failed to resolve all references: " + erroStr);
		}
		
		return config;
	}
	
	private Map<String, LayoutSet> parseLayoutSets() throws LayoutException, IOException, XmlPullParserException {
		Map<String, LayoutSet> layoutSets = new HashMap<String, LayoutSet>();
		
		expectTag("LayoutSetDefs");
		parser.nextTag();
		
		while (parser.getName().equals("LayoutSet")) {
			LayoutSet layoutSet = parseLayoutSet();
			// A later LayoutSet with the same name overwrites an earlier one in the map.
			layoutSets.put(layoutSet.name, layoutSet);
		}
		
		expectTagOfEventType("LayoutSetDefs", XmlPullParser.END_TAG);
		parser.nextTag();
		
		return layoutSets;
	}
	
	private List<Language> parseLanguages() throws LayoutException, IOException, XmlPullParserException {
		List<Language> languages = new ArrayList<Language>();
		
		expectTag("Languages");
		parser.nextTag();
		
		while (parser.getName().equals("Language")) {			
			// Attributes are read before nextTag, because they are only available while the parser
			// sits on the start tag.
			String langId = parser.getAttributeValue(null, "id");
			String defaultLayout = parser.getAttributeValue(null, "defaultLayout");
			String glyphDefs = parser.getAttributeValue(null, "glyphDefs");
			parser.nextTag();
			
			// Each Language must contain at least one LayoutSet. Any further sets are merged into
			// the first one, in document order.
			LayoutSet model = parseLayoutSet();
			while (parser.getName().equals("LayoutSet")) {
				LayoutSet next = parseLayoutSet();
				model.merge(next);
			}
			
			Language lang = new Language(langId, model, defaultLayout, glyphDefs);
			languages.add(lang);

			expectTagOfEventType("Language", XmlPullParser.END_TAG);
			parser.nextTag();
		}
			
		expectTagOfEventType("Languages", XmlPullParser.END_TAG);
		parser.nextTag();
		
		return languages;
	}
	
	private LayoutSet parseLayoutSet() throws LayoutException, IOException, XmlPullParserException {
		expectTag("LayoutSet");			
		String id = parser.getAttributeValue(null, "id");
		String ref = parser.getAttributeValue(null, "ref");
		
		List<Layout> layouts = new ArrayList<Layout>();
		parser.nextTag();
		while (parser.getName().equals("Layout")) {
			String layoutId = parser.getAttributeValue(null, "id");
			String layoutName = parser.getAttributeValue(null, "name");
			
			parser.nextTag();
			List<Keyboard2> keyboards = new ArrayList<Keyboard2>();
			// Loops until the Layout end tag is reached. Any child other than Keyboard throws.
			while (!parser.getName().equals("Layout")) {
				expectTag("Keyboard");
				keyboards.add(parseKeyboard());
			}
			expectTagOfEventType("Layout", XmlPullParser.END_TAG);
			parser.nextTag();
			layouts.add(new Layout(layoutId, layoutName, keyboards.toArray(new Keyboard2[0])));
		}
		
		expectTagOfEventType("LayoutSet", XmlPullParser.END_TAG);
		parser.nextTag();
		
		// An empty set that has a ref becomes a reference-only set. Otherwise the set keeps its id
		// with its layouts, which may be an empty list when there is no ref.
		return layouts.size() == 0  && ref != null
		    ? new LayoutSet(ref)
		    : new LayoutSet(id, layouts);
	}
	
	private Keyboard2 parseKeyboard() throws LayoutException, IOException, XmlPullParserException {
		expectTag("Keyboard");

		String keyboardRef1D = parser.getAttributeValue(null, "ref1d");
		String keyboardRef2D = parser.getAttributeValue(null, "ref2d");
		String id = parser.getAttributeValue(null, "id");
		
		// Stores only the ref1d/ref2d names; the keyboard objects stay null here.
		Keyboard2 keyboard = new Keyboard2(id, keyboardRef1D, keyboardRef2D);
		parser.nextTag();
		
		// A Keyboard element must be empty: its start tag is followed directly by its end tag.
		expectTagOfEventType("Keyboard", XmlPullParser.END_TAG);
		parser.nextTag();
		
		return keyboard;
	}
	
	private Map<String, KeyboardDef2D> parseKeyboards2D() throws LayoutException, IOException, XmlPullParserException {
		Map<String, KeyboardDef2D> keyboards = new HashMap<String, KeyboardDef2D>();
		expectTag("KeyboardDefs2D");
		parser.nextTag();
		while (parser.getName().equals("Keyboard2D")) {
			KeyboardDef2D keyboard2D = parseKeyboard2D();
			// Entries are keyed by name, so a duplicate id replaces the earlier keyboard.
			keyboards.put(keyboard2D.name, keyboard2D);
		}
		expectTagOfEventType("KeyboardDefs2D", XmlPullParser.END_TAG);
		parser.nextTag();
		return keyboards;
	}
	
	private Map<String, Keyboard> parseKeyboards1D() throws LayoutException, IOException, XmlPullParserException {
		Map<String, Keyboard> keyboards = new HashMap<String, Keyboard>();
		expectTag("KeyboardDefs1D");
		parser.nextTag();
		while (parser.getName().equals("Keyboard1D")) {
			Keyboard keyboard = parseKeyboard1D();
			keyboards.put(keyboard.name, keyboard);
		}
		expectTagOfEventType("KeyboardDefs1D", XmlPullParser.END_TAG);
		parser.nextTag();
		return keyboards;
	}
		
	private Keyboard parseKeyboard1D() throws LayoutException, IOException, XmlPullParserException {
		List<GlyphRow> glyphRows = new ArrayList<GlyphRow>();
		expectTagOfEventType("Keyboard1D", XmlPullParser.START_TAG);
		String keyboardName = parser.getAttributeValue(null, "id");
		String renderer = parser.getAttributeValue(null, "renderer");
		parser.nextTag();
		
		// Each Layer becomes one GlyphRow in document order, so its position is the layer index
		// used by Keyboard2.getLayer.
		while (parser.getName().equals("Layer")) {
			parser.nextTag();
			
			List<Glyph> glyphs = new ArrayList<Glyph>();
			while(parser.getName().equals("Glyph")) {
				Glyph glyph = new Glyph(parser.getAttributeValue(null, "v"));
				
				String staggeringRowStr = parser.getAttributeValue(null, "staggeringRow");
				String tag = parser.getAttributeValue(null, "action");
				
				// staggeringRow is optional, and an empty string counts as absent. For example,
				// "2" sets glyph.index to 2, while "x" throws a LayoutException.
				if ((staggeringRowStr != null) && (staggeringRowStr.length() > 0)) {
					try {
						int staggeringRow = Integer.parseInt(staggeringRowStr);
						glyph.index = staggeringRow;
					} catch (NumberFormatException e) {
						throw new LayoutException("Malformed staggeringRow value: \"" + staggeringRowStr + "\"");
					}
				}

				glyph.setTag(tag);

				glyphs.add(glyph);
				// A Glyph must be empty: this steps to its end tag, checks it, and then moves to
				// the next sibling.
				parser.nextTag();
				expectTagOfEventType("Glyph", XmlPullParser.END_TAG);
				parser.nextTag();
			}
			expectTagOfEventType("Layer", XmlPullParser.END_TAG);
			glyphRows.add(new GlyphRow(glyphs.toArray(new Glyph[0])));
			parser.nextTag();
		}
		expectTagOfEventType("Keyboard1D", XmlPullParser.END_TAG);
		parser.nextTag();

		Keyboard keyboard = new Keyboard(keyboardName, glyphRows.toArray(new GlyphRow[0]));

		if (renderer != null) {
			// Matching ignores case using the app locale, so "Numbers" selects RENDERER_NUMBERS. A
			// missing attribute means letters, and any other value throws.
			if (renderer.toLowerCase(LocaleSettings.instance.getLocale()).equals("numbers"))
				keyboard.unusedRenderer = RendererType.RENDERER_NUMBERS;
			else if (renderer.toLowerCase(LocaleSettings.instance.getLocale()).equals("letters"))
				keyboard.unusedRenderer = RendererType.RENDERER_LETTERS;
			else
				throw new LayoutException("Unexpected renderer, key: " + renderer);
		} else keyboard.unusedRenderer = RendererType.RENDERER_LETTERS;

		return keyboard;
	}
	
	private KeyboardDef2D parseKeyboard2D() throws LayoutException, IOException, XmlPullParserException {
		List<Button2[]> rows = new ArrayList<Button2[]>();
		expectTag("Keyboard2D");
		String keyboardName = parser.getAttributeValue(null, "id");
		parser.nextTag();
		
		while (parser.getName().equals("Row")) {
			List<Button2> buttons = new ArrayList<Button2>();
			parser.nextTag();
			while (parser.getName().equals("Button")) {

				String mode = parser.getAttributeValue(null,"mode");
				String v1 = parser.getAttributeValue(null,"v");
				String v2 = parser.getAttributeValue(null, "v2");
				String width = parser.getAttributeValue(null, "width");
				String tag = parser.getAttributeValue(null, "style");

				// mode must exactly match a KeyType constant name, or Enum.valueOf throws
				// IllegalArgumentException. A missing mode means GLYPH.
				KeyType type = (mode != null)? KeyType.valueOf(mode): KeyType.GLYPH;
				// The primary glyph passes v as both constructor arguments. An absent v or v2
				// leaves that glyph null.
				Glyph primary = (v1 != null)? new Glyph(v1, v1): null;
				Glyph secondary = (v2 != null)? new Glyph(v2): null;

				Button2 button = new Button2(type, primary, secondary);
				if(width != null)
					button.setScale(Float.parseFloat(width));
				if (tag != null)
					button.setTag(tag);

				buttons.add(button);
				parser.nextTag();
				expectTagOfEventType("Button", XmlPullParser.END_TAG);
				parser.nextTag();
			}

			expectTagOfEventType("Row", XmlPullParser.END_TAG);
			parser.nextTag();

			// Rows keep their own button counts, so the resulting 2D array may be ragged.
			rows.add(buttons.toArray(new Button2[0]));
		}
		
		expectTagOfEventType("Keyboard2D", XmlPullParser.END_TAG);
		parser.nextTag();

		Button2[][] buttons = rows.toArray(new Button2[0][0]);
		return new KeyboardDef2D(keyboardName, buttons);
	}
	

		
	private GlyphRegistry parseGlyphDefs() throws LayoutException, IOException, XmlPullParserException {
		expectTag("GlyphDefs");
		String defsName = parser.getAttributeValue(null, "id");
		GlyphRegistry registry = new GlyphRegistry(defsName);
		parser.nextTag();
		
		// A GlyphDefs section must begin with at least one GlyphDef.
		expectTag("GlyphDef");
		while (parser.getName().equals("GlyphDef")) {
			String alphaValue = parser.getAttributeValue(null, "v");			
			List<GlyphDef> peripherals = new ArrayList<GlyphDef>();
						
			parser.nextTag();
			while(parser.getName().equals("Peripheral")) {
				String value = parser.getAttributeValue(null, "v");
				String fixedCase = parser.getAttributeValue(null, "fixedCase");
				
				// Only the exact string "true" turns this on; "True" or a missing attribute leaves
				// it off.
				boolean useActiveLength =  ((fixedCase != null) && fixedCase.equals("true")) ? true:false;
				
				GlyphDef peripheral = new GlyphDef(value, value);

				peripheral.setActive(useActiveLength);
				peripherals.add(peripheral);
				// Two nextTag calls step past the empty Peripheral element: first to its end tag,
				// then to the following tag.
				parser.nextTag();
				parser.nextTag();
			}
			expectTagOfEventType("GlyphDef", XmlPullParser.END_TAG);
			
			// Each GlyphDef is registered with its value as both name arguments, along with the
			// peripherals collected for it.
			registry.register(new GlyphDef(alphaValue, alphaValue, peripherals));
			parser.nextTag();
		}
		expectTagOfEventType("GlyphDefs", XmlPullParser.END_TAG);
		parser.nextTag();
		
		return registry;
	}

}
