package com.welnodor.taflib.helpers;

import android.content.Context;

/**
 * Preference store with "tag:subtag" keys. It is the same store as BasePrefsHelperMultiProcess.
 */
public abstract class BasePrefsHelper extends BasePrefsHelperMultiProcess {

	public BasePrefsHelper(Context context) {
		super(context);
	}
}
