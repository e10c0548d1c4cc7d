/*
 * Two-letter language code strings for five languages, matching ISO 639-1 codes such as "fr".
 */
package com.welnodor.taflib.constants;

public interface LanguageValues
{
	public static final String FRENCH = "fr";
	public static final String GERMAN = "de";
	public static final String ENGLISH = "en";
	public static final String SPANISH = "es";
	public static final String ARABIC = "ar";
}
