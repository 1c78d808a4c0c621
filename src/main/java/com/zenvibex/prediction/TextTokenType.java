/*
 * Kinds of TextToken: a lexicon position or literal text.
 */
package com.zenvibex.prediction;

public enum TextTokenType {
	POSITION,
	PRECISE
}
