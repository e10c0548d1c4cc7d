package com.welnodor.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources are those of a chosen language.
 */
public class LocaleContextWrapper extends ContextWrapper
{
	public LocaleContextWrapper(Context base)
	{
		super(base);
	}

	public static LocaleContextWrapper wrap(Context base, String language)
	{
		// A copy, so the base context's configuration is left unchanged.
		Configuration config = new Configuration(base.getResources().getConfiguration());
		config.setLocale(new Locale(language));
		// Only the new context's resources use the chosen language; the base context keeps its
		// own.
		return new LocaleContextWrapper(base.createConfigurationContext(config));
	}
}
