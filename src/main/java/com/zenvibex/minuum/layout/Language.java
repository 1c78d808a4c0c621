/*
 * Ties a language name and display name to a layout set and the id of its chosen layout; getLayout
 * scans the set and returns null when that id is absent.
 */
package com.zenvibex.minuum.layout;

public class Language {
	String name;
	String displayName;
	LayoutSet layoutSet;
	String layoutId;
	
	public Language(String name, LayoutSet layoutSet, String layoutId, String displayName){
		this.name = name;
		this.layoutSet = layoutSet;
		this.layoutId = layoutId;
		this.displayName = displayName;
	}
	
	/**
	 * The copy gets its own LayoutSet through that class's copy constructor.
	 */
	public Language(Language src){
		this(src.name, new LayoutSet(src.layoutSet), src.layoutId, src.displayName);
	}
	
	public Layout getLayout(){
		Layout ret = null;
		for(Layout curr : (Iterable<Layout>) layoutSet)
			if(curr.getId().equals(layoutId)){
				ret = curr;
				break;
			}
		return ret;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public LayoutSet getLayoutSet() {
		return layoutSet;
	}

	public String getName() {
		return name;
	}
}
