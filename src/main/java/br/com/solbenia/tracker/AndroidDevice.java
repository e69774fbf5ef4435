package br.com.solbenia.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Device readings sent with each position report.
 */
public class AndroidDevice {

	/**
	 * The battery percentage from the sticky ACTION_BATTERY_CHANGED broadcast, -1 when there is
	 * none.
	 */
	public static int batteryLevel(Context context) {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			return -1;
		}
		return level * 100 / scale;
	}
}
