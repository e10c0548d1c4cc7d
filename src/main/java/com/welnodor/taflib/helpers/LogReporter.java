/*
 * Keeps a running text log in a shared-preferences store named "logReport" under a single string
 * key, reached through a lazily created singleton. addLog appends timestamped lines, and the
 * callback from getLogCallback feeds addLog too; clear empties the store. Every sendEmail overload
 * ends in the four-argument one, which puts getLogHeader and an optional message into the body and
 * opens an ACTION_SEND chooser. The no-argument sendEmail writes the log to a temp file and
 * attaches it, or sends it as body text if that fails, and then clears the log.
 */
package com.welnodor.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.welnodor.taflib.Gtaf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogReporter extends BasePrefsHelperMultiProcess {

	public String KEY_LOGS = "keyLogs";

	private static LogReporter sInstance;

	public LogReporter(Context context) {
		super(context);

		// Registers the log key as a string type before any get or put uses it.
		setPrefType(KEY_LOGS, TYPE_STRING);
	}

	/**
	 * The static synchronized method and the inner block both lock LogReporter.class, so the
	 * instance is built only once, from Gtaf.getContext().
	 */
	public static synchronized LogReporter i() {
		synchronized (LogReporter.class) {
			if (sInstance == null)
				sInstance = new LogReporter(Gtaf.getContext());
			return sInstance;
		}
	}

	@Override
	public String getSharedPreferencesName() {
		return "logReport";
	}

	// **********************************************************************************************
	// START METHODE

	public String getLog() {
		return getString(KEY_LOGS, "");
	}

	public void setLog(String pLog) {
		put(KEY_LOGS, pLog);
	}

	public synchronized void addLog(String pLogMsg) {
		// Produces a prefix such as "03:07:09:045" with no date, so a stored line reads
		// "03:07:09:045 > msg" followed by a newline.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss:SSS");
		String currentTime = sdf.format(new Date());
		// Read-modify-write of the whole log, made one at a time in this process; two processes
		// racing can drop one line, and the stored string grows until clear().
		put(KEY_LOGS, getLog() + currentTime + " > " + pLogMsg + "\n");
	}

	public LogHelper.LogCallback getLogCallback() {
		return new LogHelper.LogCallback() {
			@Override
			public void onLog(String pLogMsg) {
				LogReporter.this.addLog(pLogMsg);
			}
		};
	}

	public void clear() {
		setLog("");
	}

	public String getLogHeader() {
		PackageInfo pInfo = null;
		String deviceName = "";
		try {
			// If the lookup fails, pInfo stays null and the header shows "(null)" as the version.
			pInfo = Gtaf.getContext().getPackageManager().getPackageInfo(Gtaf.getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model text already begins with the manufacturer text, the model is used alone
		// so the manufacturer is not printed twice.
		if (model.startsWith(manufacturer)) {
			deviceName = model;
		} else {
			deviceName = manufacturer + " " + model;
		}

		String header = "Android version : " + Build.VERSION.SDK_INT + "\n";
		header += "Device : " + deviceName + "\n";
		header += "App version : " + ((pInfo == null) ? "(null)" : pInfo.versionCode) + "\n";
		header += "Language : " + Locale.getDefault().getDisplayLanguage();

		return header;
	}

	// **********************************************************************************************
	// SEND MAIL PART

	public void sendEmail(String pMailTo, String pSubject, Uri att) {
		sendEmail(pMailTo, pSubject, null, att);
	}

	public void sendEmail(String pMailTo, String pSubject, String pBodyMessage) {
		sendEmail(pMailTo, pSubject, pBodyMessage, null);
	}

	/** Opens an e-mail chooser with the log header, an optional body and an optional attachment */
	public void sendEmail(String pMailTo, String pSubject, String pBodyMessage, Uri att) {
		System.out.println("sending log...");
		if (att != null) {
			System.out.println(" Uri : " + att.toString());
		}
		System.out.println(pMailTo);
		System.out.println(pSubject);
		if (pBodyMessage != null) {
			System.out.println(pBodyMessage);
		}
		// The body always starts with the device header, and the caller's message follows a dashed
		// separator only when it is non-null.
		String body = getLogHeader();

		if (pBodyMessage != null) {
			body += "\n\n----------------\n\n" + pBodyMessage;
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");

		i.putExtra(Intent.EXTRA_EMAIL, new String[] { pMailTo });
		i.putExtra(Intent.EXTRA_SUBJECT, pSubject);
		i.putExtra(Intent.EXTRA_TEXT, body);

		if (att != null) {
			// This grants the app that receives the intent read access to the attached URI.
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.putExtra(Intent.EXTRA_STREAM, att);
		}

		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity, so both the inner intent and the chooser set it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Gtaf.getContext().startActivity(Intent.createChooser(i, "Send Email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Send Mail with logs */
	public void sendEmail(String pMailTo, String pSubject) {
		sendEmail(pMailTo, pSubject, getLog());
	}

	public void sendEmail() {
		String subject = "Logs [" + AppHelper.getAppName(Gtaf.getContext()) + "]";

		try {
			// createTempFile picks a unique name of the form logs_<digits>.txt, and deleteOnExit
			// removes it only when the process's VM exits.
			File file = File.createTempFile("logs_", ".txt", mContext.getExternalCacheDir());
			file.deleteOnExit();

			FileOutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(getLog().getBytes());
				outStream.flush();
			} finally {
				outStream.close();
			}

			// Makes the file readable by other apps, which the plain file URI path relies on.
			file.setReadable(true, false);

			// From API 24, a file URI passed to another app throws an exception, so a FileProvider
			// content URI with the package name plus ".fileProvider" is used there instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				sendEmail("logs@vendor.example", subject, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".fileProvider", file));
			} else {
				sendEmail("logs@vendor.example", subject, Uri.fromFile(file));
			}
		} catch (Exception e) {
			// Any failure here, such as creating the file, writing it or looking up the provider,
			// falls back to sending the log as body text.
			LogHelper.logx(e);
			sendEmail("logs@vendor.example", subject, getLog());
		}
		// The log is emptied once the chooser has been started, on both the attachment path and
		// the fallback path.
		clear();
	}

	public void sendLog(String pMessage) {
		String subject = "Log [" + AppHelper.getAppName(Gtaf.getContext()) + "]";
		sendEmail("logs@vendor.example", subject, pMessage);
	}

}
