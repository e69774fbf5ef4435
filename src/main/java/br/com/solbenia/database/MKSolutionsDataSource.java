/*
 * Abstract persistence contract for tracking points, network errors and messages. Tracking and
 * error storage must be implemented. getAllErrosRede, getNumMensagensPendentes and getMensagens
 * have defaults returning null, 0 and null, which MKSolutionsDatabase overrides.
 */
package br.com.solbenia.database;

import br.com.solbenia.beans.ErrosRede;
import br.com.solbenia.beans.Mensagem;
import br.com.solbenia.beans.Rastreamento;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MKSolutionsDataSource {
	
	public abstract void inserirRastreamento(Rastreamento rastreamento);
	
	public abstract Rastreamento obterRastreamentoPendente();
	
	public abstract void removerRastreamento(Rastreamento rastreamento);

    public abstract void deleteErrosRede();

    public JSONObject getAllErrosRede() throws JSONException { return null; }

    public abstract void saveErroRede(ErrosRede erroRede);

    public abstract ErrosRede getErroRede(long id);

    public int getNumMensagensPendentes() { return 0; }

    public List<Mensagem> getMensagens() { return null; }
}
