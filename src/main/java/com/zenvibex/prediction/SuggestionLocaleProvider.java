/*
 * Supplies the locale to use for suggestions.
 */
package com.zenvibex.prediction;

import java.util.Locale;

public interface SuggestionLocaleProvider {
	Locale getLocale();
}
