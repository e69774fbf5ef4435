package br.com.solbenia.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.solbenia.beans.BaseBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the table helpers: the database of one SQLiteOpenHelper, the base columns that every
 * table keeps beside its own, and the dates stored as "dd/MM/yyyy HH:mm:ss" text.
 */
public class TableHandler {

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_LAST_UPDATE = "last_update";

	private static final String DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	private static final String DATE_FORMAT = "dd/MM/yyyy";

	private final SQLiteOpenHelper dbHelper;

	public TableHandler(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public SQLiteDatabase getWritableDatabase() {
		return dbHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return dbHelper.getReadableDatabase();
	}

	/**
	 * Definitions of the base columns, put between a table's key and its own columns.
	 */
	public static String getBaseColumns() {
		return COLUMN_LAST_UPDATE + " TEXT NULL, ";
	}

	/**
	 * The given columns followed by the base column names.
	 */
	public static String[] getColumns(String[] columns) {
		String[] all = new String[columns.length + 1];
		System.arraycopy(columns, 0, all, 0, columns.length);
		all[columns.length] = COLUMN_LAST_UPDATE;
		return all;
	}

	/**
	 * Puts the base fields. The id is never put, so an insert gets a new key.
	 */
	public void setContentValues(BaseBean item, ContentValues values) {
		values.put(COLUMN_LAST_UPDATE, dateToString(item.getLastUpdate(), true));
	}

	/**
	 * Reads the id and the base fields, each only where the cursor has that column.
	 */
	protected void loadFromCursor(BaseBean item, Cursor cursor) {
		int index = cursor.getColumnIndex(COLUMN_ID);
		if (index >= 0) {
			item.setId(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(COLUMN_LAST_UPDATE);
		if (index >= 0) {
			item.setLastUpdate(dateFromString(cursor.getString(index)));
		}
	}

	/**
	 * A null date gives null.
	 */
	public static String dateToString(Date date, boolean includeTime) {
		if (date == null) return null;
		return new SimpleDateFormat(includeTime ? DATETIME_FORMAT : DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Reads a date with or without its time; null or text that does not parse gives null.
	 */
	public static Date dateFromString(String text) {
		if (text == null) return null;
		String format = text.length() > DATE_FORMAT.length() ? DATETIME_FORMAT : DATE_FORMAT;
		try {
			return new SimpleDateFormat(format, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
