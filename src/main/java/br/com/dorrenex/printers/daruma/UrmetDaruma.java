/*
 * Drives a Bluetooth receipt printer by building ESC-prefixed byte commands for text, images, 1D
 * barcodes, PDF417 and QR codes. Every command goes through sendCommand. While a batch is open it
 * only queues the command; otherwise it logs the bytes in hex and sends them at once with the
 * normal timeout. executeBatch joins the queued commands into one message and sends it with the
 * long timeout. A static instance is shared through getInstance, and images are rasterised through
 * isBlack into one-bit bytes, top or left pixel in bit 7.
 */
package br.com.dorrenex.printers.daruma;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.dorrenex.printers.BluetoothPrinter;
import br.com.dorrenex.printers.ESCPOSApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UrmetDaruma extends BluetoothPrinter {

	/**
	 * Shared instance, set by getInstance and by every constructor call with a non-null context,
	 * so the most recently built one wins.
	 */
	private static UrmetDaruma __btPrinter = null;

	private static final byte SYN = 0x16; 
	private static final byte DLE = 0x10;
	private static final byte ESC = 0x1B;

	private static final byte[] JUSTIFICAR_ESQUERDA = {};
	private static final byte[] JUSTIFICAR_CENTRO = {};
	private static final byte[] JUSTIFICAR_DIREITA = {};

	/**
	 * Timeouts passed to sendSocketMsg: the normal one for each direct command, the long one for a
	 * whole batch.
	 */
	private static final long NORMAL_TIMEOUT = 1500;
	private static final long LONG_TIMEOUT = 7500;
	
	/**
	 * Commands queued in call order while batching is true. The queue is cleared by startBatch and
	 * after a successful executeBatch only.
	 */
	private List<byte[]> batchCommands = new ArrayList<byte[]>();
	private boolean batching = false;

	public static UrmetDaruma getInstance(Context context) {
		if (__btPrinter == null) {
			__btPrinter = new UrmetDaruma(context);
		}
		return __btPrinter;
	}

	public UrmetDaruma(Context context) {
		super(context);
		// A null context leaves the shared instance untouched, which lets detectMac build a
		// throwaway instance.
		if (context != null) {
			__btPrinter = this;
		}
	}

	@Override
	protected void setup() throws IOException {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first command is ESC, 0xC6 and a carriage return (0x0d), sent before two further
		// commands.
		out.write(ESC);
		out.write(0xc6);
		out.write("".getBytes());
        out.write(0x0d);
        sendCommand(out.toByteArray());

        sendCommand(new byte[]{});
        
        sendCommand(new byte[]{});
        
	}

	public void testPrint() {

		sendCommand(new byte[]{});

		sendCommand("".getBytes());
		// Digit rulers of 41, 35 and 48 characters, each ended by a newline.
		sendCommand("12345678901234567890123456789012345678901\n".getBytes());
		sendCommand("12345678901234567890123456789012345\n".getBytes());
		sendCommand(new byte[]{});

		sendCommand("123456789012345678901234567890123456789012345678\n".getBytes());
		sendCommand(new byte[]{});
		sendCommand(new byte[]{});
		sendCommand("12345678901234567890123456789012345\n".getBytes());
	}

	@Override
	public boolean printText(boolean bold, boolean underline, boolean italic, int chWidth, byte align, String txt)
			throws IOException {

		sendCommand(new byte[]{});

		// Only the text bytes and their trailing line feed go into ch. Alignment and width
		// commands are sent separately, before it.
		ByteArrayOutputStream ch = new ByteArrayOutputStream();

		if (bold) {
			ch.write(new byte[]{});
		}
		
		// 2 = centralizado
		if (align == 2) {
			if (chWidth == 48) {
				sendCommand(new byte[]{});
				sendCommand(new byte[]{});
				// Centring pads toward width 17 when chWidth is 48 and toward 35 otherwise. A bold
				// 32-wide line also gets a blank line above and below.
				txt = getTextCentered(txt, 17);
			} else if (chWidth == 32) {
				sendCommand(new byte[]{});
				txt = getTextCentered(txt, 35);
				if (bold) {
					txt = "\n" + txt + "\n";
				}
			} else {
				sendCommand(new byte[]{});
				txt = getTextCentered(txt, 35);
			}

		} else {
			sendCommand(new byte[]{});
		}

		ch.write(new byte[]{});
		ch.write(new byte[]{});

		// With the ASCII charset, Java replaces any non-ASCII character, such as an accented
		// letter, by '?'.
		ch.write(txt.getBytes("ASCII"));
		
		if (bold) {
			ch.write(new byte[]{});
		}

		if (chWidth == 32 || chWidth == 48) {
			sendCommand(new byte[]{});
		}

		// The trailing line feed makes each call print exactly one line. Only the result of this
		// last send is returned.
		ch.write(0x0a);

		return sendCommand(ch.toByteArray());
	}

	@Override
	public boolean paperCut(int lines) throws IOException {

		// Requests under 10 lines send nothing and still report success.
		if (lines < 10) {
			return true;
		}

		return sendCommand(new byte[]{});
	}

	private String getTextCentered(String str, int lineW) {
		String aux = str.replaceAll("", "");
		// Pads only on the left, with half the free width. For example, 11 characters in width 35
		// gives (35-11)/2 = 12 spaces. A text longer than lineW gives a negative pad and is
		// returned unchanged.
		int spacePad = (lineW - aux.length()) / 2;
		for (int k = 0; k < spacePad; k++) {
			aux = " " + aux;
		}
		return aux;

	}

	@Override
	public boolean printImage(Bitmap bmp) throws IOException {
		return printImageEPSON(bmp);
	}

	private boolean printImageEPSON2(Bitmap bmp) throws IOException {

		int imageHeight = bmp.getHeight();
		int imageWidth = bmp.getWidth();

		int h = 0;
		while (h < imageWidth) {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// ESC * m nL nH = ESC * 0 256 0 = ESC * 0 h
			out.write(ESC);
			out.write(42);
			out.write(0);
			out.write(imageWidth / 256);
			out.write(imageWidth % 256);

			for (int w = 0; w < imageHeight; w += 8) {
				byte k = 0;

				for (int b = 0; b < 8; b++) {

					int x = w + b;

					if (isBlack(bmp, h, x)) {

						switch(b) {
						case 0:
							k |= (1<<7); break;
						case 1:
							k |= (1<<6); break;
						case 2:
							k |=(1<<5); break;
						case 3:
							k |=(1<<4); break;
						case 4:
							k |=(1<<3); break;
						case 5:
							k |=(1<<2); break;
						case 6:
							k |=(1<<1); break;
						case 7:
							k |=(1<<0); break;
						}
					}

				}

				out.write(k);

			}

			out.write(10);

			if (! sendCommand(out.toByteArray())) {
				return false;
			}

			h++;

		}

		return true;
	}

	private boolean printImageESCPOS(Bitmap bmp) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		new ESCPOSApi(out).printImage(bmp);
		
		return sendCommand(out.toByteArray());

	}

	/**
	 * Prints the image in bands of 24 rows. Each band is sent as its own command, and a failed
	 * send stops at once with false, leaving the remaining bands unsent.
	 */
	private boolean printImageEPSON(Bitmap bmp) throws IOException {

		sendCommand(new byte[]{});

		sendCommand(new byte[]{});

		
		int imageHeight = bmp.getHeight();
		int imageWidth = bmp.getWidth();

		// The width is sent low byte first. For example, 384 pixels gives 128 and 1.
		int imgWidthByte1 = imageWidth % 256;
		int imgWidthByte2 = imageWidth / 256;

		int nbLine = 0;
		
		while (nbLine < imageHeight) {

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			out.write(ESC);
			out.write(42);
			out.write(33);
			out.write(imgWidthByte1);
			out.write(imgWidthByte2);

			// Each column contributes three bytes covering rows nbLine to nbLine+23.
			for (int x=0; x<imageWidth; x++) {
				
				for (int k=0; k<3; k++) {

					char b = 0;

					// Row h inside the band lands in byte h/8 at bit 7-(h%8). For example, h = 10
					// sets bit 6 of the second byte for row nbLine+10. Rows past the image bottom
					// break out early, leaving their bits 0 (white).
					for (int h=(k*8); h<(k+1)*8; h++) {
	
						int y = nbLine + h;
	
						if (y>=imageHeight) {
							break;
						}
						
						if (isBlack(bmp, x, y)) {
	
							switch(h % 8) {
							case 0:
								b |= (1<<7); break;
							case 1:
								b |= (1<<6); break;
							case 2:
								b |=(1<<5); break;
							case 3:
								b |=(1<<4); break;
							case 4:
								b |=(1<<3); break;
							case 5:
								b |=(1<<2); break;
							case 6:
								b |=(1<<1); break;
							case 7:
								b |=(1<<0); break;
							}
						}
						
					}
					// write(int) keeps only the low 8 bits of the char.
					out.write(b);
				}

			}

			out.write(10);

			if (! sendCommand(out.toByteArray())) {
				return false;
			}

			nbLine += 24;
		}
		
        sendCommand(new byte[]{});
        
		return true;
	}

	private boolean isBlack(Bitmap bmp, int x, int y) {

		int c = bmp.getPixel(x, y);

		// Only exact opaque black, red, blue or green count as ink. Any other colour, including
		// dark grey or anti-aliased edges, prints as white.
		if (c == Color.BLACK || c == Color.RED) {
			return true;
		}

		if (c == Color.BLUE || c == Color.GREEN) {
			return true;
		}

		return false;
	}

	private boolean printImageDLE(Bitmap bmp) throws IOException {

		int imageHeight = bmp.getHeight();
		int imageWidth = bmp.getWidth();

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		out.write(DLE);
		out.write('X');
		out.write(0);

		int img_w_byte_h = imageWidth / 8;
		int img_w_byte_1 = img_w_byte_h % 256;
		int img_w_byte_2 = img_w_byte_h / 256;

		out.write(img_w_byte_1);
		out.write(img_w_byte_2);

		int img_h_byte_h = imageHeight / 8;
		int img_h_byte_1 = img_h_byte_h % 256;
		int img_h_byte_2 = img_h_byte_h / 256;

		out.write(img_h_byte_1);
		out.write(img_h_byte_2);

		for (int h=0; h < imageHeight; h++) {

			for (int w=0; w<imageWidth; w+=8) {

				char b = 0;

				for (int k=0; k<8; k++) {

					int x = w+k;

					if (isBlack(bmp, x, h)) {

						switch(k) {
						case 0:
							b |= (1<<7); break;
						case 1:
							b |= (1<<6); break;
						case 2:
							b |=(1<<5); break;
						case 3:
							b |=(1<<4); break;
						case 4:
							b |=(1<<3); break;
						case 5:
							b |=(1<<2); break;
						case 6:
							b |=(1<<1); break;
						case 7:
							b |=(1<<0); break;
						}
					}

				}

				out.write(b);

			}

		}

		out.write(10);

		return sendCommand(out.toByteArray());

	}

	@Override
	public boolean printEAN13BarCode(String barcode) throws IOException {

		// Accepts 12 or 13 characters, but only the first 12 are sent. The content is not checked
		// to be digits.
		if (barcode.length() != 12 && barcode.length() != 13) {
			System.out.println("Código EAN13 invalido: " + barcode);
			return false;
		}

		int bType = 1;
		return printBarCode1D((byte)bType, barcode.substring(0, 12));

	}

	@Override
	public boolean printBarCode2D(String data, int mode) throws IOException {
		// The mode argument is ignored. The PDF417 is framed by two centred text lines, and only
		// the PDF417 send decides the returned result.
		printText(false, false, false, 32, (byte) 2, "       ");
		boolean ret = printPDF417(data);
		printText(false, false, false, 32, (byte) 2, "\n\n  ");
		return ret;
	}

	@Override
	public boolean printQrCode(String qrCodeData, int length, int horSpacing) throws IOException {

		// The printer-specific command is built only when the superclass call returns false.
		if (super.printQrCode(qrCodeData, length, horSpacing)) {
			return true;
		}
		
		// configuração para qrcodecode
		int nbRegister = qrCodeData.length() + 2;
		int nH = nbRegister / 256;
		int nL = nbRegister % 256;
		int m = 0;
		int p = 7;

		byte[] command = new byte[6 + qrCodeData.length()];
		command[0] = ESC;
		command[1] = (byte) 0x81;
		command[2] = (byte) nL;
		command[3] = (byte) nH;
		command[4] = (byte) p;
		command[5] = (byte) m;

		try {
			byte[] barcode = qrCodeData.getBytes("ASCII");
			for (int i = 0; i < qrCodeData.length(); i++) {
				command[i + 6] = barcode[i];
			}

			return sendCommand(command);

		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		return false;
	}

	private boolean printPDF417(String qrCodeData) throws IOException {

		// The length field counts the data plus 6, while the array holds the data plus 16 because
		// data starts at index 10. For example, 100 characters gives nL 106, nH 0 and a 116-byte
		// array.
		int nbRegister = 6 + qrCodeData.length();
		int nH = nbRegister / 256;
		int nL = nbRegister % 256;

		final byte[] pdf417 = new byte[nbRegister+10];
		pdf417[0] = ESC;
		pdf417[1] = (byte) 0x81;
		pdf417[2] = (byte) nL;		// QTD CHAR TOTAL + 6
		pdf417[3] = (byte) nH;		//

		pdf417[4] = 0;
		pdf417[5] = 0;

		pdf417[6] = 0;
		pdf417[7] = 0;
		pdf417[8] = 0;
		pdf417[9] = 0;

		try {
			byte[] barcode = qrCodeData.getBytes("ASCII");
			for (int i = 0; i < nbRegister-6; i++) {
				pdf417[i + 10] = barcode[i];
			}
			return sendCommand(pdf417);

		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		return false;
	}

	private boolean printBarCode1D(byte barCodeType, String barcode) throws IOException {

		byte nb = 0;
		byte product = 0;
		byte m = 0;
		byte align = 0;

		// The array is one byte longer than the header plus data, so its last byte is never
		// written and stays 0. For example, 12 digits give a 20-byte command, with data at 7 to 18
		// and 0 at 19.
		byte[] command = new byte[8 + barcode.length()];
		command[0] = ESC;
		command[1] = (byte) 0x62;
		command[2] = barCodeType;
		command[3] = product;
		command[4] = m;
		command[5] = align;
		command[6] = nb;

		try {
			byte[] asciiBarCode = barcode.getBytes("ASCII");
			for (int i = 0; i < barcode.length(); i++) {
				command[i + 7] = asciiBarCode[i];
			}

			return sendCommand(command);

		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		return false;
	}

	@Override
	public void startBatch() {
		// Opening a batch discards anything left from an earlier, failed batch.
		batchCommands.clear();
		batching = true;
	}

	@Override
	public boolean executeBatch() {
		// Batching is switched off first, so commands issued after this call go out directly even
		// if this send fails.
		batching = false;

		// print size
		int x = 0;
		// The first pass sums the lengths to size the buffer; the second copies the commands in
		// queue order.
		for (byte[] b: batchCommands) {
			x += b.length;
		}
		byte[] command = new byte [x];

		// concat
		x = 0;
		for (byte[] b: batchCommands) {
			System.arraycopy(b, 0, command, x, b.length);
			x += b.length;
		}

		try {
			boolean ok = sendSocketMsg(command, LONG_TIMEOUT);

			// On failure the queue is kept, so calling executeBatch again resends the same bytes.
			if (ok) {
				batchCommands.clear();
			}
			return ok;
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean sendCommand(byte[] command) {
		if (batching) {
			// While batching, nothing reaches the socket, and the add result (true for an
			// ArrayList) stands in as success.
			return batchCommands.add(command);
		}

		System.out.println();
		System.out.print("CMD: ");
		for (int x=0; x<command.length;x++) {
			// toHexString sign-extends negative bytes, so 0x81 is logged as ffffff81.
			System.out.print(Integer.toHexString(command[x]) + ", ");
		}
		System.out.print(";");

		try {
			return sendSocketMsg(command, NORMAL_TIMEOUT);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected boolean isCompatible(BluetoothDevice d) {
		// Devices with no name are rejected. Otherwise the name, upper-cased with Locale.US, must
		// start with "NAXOS".
		return (d.getName() != null && d.getName().toUpperCase(Locale.US).startsWith("NAXOS"));
	}

	// Uma utilidade para descobrir qual é o MAC address da impressora neste dispositivo
	public static String detectMac() {
		// Built with a null context, so the shared instance from getInstance is not replaced.
		return (new UrmetDaruma(null)).getDefaultMac();
	}

	@Override
	public int getPaperStatus() {
		return 0;
	}

	@Override
	public String[] getPrinterStatusDesc() {
		return new String[0];
	}
	
	private static int getNearestFontSize(int chWidth) {
		if (chWidth <= 28) {
			return 24;
		}
		else if (chWidth > 28 && chWidth <= 40) {
			return 32;
		}
		else if (chWidth > 40 && chWidth <= 54) {
			return 48;
		}
		else if (chWidth > 54) {
			return 64;
		}
		
		return chWidth;
	}
	
	@Override
	public boolean printImage(int resourceId) throws IOException {
		return true;
	}

	@Override
	public int saveImage(Bitmap bmp) throws IOException {
		return 1;
	}


}
