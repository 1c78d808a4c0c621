/*
 * Holds one suggestion: its text, a weight used for ranking, optional width, height, rank and
 * note, and a preset flag.
 */
package com.zenvibex.prediction;

public class SuggestionCandidate {
	String text, note;
	float weight, width, height;
	int rank;
	boolean preset;
	
	/**
	 * Short form: not preset, width and height -1, rank 0 and an empty note.
	 */
	public SuggestionCandidate(String text, float weight) {
		this(text, weight, false, -1, -1, 0, "");
	}
	
	public SuggestionCandidate(String text, float weight, boolean preset, float width, float height, int rank, String note) {
		this.text = text;
		this.weight = weight;
		this.preset = preset;
		this.width = width;
		this.height = height;
		this.note = note;
		this.rank = rank;
	}
	public boolean isPreset() {
		return preset;
	}
	public int getRank() {
		return rank;
	}
	public String getText() {
		return text;
	}
	public String getNote() {
		return note;
	}
	public void setText(String text) {
		this.text = text;
	}
	public float getWeight() {
		return weight;
	}
	public float getWidth() {
		return width;
	}
	public float getHeight() {
		return height;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	
	@Override
	public String toString() {
		return text;
	}
	
	/**
	 * Two candidates are equal when their texts match and weight, rank, note and size are ignored,
	 * so list lookups and list equality go by text alone.
	 */
	public boolean equals(Object obj) {
		return obj instanceof SuggestionCandidate?
				((SuggestionCandidate)obj).getText().equals(getText())
				:false;
	}
}
