/*
 * Keeps an ordered list of suggestion candidates with one selected index, and tells registered
 * listeners about resets, selection changes and enabled changes. Callers install a list with
 * setItems, then move the selection with selectItem, selectIndex or selectBest. selectItem may
 * also insert or reorder entries in the installed list, so that list must be mutable. A selected
 * index of -1 means nothing is selected. A fixed punctuation set is offered both as a shared
 * read-only list and as mutable copies, and any list that compares equal to it is treated as
 * punctuation.
 */
package com.zenvibex.prediction;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SuggestionList {
	/**
	 * Read-only; use copyPunctuation for a list that selectItem may change. Each entry has weight
	 * 1, and TextToken builds its punctuation strings from these texts in this order.
	 */
	public static final List PUNCTUATION = Collections.unmodifiableList(Arrays.asList(new SuggestionCandidate[] {
			new SuggestionCandidate("!", 1),
			new SuggestionCandidate(",", 1),
			new SuggestionCandidate(".", 1),
			new SuggestionCandidate("?", 1),
			new SuggestionCandidate("/", 1), 
			new SuggestionCandidate("-", 1),
			new SuggestionCandidate(":", 1),
			new SuggestionCandidate(";", 1),
			new SuggestionCandidate("@", 1),
			new SuggestionCandidate("#", 1)
	}));
	/**
	 * Index into items, or -1 when nothing is selected.
	 */
	int selectedIndex;
	List items;
	boolean fixed, enabled, locked=false;
	Vector listeners = new Vector();
	
	public SuggestionList() {
		reset();
	}
	
	public void reset() {
		items=null;
		selectedIndex=-1;
		notifyReset();
		notifySelected(-1);
	}
	
	public void setItems(List items, boolean fixed) {
		setItems(items, fixed, false);
	}
	
	/**
	 * Stores the list by reference and clears the selection; internal=true skips the reset and
	 * selection notices, so listeners do not hear about the new list.
	 */
	public void setItems(List items, boolean fixed, boolean internal) {
		this.items=items;
		this.fixed = fixed;
		selectedIndex = -1;
		if (!internal) {
			notifyReset();
			notifySelected(-1);
		}
	}
	
	public boolean isFixed() {
		return fixed;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public SuggestionCandidate getSelected() {
		return items == null || items.size()==0 || selectedIndex==-1?null:(SuggestionCandidate)items.get(selectedIndex);
	}
	
	public SuggestionCandidate getItem(int index) {
		return items!=null && index < items.size()?(SuggestionCandidate)items.get(index):null;
	}
	
	public List getItems() {
		return items;
	}
	
	public int selectItem(String item) {
		return selectItem(item,false);
	}
	
	/**
	 * Selects the entry whose text equals item, inserting it when absent, and returns the new
	 * index; a null item or list clears the selection to -1.
	 */
	public int selectItem(String item, boolean override) {
		if (items != null && item != null) {
			//pick the match closest to the current selection
			int bestIndex = -1;
			int smallestDiff = -1;
			for (int i=0; i<items.size(); i++) {
				if (((SuggestionCandidate)items.get(i)).getText().equals(item)) {
					// Among duplicates, keeps the match nearest the current selection; on a tie
					// the earlier one stays because the comparison is strict.
					if (smallestDiff == -1 || Math.abs(i - selectedIndex) < smallestDiff) {
						smallestDiff = Math.abs(i - selectedIndex);
						bestIndex = i;
					}
					// Once a match lies further past the selection than the best distance, no
					// later match can be closer, so the scan stops. Example: with selection 3 and
					// best match at 5 (distance 2), the scan ends at the next match beyond index
					// 5.
					if (bestIndex != -1 && i > Math.abs(bestIndex-selectedIndex) + selectedIndex) {
						break;
					}
				}
			}
			selectedIndex = bestIndex;
			
			// List equality compares candidates by text, so a copy from copyPunctuation still
			// counts as punctuation until its contents change.
			boolean punctuation = items.equals(PUNCTUATION);
			//insert the item if it wasn't found
			if (selectedIndex == -1) {
				// New items go first in punctuation lists or when override is set, and second
				// otherwise. With override, the current first entry is removed so the new item
				// takes its place.
				int insertIndex = punctuation || override?0:1;
				if (override) {
					items.remove(insertIndex);
				}
				
				// An empty ordinary list has no index 1, so the item goes to index 0 instead; for
				// example, inserting into an empty list selects index 0.
				if (items.size() >= insertIndex) {
					items.add(insertIndex, new SuggestionCandidate(item, 0));
				}
				else {
					insertIndex = 0;
					items.add(0,new SuggestionCandidate(item, 0));
				}
				// Listeners hear that the contents changed before the selection notice below.
				notifyReset();
				selectedIndex = insertIndex;
			}
			//otherwise move it to the second position
			else if ((punctuation && selectedIndex > 4) || (!punctuation && selectedIndex > 1)) {
				// A match beyond index 4 in punctuation lists, or beyond index 1 otherwise, moves
				// to index 1. For example, a match at 3 in an ordinary list becomes entry 1, and
				// the entries that were at 1 and 2 move to 2 and 3. Listeners get only a selection
				// notice here, no reset.
				SuggestionCandidate wcw = (SuggestionCandidate)items.remove(selectedIndex);
				items.add(1, wcw);
				selectedIndex = 1;
			}
			notifySelected(selectedIndex);
		}
		else {
			selectedIndex = -1;
			notifySelected(selectedIndex);
		}
		
		return selectedIndex;
	}
	
	public int selectIndex(int index) {
		return selectIndex(index, false);
	}
	
	/**
	 * Clamps index into -1..size-1 and returns it, so an empty list yields -1. With no list it
	 * changes nothing and returns -1. internal=true skips the notification.
	 */
	public int selectIndex(int index, boolean internal) {
		int result = -1;
		if (items != null) {
			if (index < -1) selectedIndex = -1;
			else if (index >= items.size()) selectedIndex = items.size()-1;
			else selectedIndex = index;
			
			if (!internal) {
				notifySelected(selectedIndex);
			}
			result = selectedIndex;
		}
		return result;
	}
	
	/**
	 * Selects the highest weight; among equal weights the earliest entry wins, since only a
	 * strictly greater weight moves the selection. A missing or empty list returns -1 without
	 * notifying.
	 */
	public int selectBest() {
		if (items == null || items.size()==0) return -1;
		
		selectedIndex = 0;
		for (int i=0; i<items.size(); i++) {
			if (((SuggestionCandidate)items.get(i)).getWeight() > ((SuggestionCandidate)items.get(selectedIndex)).getWeight()) {
				selectedIndex = i;
			}
		}
		
		notifySelected(selectedIndex);
		
		return selectedIndex;
	}
	
	public int getCount() {
		return items == null?0:items.size();
	}
	
	public void addListener(SuggestionListener listener) {
		listeners.add(listener);
	}
	
	public boolean removeListener(SuggestionListener listener) {
		return listeners.remove(listener);
	}
	
	public void clearListeners() {
		listeners.clear();
	}
	
	public void notifyReset() {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((SuggestionListener)iterator.next()).onReset();
		}
	}
	
	void notifySelected(int index) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((SuggestionListener)iterator.next()).onSelectionChanged(index);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			builder.append(((SuggestionCandidate)iterator.next()).toString());
			builder.append(", ");
		}
		// Removes the trailing separator left by the loop when at least one item was written.
		if (items.size() > 0) builder.delete(builder.length()-2, builder.length());
		builder.append("]");
		return builder.toString();
	}
	
	public boolean isPunctuation() {
		return getItems() != null && getItems().equals(PUNCTUATION);
	}
	
	public static List copyPunctuation() {
		// Mutable copy holding the same candidate objects, suitable for selectItem insertions.
		return new Vector(PUNCTUATION);
	}
	
	/**
	 * Stores the flag and forwards it to every listener, even when the value is unchanged.
	 */
	public void setEnabled(boolean value) {
		enabled = value;
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((SuggestionListener)iterator.next()).onEnabledChanged(value);
		}
	}
	public boolean isEnabled() {
		return enabled;
	}
}
