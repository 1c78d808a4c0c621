package com.zenvibex.text.editor;

/**
 * The text input verbs of an input method: what a key, a tap or a candidate does to the text.
 */
public interface TextInput {
	/**
	 * Enters the key found at a point of the keyboard.
	 * @param x The horizontal position, from 0 to 1
	 * @param y The vertical position, from 0 to 1
	 */
	void tapAt(float x, float y);

	/**
	 * Enters the given text exactly as it is.
	 * @param text The text to enter
	 */
	void enterPrecise(String text);

	/**
	 * Enters the default key (a space).
	 */
	void insertDefaultKey();

	void insertNewline();

	/**
	 * Kept apart from deleteCharacter, which SecondaryTextEditor uses for word deletion.
	 */
	void backspace();

	void deleteCharacter();

	/**
	 * Selects a candidate.
	 * @param position The index of the candidate
	 * @return The index of the candidate selected
	 */
	int selectCandidate(int position);

	/**
	 * Paired with onDeactivate, which is called when this input method is switched away from.
	 */
	void onActivate();

	void onDeactivate();
}
