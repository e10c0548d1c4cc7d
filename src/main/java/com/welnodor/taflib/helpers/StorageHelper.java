package com.welnodor.taflib.helpers;

import android.os.Environment;

import java.io.File;

public class StorageHelper
{
	/**
	 * The app's folder in the shared Documents folder, e.g. Documents/MyApp. It is not created
	 * here.
	 */
	public static File getStorageDir(String appName)
	{
		// appName becomes a single path segment under the shared Documents folder.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), appName);
	}
}
