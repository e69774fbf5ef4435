/*
 * Stores location fixes in the rastreamento table: time, latitude, longitude, altitude, speed,
 * accuracy and battery level. insert turns a Rastreamento bean into column values through
 * setContentValues, and delete removes one fix by its id. obterRastreamentoPendente reads the fix
 * with the latest dhRegistro back as a bean. The pendente column defaults to 1, and this class
 * writes no value for it. onUpgrade adds the battery column to databases at version 7 or lower.
 */
package br.com.solbenia.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.solbenia.beans.BaseBean;
import br.com.solbenia.beans.Rastreamento;
import br.com.solbenia.helpers.TableHandler;

public class RastreamentoTable extends TableHandler {
	
	public static final String TABLE_RASTREAMENTO = "rastreamento";
	
	private static final String COLUMN_RASTREAMENTO_ID = "_id";
	private static final String COLUMN_DH_REGISTRO = "dhRegistro";
	private static final String COLUMN_LATITUDE = "latitude";
	private static final String COLUMN_LONGITUDE = "longitude";
	private static final String COLUMN_VELOCIDADE = "velocidade";
	private static final String COLUMN_PRECISAO = "precisao";
	private static final String COLUMN_ALTITUDE = "altitude";
	private static final String COLUMN_PENDENTE = "pendente";
	private static final String COLUMN_BATERIA_NIVEL = "bateria_nivel";

	/** Uma matriz que englobam todas as colunas */
	private static final String[] COLUMNS = getColumns(new String[] { COLUMN_RASTREAMENTO_ID, COLUMN_DH_REGISTRO, COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_VELOCIDADE, COLUMN_PRECISAO, COLUMN_ALTITUDE, COLUMN_PENDENTE, COLUMN_BATERIA_NIVEL });

	public RastreamentoTable(SQLiteOpenHelper dbHelper) {
		super(dbHelper);
	}

    /**
     * Cria a tabela de rastreamento
     *
     * @param database
     */
    public static void onCreate(SQLiteDatabase database) {
        // Create table SQL execution

        String DATABASE_CREATE = "create table " + TABLE_RASTREAMENTO + "(" + COLUMN_RASTREAMENTO_ID + " integer primary key autoincrement, " + getBaseColumns() + COLUMN_DH_REGISTRO + " TEXT NOT NULL, " + COLUMN_LATITUDE + " DECIMAL NULL, " + COLUMN_ALTITUDE + " DECIMAL NULL, "
                + COLUMN_LONGITUDE + " DECIMAL NULL, " + COLUMN_VELOCIDADE + " DECIMAL NULL, " + COLUMN_PRECISAO + " DECIMAL NULL, " + COLUMN_PENDENTE + " INT NULL DEFAULT 1, " + COLUMN_BATERIA_NIVEL + " INT NULL );";

        //Gravo e crio a nova tabela
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Databases at version 7 or below get bateria_nivel as a nullable column, so their
        // existing rows hold NULL there.
        if(oldVersion <= 7)
            database.execSQL("ALTER TABLE " + TABLE_RASTREAMENTO + " ADD COLUMN " + COLUMN_BATERIA_NIVEL + " INT NULL;");
    }


    /**
	 * Efetua a insercao de um registro de Rastreamento
	 *
	 * @param value Contem os dados para inserir
	 */
	public long insert(Rastreamento value) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		setContentValues(value, values);
		// Returns the new row id without writing it back onto the bean. insertOrThrow throws if
		// the registration date is null, because that column is NOT NULL.
		return database.insertOrThrow(TABLE_RASTREAMENTO, "" , values);
	}

    /**
     * Public override used by insert. The base fields are filled first, then the bean is cast to
     * Rastreamento, so any other BaseBean type throws ClassCastException. The date goes in as a
     * string because dhRegistro is a TEXT column.
     */
    @Override
    public void setContentValues(BaseBean item, ContentValues values) {
        super.setContentValues(item, values);
        Rastreamento rastreamento = (Rastreamento) item;
        values.put(COLUMN_DH_REGISTRO, rastreamento.getDhRegistroStr());
        values.put(COLUMN_ALTITUDE, rastreamento.getAltitude());
        values.put(COLUMN_LONGITUDE, rastreamento.getLongitude());
        values.put(COLUMN_LATITUDE, rastreamento.getLatitude());
        values.put(COLUMN_PRECISAO, rastreamento.getPrecisao());
        values.put(COLUMN_VELOCIDADE, rastreamento.getVelocidade());
        values.put(COLUMN_BATERIA_NIVEL, rastreamento.getBateriaNivel());
    }

	/**
	 * Efetua a delecao de um registro de Rastreamento
	 * 
	 * @param value
	 */
	public void delete(Rastreamento value) {
        delete(value.getId());
    }

    /**
     * Efetua a delecao de um registro de Rastreamento
     *
     * @param id
     */
    private void delete(long id) {
        SQLiteDatabase database = getWritableDatabase();
        // Deleting an id that has no row changes nothing and raises no error.
        database.delete(TABLE_RASTREAMENTO, COLUMN_RASTREAMENTO_ID + "=?", new String[] { String.valueOf(id) });
    }


    /**
     * Retorna o rastreamento pendente pois é o mais novo que ainda não foi enviado
     *
     * @return registro com o rastreamento pendentes
     */
    public Rastreamento obterRastreamentoPendente() {

        SQLiteDatabase db = this.getReadableDatabase();
        // Sorts by dhRegistro as text, descending, with limit 1, so the one row returned is the
        // one whose timestamp string sorts last. No filter on pendente is applied. An empty table
        // leaves the result null.
        Cursor cursor = db.query(TABLE_RASTREAMENTO, getColumns(COLUMNS), null, null, null, null, COLUMN_DH_REGISTRO + " DESC", "1");

        Rastreamento retorno = null;

        try {
            // With limit 1 the loop runs at most once. pendente is not copied onto the bean.
            while (cursor.moveToNext()) {
                retorno = new Rastreamento();
                retorno.setDhRegistro(cursor.getString(cursor.getColumnIndex(COLUMN_DH_REGISTRO)));
                retorno.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)));
                retorno.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)));
                retorno.setAltitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_ALTITUDE)));
                retorno.setPrecisao(cursor.getDouble(cursor.getColumnIndex(COLUMN_PRECISAO)));
                retorno.setVelocidade(cursor.getDouble(cursor.getColumnIndex(COLUMN_VELOCIDADE)));
                retorno.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_RASTREAMENTO_ID)));
                retorno.setBateriaNivel(cursor.getInt(cursor.getColumnIndex(COLUMN_BATERIA_NIVEL)));
            }
        } finally {
            cursor.close();
        }

        return retorno;
    }
}
