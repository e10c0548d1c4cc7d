package com.welnodor.taflib.helpers;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes log lines and exceptions to android's Log. Once callbacks are set (test mode), every
 * line and every logged exception also goes to them.
 */
public class LogHelper {

	private static final String TAG = "LogHelper";

	public interface LogCallback {
		void onLog(String msg);
	}

	public interface LogExceptionCallback {
		void onLogException(Exception ex);
	}

	/**
	 * Null until set. Setting null turns forwarding off again.
	 */
	private static LogCallback sLogCallback;
	private static LogExceptionCallback sLogExceptionCallback;

	public static void setLogCallback(LogCallback callback) {
		sLogCallback = callback;
	}

	public static void setLogExceptionCallback(LogExceptionCallback callback) {
		sLogExceptionCallback = callback;
	}

	/**
	 * One argument is the message; with more, the first is the tag and the others are the message.
	 */
	public static void log(String... parts) {
		// For example, log("A", "b", "c") logs "b c" under tag "A", and log("x") logs "x" under
		// TAG.
		String tag = parts.length > 1 ? parts[0] : TAG;
		StringBuilder msg = new StringBuilder();
		for (int i = parts.length > 1 ? 1 : 0; i < parts.length; i++) {
			if (msg.length() > 0) msg.append(" ");
			msg.append(parts[i]);
		}
		Log.d(tag, msg.toString());
		// The callback gets the tag and the message joined by " : ".
		if (sLogCallback != null) sLogCallback.onLog(tag + " : " + msg);
	}

	public static void logw(String tag, String msg) {
		Log.w(tag, msg);
		if (sLogCallback != null) sLogCallback.onLog(tag + " : " + msg);
	}

	public static void logx(Exception ex) {
		// The location text is left empty; only the exception is reported.
		logx(TAG, "", ex);
	}

	public static void logx(String tag, String where, Exception ex) {
		Log.e(tag, where, ex);
		// The callback receives only the exception, without the tag or location.
		if (sLogExceptionCallback != null) sLogExceptionCallback.onLogException(ex);
	}

	public static String strStack(Exception ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
