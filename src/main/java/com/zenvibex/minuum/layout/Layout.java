/*
 * A layout is an id, a label and an array of keyboards indexed by mode code; every constructor
 * wraps each keyboard in a new Keyboard2, and equality compares ids only.
 */
package com.zenvibex.minuum.layout;

public class Layout {
	String id;
	String label;
	Keyboard2[] rows;
	
	public Layout(String id, String label, Keyboard2[] rows){
		this.id = id;
		this.label = label;
		this.rows = new Keyboard2[rows.length];
		for(int i=0;i<rows.length;i++)
			this.rows[i] = new Keyboard2(rows[i]);
	}
	
	public Layout(Layout src){
		this(src.id, src.label, src.rows);
	}

	public Keyboard2[] getRows() {
		return rows;
	}

	public String getLabel() {
		return label;
	}

	public String getId() {
		return id;
	}
	
	@Override
	public boolean equals(Object o) {
		return (o instanceof Layout) && (((Layout) o).getId().equals(getId()));
	}
}
