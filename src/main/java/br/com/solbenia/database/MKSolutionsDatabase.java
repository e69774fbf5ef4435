/*
 * SQLite implementation of the data source. Each instance holds only the shared helper from
 * DatabaseHelper.getInstance and builds a fresh table object for every call, so instances hold no
 * other state and all of them use the same database. Tracking points are inserted only when their
 * id is not positive and deleted only when it is positive.
 */
package br.com.solbenia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.solbenia.beans.ErrosRede;
import br.com.solbenia.beans.Mensagem;
import br.com.solbenia.beans.Rastreamento;
import br.com.solbenia.tables.ErrosRedeTable;
import br.com.solbenia.tables.MensagemTable;
import br.com.solbenia.tables.RastreamentoTable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MKSolutionsDatabase extends MKSolutionsDataSource {
	
	private SQLiteOpenHelper databaseHelper;
	
	private MKSolutionsDatabase(SQLiteOpenHelper databaseHelper){
		this.databaseHelper = databaseHelper;
    }
    
	/**
	 * Every call creates a new wrapper, but all wrappers share the one process-wide helper.
	 */
	public static MKSolutionsDataSource get(Context context) {
		return new MKSolutionsDatabase(DatabaseHelper.getInstance(context));
	}

	@Override
	public void inserirRastreamento(Rastreamento rastreamento) {
		// A bean with a positive id is skipped and nothing is written; beans with id 0 or below
		// are inserted.
		if(rastreamento.getId() <= 0){			
			new RastreamentoTable(databaseHelper).insert(rastreamento);
		}
	}

    @Override
    public Rastreamento obterRastreamentoPendente() {
    	RastreamentoTable rastreamentoTable = new RastreamentoTable(databaseHelper);
    	Rastreamento rastreamento = rastreamentoTable.obterRastreamentoPendente();
		        
        return rastreamento;
    }

	@Override
	public void removerRastreamento(Rastreamento rastreamento) {
		// An id of 0 or below means there is no stored row to remove, so the call does nothing.
		if(rastreamento.getId() > 0){
			RastreamentoTable rastreamentoTable = new RastreamentoTable(databaseHelper);
	    	
			rastreamentoTable.delete(rastreamento);
		}
	}

    @Override
    public void deleteErrosRede() {
        new ErrosRedeTable(databaseHelper).deleteAll();
    }

    @Override
    public JSONObject getAllErrosRede() throws JSONException {
        return new ErrosRedeTable(databaseHelper).getErrosRede();
    }

    @Override
    public List<Mensagem> getMensagens() {
        return new MensagemTable(databaseHelper).getMensagens();
    }

    @Override
    public int getNumMensagensPendentes() {
        return new MensagemTable(databaseHelper).qtdMensagensPendentes();
    }

    /**
     * Returns null when no row exists for the id. The id goes into the BaseBean id, erro_id into
     * erroId (0 when missing), and the situacao value is read from the "situacao_normalizada" key.
     */
    @Override
    public ErrosRede getErroRede(long id) {
        ContentValues cont = new ErrosRedeTable(databaseHelper).getErroRede(id);
        if(cont != null) {
            ErrosRede erroRede = new ErrosRede();

            erroRede.setId(id);
            // These keys must match the ones ErrosRedeTable.getErroRede puts into the
            // ContentValues; a missing key leaves that field null.
            erroRede.setDescParada(cont.getAsString("descriacao_parada"));
            erroRede.setArgumentacao(cont.getAsString("argumentacao"));
            erroRede.setSSID(cont.getAsString("ssid"));
            erroRede.setDhParada(cont.getAsString("dh_parada"));
            erroRede.setDhPrevRetorno(cont.getAsString("dh_prev_retorno"));
            erroRede.setSituacao(cont.getAsString("situacao_normalizada"));
            // getAsLong gives null for a missing or unconvertible value, so the check avoids
            // unboxing null into the long setter.
            Long erroId = cont.getAsLong("erro_id");
            erroRede.setErroId(erroId == null ? 0 : erroId);

            return erroRede;
        }
        return null;
    }

    @Override
    public void saveErroRede(ErrosRede erroRede) {
        // Whether this inserts or updates is decided inside ErrosRedeTable.save.
        new ErrosRedeTable(databaseHelper).save(erroRede);
    }


}
