/*
 * Keeps what KeyboardXmlParser reads from the layout XML: keyboard definitions by name, languages,
 * named layout sets and glyph registries. After parsing, resolveAll must run to turn keyboard and
 * layout-set references into copies of those definitions and to attach glyph definitions, and
 * findLayout and getLanguage then read the resolved data. Unknown reference names are collected in
 * errors rather than thrown.
 */
package com.zenvibex.minuum.layout;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zenvibex.minuum.logging.MinuumLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LayoutLoader {
	/**
	 * Name of the glyph registry used when a language has no display name, and of the fallback
	 * language in getLanguage.
	 */
	public final String defaultId = "default";
	
	Map keyboardDefs1D; //String -> Keyboard
	Map keyboardDefs2D; //String -> KeyboardDef2D
	List languages;
	Map layoutSets;
	List glyphDefs; //List<GlyphRegistry>
	protected ArrayList<String> errors;
	
	public LayoutLoader() {
		keyboardDefs1D = new HashMap();
		keyboardDefs2D = new HashMap();
		languages = new ArrayList(); //List<Language>
		layoutSets = new HashMap(); //String -> LayoutSet
		glyphDefs = new ArrayList(); //List<GlyphRegistry>
	}
	
	public static LayoutLoader loadFromResource(Context context, int resourceId) throws LayoutException, IOException, XmlPullParserException {
		XmlResourceParser parser = context.getResources().getXml(resourceId);
		LayoutLoader ret;
		ret = parse(parser);
		parser.close();
		return ret;
	}
	
	public static LayoutLoader parse(XmlPullParser parser) throws LayoutException, IOException, XmlPullParserException {
		return new KeyboardXmlParser(parser).parseConfig();
	}
	
	/**
	 * Walks the languages in order. The first one with a real display name (set and not "default")
	 * whose set has the id wins at once; otherwise the first non-null match is kept. For example,
	 * if the first language lacks the id and the second has it but is named "default", the
	 * second's layout is returned unless a later real language also has it.
	 */
	public Layout findLayout(List languages, String layoutId){
		Layout retLayout = null;
		for(Object langObj : languages){
			String langName = (String)langObj;
			Language l = getLanguage(langName);
			boolean actualMatch = l.getDisplayName()!=null && !l.getDisplayName().equals("default");
			LayoutSet ls = l.getLayoutSet();
			Layout currentLayout = ls.getLayout(layoutId);
			if (actualMatch && currentLayout != null) {
				retLayout = ls.getLayout(layoutId);
				break;
			}
			else if (retLayout == null) {
				retLayout = ls.getLayout(layoutId);
			}
		}
		return retLayout;
	}
	
	/**
	 * A null name falls back to the default registry; the first registry with an equal name wins,
	 * and no match throws IllegalArgumentException.
	 */
	public GlyphRegistry getGlyphDef(String name){
		GlyphRegistry def = null;
		if(name == null){
			def = getGlyphDef(defaultId);
		}else{
			for(Object gdefObj : glyphDefs){
				GlyphRegistry curr = (GlyphRegistry)gdefObj;
				if(curr.name.equals(name)){
					def = curr;
					break;
				}
			}
		}
		if(def == null)
			throw new IllegalArgumentException("No GlyphDefs found with id: \""+name+"\"");
		else
			return def;
	}
	
	/**
	 * Fills each keyboard slot that has a reference name but no keyboard with a new copy of the
	 * named definition; filled slots are left alone and unknown names go to errors.
	 */
	private void resolveKeys(LayoutSet l) {
		for(Layout layout : (Iterable<Layout>)l){
			Keyboard2[] rows = layout.getRows();
			for(int i=0;i<rows.length;i++){
				Keyboard2 r = rows[i];
				if(r.ref1d != null && r.keyboard1D == null){
					Keyboard key1D = (Keyboard)keyboardDefs1D.get(r.ref1d);
					if(key1D == null) 
						errors.add("KeyboardDef1D:"+r.ref1d);
					else
						r.keyboard1D = new Keyboard(key1D);
				}
				if(r.ref2d != null && r.keyboard2D == null)
					{
					KeyboardDef2D key2D = (KeyboardDef2D)keyboardDefs2D.get(r.ref2d);
					if(key2D == null)
						errors.add("KeyboardDef2D:"+r.ref2d);
					else
						r.keyboard2D = new KeyboardDef2D(key2D);
					}
			}
		}
	}
	
	/**
	 * Named sets are resolved before languages merge them in, so merged layouts come from resolved
	 * sets; returns true only when no reference failed.
	 */
	public boolean resolveAll(){
		errors = new ArrayList();
		//Resolve the definitions for language-less layouts
		for(LayoutSet l : (Collection<LayoutSet>)layoutSets.values())
			resolveKeys(l);
		//Resolve the definitions for language layouts, and glyph defs for all
		for(Language lang : (List<Language>)languages){
			LayoutSet ls = lang.layoutSet;
			if(ls.isReference()){
				LayoutSet newSet = new LayoutSet();
				for(String layoutName : (List<String>)ls.layoutNames){
					LayoutSet reference = (LayoutSet)layoutSets.get(layoutName);
					if(reference != null)
						newSet.merge(reference);
					else
						errors.add("LayoutSet:"+layoutName);
				}
				lang.layoutSet = newSet;
			}
			else{
				resolveKeys(ls);
			}
		}
		for(Language language : (List<Language>)languages){
			LayoutSet layoutSet = language.layoutSet;
			// A language with a null display name uses the default registry; a display name
			// without a registry throws from getGlyphDef instead of being recorded in errors.
			GlyphRegistry registry = getGlyphDef(language.getDisplayName());
			// This attaches the glyph definitions of the language to the keys of every layout.
			for(Layout layout : (Iterable<Layout>) layoutSet){
				// For each layout
				for(Keyboard2 row : layout.getRows()){
					// For each keyboard in each layout
					if(row.getKeyboard1D() != null)
					for(Glyph glyph : row.getKeyboard1D().getRows()[0].getGlyphs()){
						// Set the GlyphDefs for the ribbon keyboard
						GlyphDef definition = registry.get(glyph.getName());
						// Only the first 1D row is visited, and glyphs without a registry entry
						// keep their current definition.
						if(definition != null)
							glyph.setGlyphDef(new GlyphDef(definition));
					}
					if(row.getKeyboard2D() != null)
					for(Button2[] row2 : row.getKeyboard2D().getKeys()){
						for(Button2 button : row2){
							Glyph g = button.getGlyph();
							if(g != null){
								// For 2D keys only the main glyph gets a definition, each as its
								// own GlyphDef copy.
								GlyphDef def = registry.get(g.getName());
								if(def != null)
									g.setGlyphDef(new GlyphDef(def));
							}
						}
					}
				}
			}
		}
		return errors.size() == 0;
	}

	/**
	 * Returns the first language with this exact name; otherwise warns and returns a new copy of
	 * "default", or null if the name was "default" or none exists.
	 */
	public Language getLanguage(String name) {
		for(Object langObj : languages){
			Language lang = (Language)langObj;
			if(lang.getName().equals(name))
				return lang;
		}
		MinuumLogger.instance.warn("Language \""+name+"\" not defined in XML");
		if (name.equals("default")) {
			MinuumLogger.instance.error("And no default language was found in XML");
			return null;
		}
		Language defaultLang = getLanguage("default");
		return defaultLang != null ? new Language(defaultLang) : null;
	}
	
	public Layout getLayoutForLanguage(String code){
		Language l = getLanguage(code);
		//determine the current individual layout.
		return l != null ? l.getLayout() : null;
	}
}
