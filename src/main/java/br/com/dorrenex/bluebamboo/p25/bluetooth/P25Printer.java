package br.com.dorrenex.bluebamboo.p25.bluetooth;

import android.content.Context;

import br.com.dorrenex.printers.BluetoothPrinter;

import java.io.IOException;

/**
 * A Bluetooth printer that is sent each command as one data pack.
 */
public abstract class P25Printer extends BluetoothPrinter {

	private static final long TIMEOUT = 1500;

	public P25Printer(Context context) {
		super(context);
	}

	/**
	 * @return false when the command could not be sent
	 */
	protected boolean sendCommand(byte[] data) {
		try {
			return sendSocketMsg(buildDataPack(data), TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The bytes as they go to the printer; by default the command itself.
	 */
	protected byte[] buildDataPack(byte[] data) {
		return data;
	}
}
