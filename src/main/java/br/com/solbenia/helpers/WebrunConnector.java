/*
 * Posts one tracking fix as a URL-encoded form to the server URL kept in Preferences, then brings
 * the local store into line with the result. atualizarLocalizacao builds the body field by field
 * with add and hands it to post. It then deletes the fix from the data source when the server
 * answered 2xx, and inserts it otherwise. So an IOException and a non-2xx status both end with the
 * fix stored. Each call opens and closes its own connection; the context is the only state kept.
 */
package br.com.solbenia.helpers;

import android.content.Context;
import android.util.Log;

import br.com.solbenia.beans.Rastreamento;
import br.com.solbenia.database.DataSourceHandler;
import br.com.solbenia.database.MKSolutionsDataSource;
import br.com.solbenia.utils.Preferences;
import br.com.solbenia.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends tracking fixes to the server set in Preferences.
 */
public class WebrunConnector {

	private static final String TAG = "WebrunConnector";
	/**
	 * Milliseconds, used for both the connect and the read timeouts; a slower server makes post
	 * throw, and the fix is stored.
	 */
	private static final int TIMEOUT = 5000;

	private final Context context;

	public WebrunConnector(Context context) {
		this.context = context;
	}

	/**
	 * Posts the fix to the server. A fix that could not be sent is stored to be sent later; a
	 * stored fix that has now been sent is deleted.
	 *
	 * @return true when the server accepted the fix
	 */
	public boolean atualizarLocalizacao(Rastreamento rastreamento) {
		Preferences preferences = Preferences.getInstance(context);
		MKSolutionsDataSource database = DataSourceHandler.getInstance(context);
		boolean sent;
		try {
			StringBuilder body = new StringBuilder();
			add(body, "dhRegistro", rastreamento.getDhRegistroStr());
			add(body, "latitude", String.valueOf(rastreamento.getLatitude()));
			add(body, "longitude", String.valueOf(rastreamento.getLongitude()));
			add(body, "velocidade", String.valueOf(rastreamento.getVelocidade()));
			add(body, "altitude", String.valueOf(rastreamento.getAltitude()));
			add(body, "precisao", String.valueOf(rastreamento.getPrecisao()));
			add(body, "bateriaNivel", String.valueOf(rastreamento.getBateriaNivel()));
			String token = preferences.getTokenAcesso();
			// The token field is sent only when a token is set, so the server sees no empty
			// tokenAcesso.
			if (!StringUtils.isEmpty(token)) {
				add(body, "tokenAcesso", token);
			}
			// A non-2xx answer comes back as false without an exception, and it takes the same
			// storing path as a thrown IOException.
			sent = post(preferences.getServerUrl(), body.toString());
		} catch (IOException e) {
			// Also reached for a malformed server URL, since MalformedURLException is an
			// IOException.
			Log.w(TAG, "Servidor inacessível: " + e);
			sent = false;
		}
		if (sent) {
			database.removerRastreamento(rastreamento);
		} else {
			database.inserirRastreamento(rastreamento);
		}
		return sent;
	}

	/**
	 * Only values are encoded, names are not, and '&' goes before every pair but the first; for
	 * example, a value "a b" after one pair appends "&name=a+b".
	 */
	private static void add(StringBuilder body, String name, String value) throws IOException {
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static boolean post(String url, String body) throws IOException {
		// The finally block disconnects on every path, including when the write or getResponseCode
		// throws.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			// Without setDoOutput, getOutputStream would refuse to send a body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			// The body must be complete before getResponseCode, which sends the request and waits
			// for the answer.
			out.close();
			int code = connection.getResponseCode();
			return code >= 200 && code < 300;
		} finally {
			connection.disconnect();
		}
	}
}
