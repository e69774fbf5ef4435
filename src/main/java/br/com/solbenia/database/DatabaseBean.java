/*
 * Contract for beans that save or delete themselves through a given SQLiteDatabase, each returning
 * a boolean.
 */
package br.com.solbenia.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseBean {
    public boolean save(SQLiteDatabase db);

    public boolean delete(SQLiteDatabase db);
}
