package br.com.dorrenex.printers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Base of the Bluetooth receipt-printer drivers: finds a paired printer that the driver accepts,
 * connects to its serial port and sends it bytes.
 */
public abstract class BluetoothPrinter {

	/** Serial Port Profile. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket;
	private OutputStream output;

	/**
	 * The context may be null: the default Bluetooth adapter serves without one.
	 */
	public BluetoothPrinter(Context context) {
	}

	/**
	 * The address of the first paired device that this driver accepts, null when none.
	 */
	public String getDefaultMac() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return null;
		}
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (isCompatible(device)) {
				return device.getAddress();
			}
		}
		return null;
	}

	/**
	 * Opens the serial-port socket to the printer, then sets the printer up.
	 */
	public void connect(String mac) {
		try {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			output = socket.getOutputStream();
			setup();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commands sent once after connecting; none by default.
	 */
	protected void setup() throws IOException {
	}

	/**
	 * Writes the bytes to the connected printer.
	 *
	 * @return false when no printer is connected
	 */
	protected boolean sendSocketMsg(byte[] msg, long timeout) throws IOException {
		if (output == null) {
			return false;
		}
		output.write(msg);
		output.flush();
		return true;
	}

	protected abstract boolean isCompatible(BluetoothDevice device);

	public abstract boolean printText(boolean bold, boolean underline, boolean italic, int chWidth, byte align, String txt)
			throws IOException;

	public abstract boolean paperCut(int lines) throws IOException;

	public abstract boolean printImage(Bitmap bmp) throws IOException;

	public abstract boolean printImage(int resourceId) throws IOException;

	public abstract int saveImage(Bitmap bmp) throws IOException;

	public abstract boolean printBarCode2D(String data, int mode) throws IOException;

	/**
	 * @return false: not supported by this printer
	 */
	public boolean printQrCode(String qrCodeData, int length, int horSpacing) throws IOException {
		return false;
	}

	/**
	 * @return false: not supported by this printer
	 */
	public boolean printEAN13BarCode(String barcode) throws IOException {
		return false;
	}

	public void startBatch() {
	}

	/**
	 * @return false: not supported by this printer
	 */
	public boolean executeBatch() {
		return false;
	}

	public int getPaperStatus() {
		return 0;
	}

	public String[] getPrinterStatusDesc() {
		return new String[0];
	}
}
