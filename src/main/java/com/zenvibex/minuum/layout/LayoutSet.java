/*
 * Holds either concrete layouts or, when built from a single name, a reference listing other sets'
 * names; LayoutLoader.resolveAll replaces each reference set with one merged from the named sets.
 */
package com.zenvibex.minuum.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayoutSet implements Iterable<Layout> {
	List layouts;
	List layoutNames;
	String name;
	
	public LayoutSet() {
		layouts = new ArrayList();
	}

	public LayoutSet(String name, List l){
		this.name = name;
		layouts = new ArrayList(l.size());
		for(Layout curr : (List<Layout>)l)
			layouts.add(new Layout(curr));
	}
	
	public LayoutSet(String name){
		layoutNames = new ArrayList();
		layoutNames.add(name);
	}
	
	public LayoutSet(LayoutSet src){
		this(src.name, src.layouts);
		if(src.isReference())
			throw new IllegalArgumentException("Copy constructor not supported for reference LayoutSet");
	}
	
	public Layout getLayout(String id){
		Layout ret = null;
		for(Layout curr : (Iterable<Layout>) this){
			if(curr.id.equals(id)){
				ret = curr;
				break;
			}
		}
		return ret;
	}
	
	public boolean isReference(){
		// A set counts as a reference only while it has names and no layouts.
		return layoutNames != null && (layouts == null || layouts.size() == 0);
	}
	
	/**
	 * Two references combine their name lists; otherwise each layout of obj is copied into this
	 * set. The first non-null name is kept.
	 */
	public void merge(LayoutSet obj){
		if (obj.isReference() && isReference()) {
			layoutNames.addAll(obj.layoutNames);
		}
		else {
			for(Layout curr : (Iterable<Layout>) obj)
				layouts.add(new Layout(curr));
		}
		if (name == null)
			name = obj.name;
	}

	@Override
	public Iterator<Layout> iterator() {
		return layouts.iterator();
	}
}
