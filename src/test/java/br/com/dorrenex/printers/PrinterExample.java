package br.com.dorrenex.printers;

import static br.com.solbenia.Host.app;

import br.com.dorrenex.printers.code2d.Detector;
import br.com.dorrenex.printers.daruma.UrmetDaruma;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, run by the README's command with Robolectric as the host: a receipt
 * printer is paired, found, connected and printed on, and a QR code is read back from a bitmap.
 * Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterExample {

    @Test
    public void run() throws Exception {
        PrinterTest.Received received = PrinterTest.pair("NAXOS DR800");
        String mac = UrmetDaruma.detectMac();
        System.out.println("\nPrinter found at " + mac);

        UrmetDaruma printer = new UrmetDaruma(app());
        printer.connect(mac);
        printer.printText(false, false, false, 32, (byte) 2, "Recibo 42");
        printer.printEAN13BarCode("7891000315507");
        printer.printQrCode("https://exemplo.com.br/recibo/42", 0, 0);
        StringBuilder hex = new StringBuilder();
        for (byte b : received.take()) {
            hex.append(String.format("%02x ", b));
        }
        System.out.println("\nThe printer received: " + hex);

        String text = Detector.decodeStr(PrinterTest.draw("Recibo 42", BarcodeFormat.QR_CODE, 160, 160));
        System.out.println("QR code read from a bitmap: " + text);
    }
}
