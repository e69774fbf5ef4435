/*
 * Stores network-outage records in the SQLite table erros_rede and reads them back for reporting.
 * Writes go through save, which uses the bean's isNew to choose insert or update. Both paths stamp
 * the bean's last-update time, then build the row through setContentValues, where the inherited
 * TableHandler fills the shared base columns before the outage fields are added. Reads come in
 * three shapes: one row as ContentValues by id, all rows as a JSON object under "paradas", or a
 * raw cursor; a row count is also available. Read and write methods get their database from the
 * TableHandler getters, backed by the helper passed to the constructor.
 */
package br.com.solbenia.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.solbenia.beans.ErrosRede;
import br.com.solbenia.helpers.TableHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrosRedeTable extends TableHandler {

    public static final String TABLE_ERROS_REDE = "erros_rede";
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_DESC_PARADA = "descriacao_parada";
    public static final String COLUMN_ARGUMENTACAO = "argumentacao";
    public static final String COLUMN_SSID = "ssid";
    public static final String COLUMN_DH_PARADA = "dh_parada";
    public static final String COLUMN_DH_PREV_RETORNO = "dh_prev_retorno";
    public static final String COLUMN_SITUACAO_NORMALIZADA = "situacao_normalizada";
    public static final String COLUMN_ERRO_ID = "erro_id";

    /**
     * Uma matriz que englobam todas as colunas
     */
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_ID, COLUMN_DESC_PARADA, COLUMN_ARGUMENTACAO, COLUMN_SSID, COLUMN_DH_PARADA, COLUMN_DH_PREV_RETORNO, COLUMN_SITUACAO_NORMALIZADA, COLUMN_ERRO_ID };

    public ErrosRedeTable(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Cria a tabela de erros de rede
     *
     * @param database
     */
    public static void onCreate(SQLiteDatabase database) {
        // The TableHandler base columns come right after the autoincrement _id key, and the outage
        // columns follow them. Only descriacao_parada is declared NOT NULL, so a row without a
        // description is rejected. The dates are kept as TEXT.
        String DATABASE_CREATE = "create table "
                + TABLE_ERROS_REDE
                + "(" + COLUMN_ID
                + " integer primary key autoincrement, "

                + getBaseColumns()

                + COLUMN_DESC_PARADA  + " TEXT NOT NULL, "
                + COLUMN_ARGUMENTACAO  + " TEXT NULL, "
                + COLUMN_SSID  + " TEXT NULL, "
                + COLUMN_DH_PARADA  + " TEXT NULL, "
                + COLUMN_DH_PREV_RETORNO  + " TEXT NULL, "
                + COLUMN_SITUACAO_NORMALIZADA  + " TEXT NULL, "
                + COLUMN_ERRO_ID  + " INTEGER "
                + ");";
        //Gravo e crio a nova tabela
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Private overload shared by insert and update. The TableHandler version runs first for the
     * shared fields, then each outage field is copied under its column name. A new column must be
     * added here, in onCreate and in both readers.
     */
    private void setContentValues(ErrosRede erroRede, ContentValues values) {
        super.setContentValues(erroRede, values);
        values.put(COLUMN_DESC_PARADA, erroRede.getDescParada());
        values.put(COLUMN_ARGUMENTACAO, erroRede.getArgumentacao());
        values.put(COLUMN_SSID, erroRede.getSSID());
        values.put(COLUMN_DH_PARADA, erroRede.getDhParada());
        values.put(COLUMN_DH_PREV_RETORNO, erroRede.getDhPrevRetorno());
        values.put(COLUMN_SITUACAO_NORMALIZADA, erroRede.getSituacao());
        values.put(COLUMN_ERRO_ID, erroRede.getErroId());
    }

    /**
     * Efetua a insercao de um registro de Erro de Rede
     *
     * @param value Contem os dados para inserir
     */
    private long insert(ErrosRede value) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The last-update time is set on the bean before setContentValues reads it, so the values
        // built for this write come from the updated bean.
        value.setLastUpdate(new Date());
        setContentValues(value, values);
        // insertOrThrow raises an SQLException instead of returning -1, for example when the
        // description is null and breaks the NOT NULL rule.
        long id = database.insertOrThrow(TABLE_ERROS_REDE, "" , values);
        // The generated _id is written back onto the bean, so the caller's object carries the key
        // of its new row.
        value.setId(id);
        return id;
    }

    /**
     * Efetua a atualizacao de um registro de Erro de Rede
     *
     * @param value Contem os dados para atualizar
     */
    private boolean update(ErrosRede value) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        value.setLastUpdate(new Date());
        setContentValues(value, values);
        // Matches the row by _id only. If no row has that id, nothing changes and false is
        // returned.
        int rowsAffected = database.update(TABLE_ERROS_REDE, values, COLUMN_ID+ " = ?", new String[]{String.valueOf(value.getId())});
        return (rowsAffected > 0);
    }

    /**
     * Efetua a insercao ou atualizacao de um registro de Erro de Rede
     *
     * @param value Contem os dados para gravar
     */
    public long save(ErrosRede value) {
        long id = value.getId();
        // The bean's isNew decides the path. On update, the id already on the bean is returned,
        // and the boolean from update is not passed on to the caller.
        if (value.isNew()) {
            id = insert(value);
        } else {
            update(value);
        }
        return id;
    }

    /**
     * Efetua a delecao de um registro de Erro de Rede
     *
     * @param id do item
     */
    public void delete(long id) {
        SQLiteDatabase database = getWritableDatabase();
        // Deleting an id that has no row changes nothing and raises no error.
        database.delete(TABLE_ERROS_REDE, COLUMN_ID+ "=?", new String[] { String.valueOf(id) });
    }

    /**
     * Efetua a delecao de todos os itens de Erro de Rede
     */
    public void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        // Removes every row but keeps the table and its schema.
        database.execSQL("DELETE FROM " + TABLE_ERROS_REDE);
    }


    /**
     * Returns only the seven outage fields, without _id or the base columns, or null when no row
     * has the id. erro_id is read with getString, so it comes back as a string inside the
     * ContentValues.
     */
    public ContentValues getErroRede(long id) {
        ContentValues retorno = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ERROS_REDE, COLUMNS, COLUMN_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                retorno = new ContentValues();
                retorno.put(COLUMN_DESC_PARADA, cursor.getString(cursor.getColumnIndex(COLUMN_DESC_PARADA)));
                retorno.put(COLUMN_ARGUMENTACAO, cursor.getString(cursor.getColumnIndex(COLUMN_ARGUMENTACAO)));
                retorno.put(COLUMN_SSID, cursor.getString(cursor.getColumnIndex(COLUMN_SSID)));
                retorno.put(COLUMN_DH_PARADA, cursor.getString(cursor.getColumnIndex(COLUMN_DH_PARADA)));
                retorno.put(COLUMN_DH_PREV_RETORNO, cursor.getString(cursor.getColumnIndex(COLUMN_DH_PREV_RETORNO)));
                retorno.put(COLUMN_SITUACAO_NORMALIZADA, cursor.getString(cursor.getColumnIndex(COLUMN_SITUACAO_NORMALIZADA)));
                retorno.put(COLUMN_ERRO_ID, cursor.getString(cursor.getColumnIndex(COLUMN_ERRO_ID)));
            }
        } finally {
            cursor.close();
        }
        return retorno;
    }

    /**
     * Builds {"paradas": [...]} with one object per row, keyed by column name; two rows give an
     * array of two objects. An empty table returns null rather than an empty array. The org.json
     * put drops a key whose value is null, so unset nullable columns such as ssid are absent from
     * that row's object.
     */
    public JSONObject getErrosRede() throws JSONException{
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ERROS_REDE, COLUMNS, null, null, null, null, null, null);
        try {
            if(cursor.moveToFirst()){
                do {
                    JSONObject objReturn = new JSONObject();
                    objReturn.put(COLUMN_DESC_PARADA, cursor.getString(cursor.getColumnIndex(COLUMN_DESC_PARADA)));
                    objReturn.put(COLUMN_ARGUMENTACAO, cursor.getString(cursor.getColumnIndex(COLUMN_ARGUMENTACAO)));
                    objReturn.put(COLUMN_SSID, cursor.getString(cursor.getColumnIndex(COLUMN_SSID)));
                    objReturn.put(COLUMN_DH_PARADA, cursor.getString(cursor.getColumnIndex(COLUMN_DH_PARADA)));
                    objReturn.put(COLUMN_DH_PREV_RETORNO, cursor.getString(cursor.getColumnIndex(COLUMN_DH_PREV_RETORNO)));
                    objReturn.put(COLUMN_SITUACAO_NORMALIZADA, cursor.getString(cursor.getColumnIndex(COLUMN_SITUACAO_NORMALIZADA)));
                    objReturn.put(COLUMN_ERRO_ID, cursor.getString(cursor.getColumnIndex(COLUMN_ERRO_ID)));
                    retorno.add(objReturn);
                } while (cursor.moveToNext());
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        JSONObject json = new JSONObject();
        json.put("paradas", new JSONArray(retorno));
        return json;

    }

    /**
     * Pega todos os erros de rede
     */
    public Cursor getErrosRedeAsCursor() {
        // The cursor is returned open and already moved to the first row, so the caller reads from
        // it directly and must close it.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ERROS_REDE, COLUMNS, null, null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Counts rows by running a full query and taking getCount. A null cursor yields 0, and the
     * cursor is closed in finally after the count is read.
     */
    public int getNumErrosRede() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ERROS_REDE, getColumns(COLUMNS), null, null, null, null, null, null);

        if (cursor != null) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        return 0;
    }
}
