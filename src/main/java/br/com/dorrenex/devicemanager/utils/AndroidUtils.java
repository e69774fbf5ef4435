/*
 * Static helpers that read app and device facts from Android system services and Build constants:
 * package version and install age, build flags, Wi-Fi state, a derived device id and display
 * names. No state is kept; preventScreenShoot uses the private isPreRelease check to decide
 * whether to mark the window secure.
 */
package br.com.dorrenex.devicemanager.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager.LayoutParams;

import java.util.Date;
import java.util.UUID;

public class AndroidUtils {

    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String version = "x.y.z";

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * True for a debuggable build or a version name ending in "A"; a failed package lookup counts
     * as a release build.
     */
    @SuppressWarnings("deprecation")
    private static final boolean isPreRelease(final Activity activity) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(activity.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        boolean isDebug = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        return isDebug || pi.versionName.endsWith("A");
    }

    /**
     * Marks the window FLAG_SECURE, which keeps its content out of screenshots, for release builds
     * only.
     */
    public final static void preventScreenShoot(final Activity activity) {
        if (isPreRelease(activity)) return;
        activity.getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
    }

    public static boolean isWiFiConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni.isConnected();
    }

    public static String getUniqueDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // String concatenation turns a null result into the text "null", so the hashCode calls
        // below never see a null.
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Sign-extended, so the int hash fills the whole high half of the UUID.
        final long mostSigBits = androidId.hashCode();
        // The device hash fills the top 32 bits and the serial hash the bottom 32; the mask keeps
        // a negative serial hash, e.g. -1, from sign-extending to all ones and erasing the device
        // bits in the OR.
        final long leastSigBits = ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL);
        UUID deviceUuid = new UUID(mostSigBits, leastSigBits);
        return deviceUuid.toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Model "Maker Z" with manufacturer "Maker" is returned as is, while model "Z" becomes
        // "Maker Z".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getPhoneName() {
        try {
            // Any failure reading the Bluetooth adapter name, including the absence of an adapter,
            // yields "*".
            return BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception ex) {
            return "*";
        }
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return context.getString(applicationInfo.labelRes);
    }

    public static long getAppVersionAge(Context context) {
        try {
            PackageInfo packageInfo = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Age in milliseconds since install or last update; a failed lookup leaves packageInfo
            // null, so the access throws and the outer catch returns -1.
            return new Date().getTime() - packageInfo.lastUpdateTime;
        } catch (Exception ex) {
            return -1;
        }
    }
}
