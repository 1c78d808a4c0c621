/*
 * Process-wide holder of the locale handed to the prediction layer; it starts as the JVM default
 * and the String overload builds a Locale from a language code.
 */
package com.zenvibex.minuum.service;

import com.zenvibex.prediction.SuggestionLocaleProvider;

import java.util.Locale;

public class LocaleSettings implements SuggestionLocaleProvider {

	public static LocaleSettings instance = new LocaleSettings();
	
	Locale locale;

	private LocaleSettings() {
		this.locale = Locale.getDefault();
	}

	public void setLocale(Locale l) {
		this.locale = l;
	}

	public void setLocale(String lang) {
		this.setLocale(new Locale(lang));
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

}
