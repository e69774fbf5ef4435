/*
 * Robolectric tests for the Bluetooth printer drivers. pair makes the shadow adapter report one
 * bonded device with a chosen name and routes that device's serial-port socket output into a
 * Received buffer. Every byte a driver writes after connect can then be taken and compared
 * exactly. draw renders zxing barcodes into bitmaps for the detector tests. The tests check which
 * names each driver's detection accepts, the setup bytes sent on connect, and the bytes for text,
 * raster images, barcodes and paper cut.
 */
package br.com.dorrenex.printers;

import static br.com.solbenia.Host.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.dorrenex.printers.code2d.Detector;
import br.com.dorrenex.printers.daruma.UrmetDaruma;
import br.com.dorrenex.printers.generic.GenericText;
import br.com.dorrenex.printers.generic.GenericTextESCP;
import br.com.dorrenex.printers.generic.GenericTextOnly;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * Every test pairs and connects to this one address.
     */
    static final String MAC = "00:11:22:AA:BB:CC";

    /** What the paired printer received. */
    static final class Received extends PipedOutputStream {
        /**
         * write and flush are overridden so the pipe never needs a reader; an unconnected
         * PipedOutputStream would throw on write.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            bytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        @Override
        public void flush() {
        }

        /** The bytes received since the last call. */
        byte[] take() {
            byte[] taken = bytes.toByteArray();
            // Reset after each read, so each take returns only what the latest call sent.
            bytes.reset();
            return taken;
        }
    }

    /** Pairs a printer of that name with the host; nothing is paired for a null name. */
    static Received pair(String name) throws IOException {
        // Needed for device names and bonded devices on newer API levels.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        // A null name leaves the bonded set empty, so every detection finds nothing.
        shadowOf(adapter).setBondedDevices(name == null ? Collections.emptySet() : Collections.singleton(device));
        Received received = new Received();
        // The same Serial Port Profile UUID that BluetoothPrinter.connect asks for, so the
        // driver's socket writes into this buffer.
        UUID spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        shadowOf(device.createRfcommSocketToServiceRecord(spp)).setOutputStream(received);
        return received;
    }

    static Bitmap draw(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A set module is drawn black and the rest white, so the decoder sees full
                // contrast.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static byte[] concat(byte[] head, String text) {
        // Uses the platform charset; every text passed here is plain ASCII.
        byte[] tail = text.getBytes();
        byte[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void urmetDarumaFindsNaxosAndPrintsEachKind() throws Exception {
        Received received = pair("NAXOS-7");
        assertEquals(MAC, UrmetDaruma.detectMac());
        UrmetDaruma printer = new UrmetDaruma(app());
        printer.connect(MAC);
        // These three bytes are the driver's setup, sent once on connect.
        assertArrayEquals(bytes(0x1B, 0xC6, 0x0D), received.take());
        UrmetDaruma.detectMac();
        // Detecting again does not replace the instance that is already connected.
        assertSame(printer, UrmetDaruma.getInstance(app()));

        assertTrue(printer.printText(false, false, false, 48, (byte) 0, "Total"));
        assertArrayEquals("Total\n".getBytes(), received.take());
        printer.printText(false, false, false, 32, (byte) 2, "abc");
        // With width 32 and align 2, the text is preceded by 16 spaces.
        assertArrayEquals(("                abc\n").getBytes(), received.take());

        Bitmap image = Bitmap.createBitmap(2, 9, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(1, 8, Color.BLACK);
        assertTrue(printer.printImage(image));
        // ESC * 33 with width 2: each column sends three bytes for 24 rows, so pixel (0,0) sets
        // 0x80 in column 0's first byte and pixel (1,8) sets 0x80 in column 1's second byte; a
        // line feed (10) ends the image.
        assertArrayEquals(bytes(27, 42, 33, 2, 0, 0x80, 0, 0, 0, 0x80, 0, 10), received.take());

        assertTrue(printer.printEAN13BarCode("7891000315507"));
        // Only the first 12 digits are sent, followed by a NUL; the 13th digit is dropped.
        assertArrayEquals(concat(bytes(0x1B, 0x62, 1, 0, 0, 0, 0), "789100031550\0"), received.take());
        // An 11-digit code is refused, and nothing reaches the printer.
        assertFalse(printer.printEAN13BarCode("78910003155"));
        assertEquals(0, received.take().length);

        assertTrue(printer.printQrCode("QR", 0, 0));
        assertArrayEquals(concat(bytes(0x1B, 0x81, 4, 0, 7, 0), "QR"), received.take());
        assertTrue(printer.printBarCode2D("PDF", 0));
        String pdf417 = new String(concat(bytes(0x1B, 0x81, 9, 0, 0, 0, 0, 0, 0, 0), "PDF\0\0\0\0\0\0"), "ISO-8859-1");
        // Compared with contains because other bytes come around this command; the data is padded
        // with NULs to nine bytes.
        assertTrue(new String(received.take(), "ISO-8859-1").contains(pdf417));

        assertTrue(printer.paperCut(12));
        printer.startBatch();
        assertTrue(printer.executeBatch());
    }

    @Test
    public void genericTextEscpFindsInnerPrinterAndPrintsTextAndShadedImage() throws Exception {
        Received received = pair("InnerPrinter-01");
        assertEquals(MAC, GenericTextESCP.detectMac());
        GenericText printer = new GenericTextESCP(app());
        printer.connect(MAC);
        // This driver sends 0x00 0x0A on connect and again before each later command.
        assertArrayEquals(bytes(0, 0x0A), received.take());

        assertTrue(printer.printText(false, false, false, 64, (byte) 0, "Oi"));
        // Width 64 gives GS ! 0x11, double width and height; width 32 below gives 0.
        assertArrayEquals(concat(bytes(0, 0x0A, 0x1D, 0x21, 0x11), "Oi"), received.take());

        Bitmap image = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(150, 150, 150));
        image.setPixel(0, 0, Color.BLACK);
        for (int x = 1; x < 8; x++) {
            image.setPixel(x, 0, Color.WHITE);
        }
        assertTrue(printer.printImage(image));
        // The first byte is the black pixel and seven white ones, 0x80. The mid-grey half comes
        // out as the sparse 0x24 rather than all set or all clear, so grey is shaded.
        assertArrayEquals(bytes(0, 0x0A, 0, 0x0A, 0x1D, 'v', '0', 0x30, 2, 0, 1, 0, 0x80, 0x24), received.take());
        Bitmap dark = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.rgb(60, 60, 60));
        assertTrue(printer.printImage(dark));
        // All ten dark pixels are set: 0xFF for the first eight, then 0xC0 for the last two with
        // the row padded to whole bytes.
        assertArrayEquals(bytes(0, 0x0A, 0, 0x0A, 0x1D, 'v', '0', 0x30, 2, 0, 1, 0, 0xFF, 0xC0), received.take());

        assertTrue(printer.paperCut(100));
        // paperCut(100) yields four feeds of CR LF, each preceded by the prefix.
        assertArrayEquals(bytes(0, 0x0A, 13, 10, 0, 0x0A, 13, 10, 0, 0x0A, 13, 10, 0, 0x0A, 13, 10), received.take());
    }

    @Test
    public void genericTextOnlyPrintsTextAndNoImage() throws Exception {
        Received received = pair("Qualquer");
        GenericText printer = new GenericTextOnly(app());
        // This driver accepts no paired name, so no address is found even though a device is
        // bonded.
        assertNull(printer.getDefaultMac());
        printer.connect(MAC);
        // Discards the setup bytes.
        received.take();

        assertTrue(printer.printText(false, false, false, 32, (byte) 0, "Oi"));
        assertArrayEquals(concat(bytes(0, 0x0A, 0x1D, 0x21, 0), "Oi"), received.take());
        // A bitmap is accepted but nothing is sent; the resource-id form gives false.
        assertTrue(printer.printImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertFalse(printer.printImage(1));
        assertEquals(0, received.take().length);
    }

    @Test
    public void withNothingPairedNoPrinterIsFoundOrPrinted() throws Exception {
        pair(null);
        assertNull(UrmetDaruma.detectMac());
        assertNull(GenericTextESCP.detectMac());
        // No connection was made, so printing gives false.
        assertFalse(new GenericText(app()).printText(false, false, false, 32, (byte) 0, "Oi"));
    }

    @Test
    public void detectorReadsQrAndPdf417Codes() throws Exception {
        assertEquals("texto QR", Detector.decodeStr(draw("texto QR", BarcodeFormat.QR_CODE, 200, 200)));
        assertEquals("PDF 417", Detector.decodeStr(draw("PDF 417", BarcodeFormat.PDF_417, 300, 120)));
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // An image with no code gives null instead of throwing.
        assertNull(Detector.decodeStr(blank));
    }
}
