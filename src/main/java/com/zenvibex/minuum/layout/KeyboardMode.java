/*
 * Three input modes whose codes index a layout's keyboards; letters toggle with numbers, and
 * numbers with symbols.
 */
package com.zenvibex.minuum.layout;

public enum KeyboardMode {
	LETTERS(0),
	NUMBERS(1),
	SYMBOLS(2);
	
	final int code;

	KeyboardMode(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	public KeyboardMode getAlternateMode() {
		return this==LETTERS?NUMBERS:LETTERS;
	}
	
	public KeyboardMode getNextMode() {
		return this==NUMBERS?SYMBOLS:NUMBERS;
	}
}
