/*
 * Sends the device's current position and battery level to the server from a background task, then
 * tries to send one pending record kept in the local database. The position comes from a
 * LocationSolver that is created lazily once and held in a static field; onPreExecute reads its
 * last known location, and doInBackground works on that snapshot. With no known location, a
 * zero-coordinate position stamped with the current time is sent instead. enviarPosicao runs one
 * task, and executeAtFixedRate repeats it on a Timer. Only the result of the current-position send
 * is returned.
 */
package br.com.solbenia.tracker;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import br.com.solbenia.beans.Rastreamento;
import br.com.solbenia.database.DataSourceHandler;
import br.com.solbenia.database.MKSolutionsDataSource;
import br.com.solbenia.helpers.WebrunConnector;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PositionUpdater extends AsyncTask<Context, Void, Boolean> {
	
	private static final String TAG = null;
	/**
	 * Snapshot taken in onPreExecute before the background work; null means no fix was known.
	 */
	private Location location;
	private Context context;
	/**
	 * Shared by all instances and set on the first call that passes a context; later calls ignore
	 * their context and gpsActivated.
	 */
	private static LocationSolver _locationSolver;
	
	public PositionUpdater(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The false flag only takes effect if this call is the one that creates the solver.
		location = getLastKnowLocation(context, false);		
	}

	@Override
	protected Boolean doInBackground(Context... params) {
		Boolean result = false;
		if(location != null){
			WebrunConnector connector = new WebrunConnector(context);
			Rastreamento rastreamento = new Rastreamento(location, AndroidDevice.batteryLevel(context));
			Log.d(TAG, "Mandar posição atual: " + rastreamento.getDhRegistroStr() + "Lat: " + rastreamento.getLatitude() + "Long: " + rastreamento.getLongitude() );
			result = connector.atualizarLocalizacao(rastreamento);
		}
		
		//Sem localização conhecida, envia uma posição zerada
		else {
			Location locationZero = new Location("");
			
			// Setting all coordinate values as 0.
			locationZero.setAltitude(0);
			locationZero.setLatitude(0);
			locationZero.setLongitude(0);
			locationZero.setSpeed(0);
			// Stamped with the current time, so the server still gets a time for a send without a
			// fix.
			locationZero.setTime(new Date().getTime());
			
			WebrunConnector connector = new WebrunConnector(context);			
			Rastreamento rastreamento = new Rastreamento(locationZero, AndroidDevice.batteryLevel(context));
			result = connector.atualizarLocalizacao(rastreamento);
		}
		
		//Verifica se existe posição pendente para enviar;
		//o retorno deste envio não altera o resultado.
		MKSolutionsDataSource database = DataSourceHandler.getInstance(context);		
		// The send result for this record is discarded, so a failure here never turns a successful
		// current send into false.
		Rastreamento rastreamentoPendente = database.obterRastreamentoPendente();
		if(rastreamentoPendente!=null){
			WebrunConnector webrunConnectorRastreamentoPendente = new WebrunConnector(context);
			webrunConnectorRastreamentoPendente.atualizarLocalizacao(rastreamentoPendente);
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
	
	public static Location getLastKnowLocation(){
		return LocationSolver.getLastKnowLocation();
	}
	
	public static Location getLastKnowLocation(Context context, boolean gpsActivated){
		if(_locationSolver==null){
			_locationSolver = LocationSolver.getInstance(context, gpsActivated);
		}
		// Returns whatever the solver last recorded, which may be null before any fix.
		return LocationSolver.getLastKnowLocation();
	}
	
	/**Envia a posição atual periodicamente.
	 * 
	 * @param intervalo atraso inicial e intervalo entre envios, em milissegundos
	 * @return o Timer que agenda os envios
	 */
	public static Timer executeAtFixedRate(final Context context, long intervalo){
		// Creates the solver before the first tick, so the first task already has a solver to read
		// from.
		getLastKnowLocation(context, false);		
		Timer timer = new Timer();
		// Runs on the Timer's own thread; with intervalo 60000 the first send comes after 60 s and
		// then every 60 s until the returned Timer is cancelled.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG, "executeAtFixedRate: Mandar posição atual.");
				enviarPosicao(context);
			}
		}
		, intervalo, intervalo);
		return timer;
	}
	
	public static void enviarPosicao(Context context){
		Log.d(TAG, "Enviando posição solicitada.");
		// A fresh task per call, since an AsyncTask instance can be executed only once.
		PositionUpdater updater = new PositionUpdater(context);
		// The passed context is ignored by doInBackground, which uses the field set in the
		// constructor.
		updater.execute(context);		
	}	
}
