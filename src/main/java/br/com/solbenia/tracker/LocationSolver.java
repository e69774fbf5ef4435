package br.com.solbenia.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to one location provider and keeps the newest fix that it gave.
 */
public class LocationSolver implements LocationListener {

	private static LocationSolver _instance;

	private final LocationManager locationManager;
	private final String provider;
	private Location lastLocation;

	private LocationSolver(Context context, boolean gpsActivated) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		provider = gpsActivated ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
	}

	/**
	 * The solver is created on the first call; later calls give that one.
	 */
	public static synchronized LocationSolver getInstance(Context context, boolean gpsActivated) {
		if (_instance == null) {
			_instance = new LocationSolver(context, gpsActivated);
		}
		return _instance;
	}

	/**
	 * The newest fix, else the provider's last known location; null when there is none.
	 */
	public static Location getLastKnowLocation() {
		LocationSolver solver = _instance;
		if (solver == null) {
			return null;
		}
		if (solver.lastLocation != null) {
			return solver.lastLocation;
		}
		return solver.locationManager.getLastKnownLocation(solver.provider);
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
