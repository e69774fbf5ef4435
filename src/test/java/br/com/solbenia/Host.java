/*
 * Sets up, through Robolectric shadows and the app's own Preferences, what the tests need: a saved
 * server URL, a network-provider fix with location permission granted, a sticky battery broadcast,
 * a Wi-Fi state and a telephony device id. reset is called first in each test's setup and nulls
 * the static fields named there, so the app builds those objects anew. waitFor lets a test await
 * work the app finishes on the main looper.
 */
package br.com.solbenia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import br.com.solbenia.database.DatabaseHelper;
import br.com.solbenia.tracker.LocationSolver;
import br.com.solbenia.tracker.PositionUpdater;
import br.com.solbenia.utils.Preferences;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What Robolectric, as the app's host, gives the app: a fix, a battery level, a server setting. */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Robolectric keeps the app's singletons from one test to the next: each test starts with none. */
    public static void reset() throws ReflectiveOperationException {
        Preferences.refresh();
        clear(DatabaseHelper.class, "_dbInstance");
        clear(LocationSolver.class, "_instance");
        clear(PositionUpdater.class, "_locationSolver");
    }

    /**
     * Works only on static fields, since the instance passed to set is null. A renamed field makes
     * getDeclaredField throw NoSuchFieldException, which reset passes on.
     */
    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void setServer(String url) {
        Preferences preferences = Preferences.getInstance(app());
        preferences.setServerUrl(url);
        // save persists the setting; a Preferences built afterwards sees only saved values, as
        // SettingsAndHelpersTest checks.
        preferences.save();
    }

    /** The network provider's last known fix. */
    public static Location giveFix(double latitude, double longitude) {
        // Granted first so the app is allowed to read the fix set below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Altitude, speed and accuracy are fixed, and reports show them as 760.0, 10.0 and 8.0.
        location.setAltitude(760);
        location.setSpeed(10);
        location.setAccuracy(8);
        // Stamped with the current time, which the report sends as its dhRegistro.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        return location;
    }

    public static void giveBattery(int level, int scale) {
        // Sent sticky so the app can read the last level at any later time; the app reports level
        // over scale as a percentage, e.g. 45 of 50 as 90.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    public static void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are no detailed state, the network type, subtype 0, available, and
        // connected or disconnected.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? State.CONNECTED : State.DISCONNECTED));
    }

    public static void setDeviceId(String deviceId) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds, each running the tasks queued on the main looper and then
        // sleeping 100 ms. The condition is checked once more after the loop, so a change during
        // the last sleep still counts.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
