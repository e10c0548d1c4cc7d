package com.welnodor.taflib.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Copies a database and a preference store to and from a folder in the app's storage folder
 * (StorageHelper.getStorageDir(appName)/folder). Every method returns false on failure.
 */
public class BackupHelper
{
	public static String TAG = "BackupHelper";

	private static final int TYPE_STRING = 0;
	private static final int TYPE_INT = 1;
	private static final int TYPE_LONG = 2;
	private static final int TYPE_FLOAT = 3;
	private static final int TYPE_BOOLEAN = 4;

	/**
	 * A table and the columns of it that an import copies.
	 */
	public static class TableSchema
	{
		String mTable;
		String[] mColumns;

		public TableSchema(String table, String[] columns)
		{
			mTable = table;
			mColumns = columns;
		}
	}

	public static boolean checkImportDbExists(Context context, String folder, String dbName)
	{
		return new File(getBackupDir(context, folder), dbName).exists();
	}

	public static boolean checkImportPrefsExist(Context context, String folder, String prefsName)
	{
		return new File(getBackupDir(context, folder), prefsName).exists();
	}

	/**
	 * Copies the database file; the database should be closed first.
	 */
	public static boolean exportDatabase(Context context, String folder, String dbName)
	{
		try
		{
			File dir = getBackupDir(context, folder);
			dir.mkdirs();
			copy(new FileInputStream(context.getDatabasePath(dbName)), new FileOutputStream(new File(dir, dbName)));
			return true;
		} catch (Exception e)
		{
			LogHelper.logx(e);
			return false;
		}
	}

	/**
	 * Replaces the rows of each schema's table with those of the backup, copying only the schema's
	 * columns that the backup has. Other tables are left as they are.
	 */
	public static boolean importDatabase(Context context, String folder, String dbName, TableSchema[] schemas)
	{
		SQLiteDatabase backup = null;
		SQLiteDatabase db = null;
		try
		{
			backup = SQLiteDatabase.openDatabase(new File(getBackupDir(context, folder), dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
			db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			db.beginTransaction();
			try
			{
				for (TableSchema schema : schemas)
				{
					db.delete(schema.mTable, null, null);
					Cursor cursor = backup.query(schema.mTable, null, null, null, null, null, null);
					try
					{
						while (cursor.moveToNext())
						{
							db.insertOrThrow(schema.mTable, null, readRow(cursor, schema.mColumns));
						}
					} finally
					{
						cursor.close();
					}
				}
				db.setTransactionSuccessful();
			} finally
			{
				db.endTransaction();
			}
			return true;
		} catch (Exception e)
		{
			LogHelper.logx(e);
			return false;
		} finally
		{
			if (backup != null) backup.close();
			if (db != null) db.close();
		}
	}

	/**
	 * Writes the store's registered keys, with their types, to a file named after the store.
	 */
	public static boolean exportSharedPreferences(Context context, String folder, BasePrefsHelperMultiProcess prefs)
	{
		try
		{
			SharedPreferences copy = getTransferPreferences(context, prefs);
			prefs.exportPrefs(copy);

			File dir = getBackupDir(context, folder);
			dir.mkdirs();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, prefs.getName())));
			try
			{
				Map<String, ?> values = copy.getAll();
				out.writeInt(values.size());
				for (Map.Entry<String, ?> entry : values.entrySet())
				{
					writeValue(out, entry.getKey(), entry.getValue());
				}
			} finally
			{
				out.close();
			}
			return true;
		} catch (Exception e)
		{
			LogHelper.logx(e);
			return false;
		}
	}

	/**
	 * Reads back a file written by exportSharedPreferences. The keys in ignoreKeys keep their
	 * current values.
	 */
	public static boolean importSharedPreferences(Context context, String folder, BasePrefsHelperMultiProcess prefs, List<String> ignoreKeys)
	{
		try
		{
			SharedPreferences copy = getTransferPreferences(context, prefs);
			SharedPreferences.Editor editor = copy.edit();
			DataInputStream in = new DataInputStream(new FileInputStream(new File(getBackupDir(context, folder), prefs.getName())));
			try
			{
				for (int count = in.readInt(); count > 0; count--)
				{
					readValue(in, editor);
				}
			} finally
			{
				in.close();
			}
			editor.commit();

			for (String key : copy.getAll().keySet())
			{
				if (!ignoreKeys.contains(key))
					prefs.importPref(key, copy);
			}
			return true;
		} catch (Exception e)
		{
			LogHelper.logx(e);
			return false;
		}
	}

	private static File getBackupDir(Context context, String folder)
	{
		return new File(StorageHelper.getStorageDir(AppHelper.getAppName(context)), folder);
	}

	/**
	 * An emptied SharedPreferences through which the store's values pass on their way to and from
	 * the file.
	 */
	private static SharedPreferences getTransferPreferences(Context context, BasePrefsHelperMultiProcess prefs)
	{
		SharedPreferences copy = context.getSharedPreferences(prefs.getName() + "_backup", Context.MODE_PRIVATE);
		copy.edit().clear().commit();
		return copy;
	}

	private static ContentValues readRow(Cursor cursor, String[] columns)
	{
		ContentValues values = new ContentValues();
		for (String column : columns)
		{
			int index = cursor.getColumnIndex(column);
			if (index < 0) continue;
			switch (cursor.getType(index))
			{
				case Cursor.FIELD_TYPE_NULL:
					values.putNull(column);
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					values.put(column, cursor.getLong(index));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					values.put(column, cursor.getDouble(index));
					break;
				case Cursor.FIELD_TYPE_BLOB:
					values.put(column, cursor.getBlob(index));
					break;
				default:
					values.put(column, cursor.getString(index));
			}
		}
		return values;
	}

	private static void writeValue(DataOutputStream out, String key, Object value) throws IOException
	{
		out.writeUTF(key);
		if (value instanceof Integer)
		{
			out.writeByte(TYPE_INT);
			out.writeInt((Integer) value);
		} else if (value instanceof Long)
		{
			out.writeByte(TYPE_LONG);
			out.writeLong((Long) value);
		} else if (value instanceof Float)
		{
			out.writeByte(TYPE_FLOAT);
			out.writeFloat((Float) value);
		} else if (value instanceof Boolean)
		{
			out.writeByte(TYPE_BOOLEAN);
			out.writeBoolean((Boolean) value);
		} else
		{
			out.writeByte(TYPE_STRING);
			out.writeUTF(String.valueOf(value));
		}
	}

	private static void readValue(DataInputStream in, SharedPreferences.Editor editor) throws IOException
	{
		String key = in.readUTF();
		switch (in.readByte())
		{
			case TYPE_INT:
				editor.putInt(key, in.readInt());
				break;
			case TYPE_LONG:
				editor.putLong(key, in.readLong());
				break;
			case TYPE_FLOAT:
				editor.putFloat(key, in.readFloat());
				break;
			case TYPE_BOOLEAN:
				editor.putBoolean(key, in.readBoolean());
				break;
			default:
				editor.putString(key, in.readUTF());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
		} finally
		{
			in.close();
			out.close();
		}
	}
}
