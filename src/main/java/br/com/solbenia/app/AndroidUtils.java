/*
 * Static Android helpers with no shared state. They read the installed app's version name, hide an
 * activity's window content unless the build counts as debug, report whether Wi-Fi is connected,
 * and build a device identifier string from telephony and system settings values. Each method
 * takes the Context or Activity it works on.
 */
package br.com.solbenia.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.WindowManager.LayoutParams;

import java.util.UUID;

public class AndroidUtils {

	public static String getAppVersionName(Context context) {
		PackageManager manager = context.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		  } catch (NameNotFoundException e) {
			e.printStackTrace();
			// A placeholder version string is returned when the package manager cannot find this
			// package.
			return "x.y.z";
		  }	  
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static final boolean isDebug(Activity activity) {
	    boolean isApkInDebug = false;
	    boolean isApkAlpha = false;
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			// A debuggable build is detected from the manifest flag, and an alpha build from a
			// version name ending in "A"; either one makes the method return true.
			isApkInDebug = 0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
			
			isApkAlpha = pi.versionName.endsWith("A");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if(isApkInDebug || isApkAlpha) {
			return true;
		} else {
			return false;			
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static final void preventScreenShoot(Activity activity) {
		// Debug and alpha builds skip FLAG_SECURE, so their windows can still be captured.
		if(isDebug(activity)) {
			return;
		}
		// Impede que a aplicacao fique visivel no 'recent use'
		activity.getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
	}

	public static boolean isWiFiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return network.isConnected();
	}	
	
	public static String getUniqueDeviceId(Context context) {
		// O dispositivo precisa receber a permissao READ_PHONE_STATE
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);			
		
		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below never get a null reference.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();		
		final String androidId = "" + Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

		// The high 64 bits come from the Android ID hash, and the low 64 bits from the device hash
		// shifted into the top half OR'd with the serial hash. The mask keeps a negative serial
		// hash, such as -1, from sign-extending over the device half.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}
	
}
