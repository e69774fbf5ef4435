/*
 * Stores the server URLs and the access token in the app's default SharedPreferences, behind a
 * shared instance created lazily. Setters only stage values on one editor, so nothing persists
 * until save() commits it, while getters read committed values. refresh() drops the shared
 * instance so that the next getInstance builds a new one. A server URL equal to the default counts
 * as not configured.
 */
package br.com.solbenia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	public static final String KEY_SERVER_URL = "SERVER_URL";
	public static final String KEY_CALLME_SERVER_URL = "CALLME_SERVER_URL";
	private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
	private static Preferences _preferences;
	private SharedPreferences prefs;
	/**
	 * One editor for the instance's lifetime; staged values pile up across setters until save.
	 */
	private SharedPreferences.Editor editor;
	private static final String DEFAULT_SERVER_URL = "http://ip do servidor:porta/mk/";

	public Preferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
	}

	private static void setupPreferences(Context context) {
		_preferences = new Preferences(context);
	}

	public static void refresh() {
		// Unsaved edits staged on the dropped instance are not seen by later getInstance callers.
		_preferences = null;
	}

	public static Preferences getInstance(Context context) {
		if (_preferences == null) {
			setupPreferences(context);
		}
		return _preferences;
	}

	public void save() {
		// Writes synchronously; the boolean that commit returns is discarded.
		editor.commit();
	}

	public void setServerUrl(String serverUrl) {
		editor.putString(KEY_SERVER_URL, serverUrl);
	}

	public void setCallMeServerUrl(String serverUrl) {
		editor.putString(KEY_CALLME_SERVER_URL, serverUrl);
	}

	public String getServerUrl() {
		String serverUrl = prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);

		if (!serverUrl.contains("http:") && !serverUrl.contains("https:")) {
			serverUrl = "http://" + serverUrl;
		}

		return serverUrl;
	}

	public String getCallMeServerUrl() {
		// Unlike getServerUrl, no scheme is added.
		return prefs.getString(KEY_CALLME_SERVER_URL, DEFAULT_SERVER_URL);
	}

	public String getTokenAcesso() {
		return prefs.getString(KEY_ACCESS_TOKEN, null);
	}
	
	public void setTokenAcesso(String token) {
		editor.putString(KEY_ACCESS_TOKEN, token);
	}

	/**
	 * Verifica se as preferências estão vazias.
	 * 
	 * @return true se o servidor não foi configurado
	 */
    public static boolean isEmpty(Context context){
    	String servidor = getInstance(context).getServerUrl();
    	// The default already contains "http:", so an unset URL comes back unchanged and matches
    	// here.
    	return (servidor==null || servidor.equals("") || servidor.equals(DEFAULT_SERVER_URL));
    }
}
