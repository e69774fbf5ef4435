/*
 * SQLiteOpenHelper for the app's single database. On create or upgrade it delegates the tracking,
 * network-error and message tables to their table classes and creates two local tables, one for
 * notifications and one for authorization codes. The insert methods stamp each row with the
 * current time as text and mark it pending. The read methods return rows as JSON and then clear
 * the pending flag on every row of that table, so reads change what later counts return.
 * getInstance keeps one helper for the whole process, which MKSolutionsDatabase wraps.
 */
package br.com.solbenia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.solbenia.tables.ErrosRedeTable;
import br.com.solbenia.tables.MensagemTable;
import br.com.solbenia.tables.RastreamentoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * The file name carries the version number, so changing it opens a different database file
     * instead of upgrading this one.
     */
    private static final String DATABASE_NAME = "mk_solutions_database_6.db";
    private static final int DATABASE_VERSION = 6;
    public static String NOTIFICACAO_TABLE = "notificacao";
    /**
     * IF NOT EXISTS lets the same statement run from both onCreate and onUpgrade without failing
     * on a table that already exists.
     */
    private static final String NOTIFICACAO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + NOTIFICACAO_TABLE
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mensagem TEXT, "
            + "pendente TEXT, "
            + "data TEXT"
            + ")";
    public static String ATUALIZACAO_TABLE = "atualizacao";
    private static final String ATUALIZACAO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ATUALIZACAO_TABLE
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "codigo TEXT, "
            + "pendente TEXT, "
            + "data TEXT"
            + ")";

    public Cursor cursor;
    private static DatabaseHelper _dbInstance = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RastreamentoTable.onCreate(db);
        ErrosRedeTable.onCreate(db);
        MensagemTable.onCreate(db);
        db.execSQL(NOTIFICACAO_TABLE_CREATE);
        db.execSQL(ATUALIZACAO_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RastreamentoTable.onUpgrade(db, oldVersion, newVersion);
        ErrosRedeTable.onUpgrade(db, oldVersion, newVersion);
        MensagemTable.onUpgrade(db, oldVersion, newVersion);
        // On upgrade these two tables are only created if missing; existing rows and columns stay
        // as they are.
        db.execSQL(NOTIFICACAO_TABLE_CREATE);
        db.execSQL(ATUALIZACAO_TABLE_CREATE);
    }

    public void close(SQLiteDatabase db) {
        db.close();
    }

    public void insertNotification(String body) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mensagem", body);
        // The text timestamp uses the default locale and does not sort chronologically, so the
        // queries below order by id instead.
        values.put("data", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        // Rows start as pending. Because the column has TEXT affinity, the literal 1 in the later
        // "pendente = 1" comparisons is compared as the text "1" and matches this value.
        values.put("pendente", "1");
        db.insert(NOTIFICACAO_TABLE, null, values);
    }

    public void insertAutorizacao(String body) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("codigo", body);
        values.put("data", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        values.put("pendente", "1");
        db.insert(ATUALIZACAO_TABLE, null, values);
    }

    /**
     * Returns the number of pending notification rows as a string, or "0" when there are none.
     */
    public String countNotifications() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from " + NOTIFICACAO_TABLE + " where pendente = 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                return String.valueOf(cursor.getCount());
            }
        } finally {
            cursor.close();
        }
        return "0";
    }

    public JSONObject getNotifications() throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Reads only the ten newest rows by id.
        String query = "select * from " + NOTIFICACAO_TABLE + " order by id desc limit 10";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    json.put("mensagem", cursor.getString(cursor.getColumnIndex("mensagem")));
                    json.put("data", cursor.getString(cursor.getColumnIndex("data")));
                    list.add(json);
                }
                while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // Every notification row is marked not pending, not just the ten returned. After this call
        // countNotifications returns "0" until a new insert.
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pendente", 0);
        db.update(NOTIFICACAO_TABLE, values, null, null);
        return new JSONObject().put("notificacoes", new JSONArray(list));
    }

    /**
     * Returns every authorization row, newest first, under the "atualizacao" key, then clears the
     * pending flag on all of them.
     */
    public JSONObject getAutorization() throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from " + ATUALIZACAO_TABLE + " order by id desc";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    json.put("codigo", cursor.getString(cursor.getColumnIndex("codigo")));
                    json.put("data", cursor.getString(cursor.getColumnIndex("data")));
                    list.add(json);
                }
                while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pendente", 0);
        db.update(ATUALIZACAO_TABLE, values, null, null);
        return new JSONObject().put("atualizacao", new JSONArray(list));
    }

    /**
     * Returns the newest pending notification with a non-empty message under the key "json", or
     * "{}" when there is none. Because of LIMIT 1 the loop runs at most once. It then clears the
     * pending flag on all notification rows, which affects countNotifications and
     * getNotifications.
     */
    public String getauthorization() throws JSONException {
        JSONObject json = new JSONObject();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from " + NOTIFICACAO_TABLE + " where mensagem <> '' and pendente = 1 order by id desc limit 1";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    json.put("json", cursor.getString(cursor.getColumnIndex("mensagem")));
                }
                while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pendente", 0);
        db.update(NOTIFICACAO_TABLE, values, null, null);
        return json.toString();
    }

    /**
     * The helper is created from the first context passed in; later calls return that same
     * instance and ignore their context.
     */
    public static SQLiteOpenHelper getInstance(Context context) {
        if (_dbInstance == null) {
            _dbInstance = new DatabaseHelper(context);
        }
        return _dbInstance;
    }

    /**
     * Builds the table object on this helper, so it reads the same database file as the other
     * methods.
     */
    public JSONObject getAllErrosRede() throws JSONException {
        return new ErrosRedeTable(this).getErrosRede();
    }
}
