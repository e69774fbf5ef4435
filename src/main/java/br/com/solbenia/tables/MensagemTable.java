/*
 * Keeps a local log of text messages in the table mensagem, each with a send time and a pending
 * flag. insertMensagem adds a row marked pending, and qtdMensagensPendentes counts the pending
 * rows. getNotifications and getMensagens both return the ten newest messages by id, then mark
 * every row as seen, so any read clears the pending count. The CREATE statement declares only id,
 * conteudo, pendente and data.
 */
package br.com.solbenia.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.solbenia.beans.BaseBean;
import br.com.solbenia.beans.Mensagem;
import br.com.solbenia.helpers.TableHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MensagemTable extends TableHandler {

    public static String MENSAGEM_TABLE = "mensagem";

    /**
     * IF NOT EXISTS makes this statement do nothing when the table is already there, which lets
     * onUpgrade call onCreate.
     */
    private static final String MENSAGEM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + MENSAGEM_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT, conteudo TEXT, pendente INTEGER, data TEXT)";


    public MensagemTable(SQLiteOpenHelper dbHelper){
        super(dbHelper);
    }

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(MENSAGEM_TABLE_CREATE);

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        // Databases older than version 10 get the table created here.
        if(oldVersion < 10)
            onCreate(database);

    }


    public void insertMensagem(String conteudo) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("conteudo", conteudo);
        values.put("data",dateToString(new Date(), true));
        // SQLite's INTEGER affinity stores the string "1" as the integer 1, so it matches the
        // pendente = 1 count and the == 1 check in loadFromCursor.
        values.put("pendente", "1");
        database.insertOrThrow(MENSAGEM_TABLE, null, values);
    }

    public int qtdMensagensPendentes() {
        SQLiteDatabase db = this.getReadableDatabase();
        // COUNT always yields one row, so the 0 fallback is reached only if moveToFirst fails.
        Cursor cursor = db.rawQuery("SELECT COUNT(1) FROM " + MENSAGEM_TABLE + " WHERE (pendente = 1)", null);
        try {
            if(cursor.moveToFirst())
                return cursor.getInt(0);
        } finally {
            cursor.close();
        }
        return 0;

    }

    public String getNotifications() throws JSONException {
        List<JSONObject> mensagens = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns at most ten rows, newest id first. An empty table gives {"mensagens":[]}.
        Cursor cursor = db.rawQuery("SELECT * FROM " + MENSAGEM_TABLE + " ORDER BY id DESC LIMIT 10", null);

        try {
            while (cursor.moveToNext()) {
                    JSONObject obj = new JSONObject();
                    obj.put("mensagem", cursor.getString(cursor.getColumnIndex("conteudo")));
                    obj.put("data", cursor.getString(cursor.getColumnIndex("data")));
                    mensagens.add(obj);
            }
        } finally {
            cursor.close();
        }

        //Atualizo que todas as pendentes já foram vistas
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pendente", 0);
        // A null where clause clears pendente on every row, not just the ten returned, so older
        // unread messages also count as seen.
        database.update(MENSAGEM_TABLE, values, null, null);

        JSONObject retorno = new JSONObject().put("mensagens", new JSONArray(mensagens));
        return retorno.toString();
    }

    @Override
    protected void loadFromCursor(BaseBean mensagem, Cursor cursor) {
        super.loadFromCursor(mensagem, cursor);
        Mensagem msg = (Mensagem) mensagem;
        msg.setConteudo(cursor.getString(cursor.getColumnIndex("conteudo")));
        // Any stored value other than 1 becomes false.
        msg.setPendente(cursor.getInt(cursor.getColumnIndex("pendente")) == 1);
        msg.setData(dateFromString(cursor.getString(cursor.getColumnIndex("data"))));
    }

    public List<Mensagem> getMensagens() {
        List<Mensagem> mensagens = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + MENSAGEM_TABLE + " ORDER BY id DESC LIMIT 10", null);
        // Reads the same rows and has the same mark-all-seen effect as getNotifications, but each
        // row becomes a Mensagem through loadFromCursor.
        while (cursor.moveToNext()) {
            Mensagem mensagem = new Mensagem();
            loadFromCursor(mensagem, cursor);
            mensagens.add(mensagem);
        }
        cursor.close();

        //Atualizo que todas as mensagens pendentes já foram vistas
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pendente", 0);
        database.update(MENSAGEM_TABLE, values, null, null);

        return mensagens;
    }

}
