/*
 * Variant of GenericText that accepts only Bluetooth devices whose name starts with InnerPrinter,
 * compared in upper case. Images still go through the inherited dithering printImageGS.
 * printImageGS1 holds a plain threshold encoder with the same GS v 0 header and row packing, but
 * it sets a dot only where isBlack returns 1, so gray bands come out blank. Packing and the image
 * stubs give the same results as the parent's.
 */
package br.com.dorrenex.printers.generic;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Esta classe pode ser usada para qualquer impressora genérica desde que:
 * - Seja suportado apenas por conexão Bluetooth
 * - Suporte GS v 0 para impressão de imagens
 * - O nome do dispositivo começe com InnerPrinter
 */
public class GenericTextESCP extends GenericText {
    public GenericTextESCP(Context context) {
        super(context);
    }

    /**
     * Same probe as the parent's, but on this subclass, so this class's isCompatible and other
     * overrides apply; it returns null on any exception.
     */
    public static String detectMac() {
        try {
            return new GenericTextESCP(null).getDefaultMac();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean isCompatible(BluetoothDevice dev) {
        // Upper-casing under Locale.US makes the match ignore case, so a name such as
        // "innerPrinter-58" is accepted while an unnamed device is not.
        return dev.getName() != null && dev.getName().toUpperCase(Locale.US).startsWith("INNERPRINTER");
    }

    @Override
    public boolean printImage(Bitmap bmImage) throws IOException {
        // Routes to the parent's dithering encoder, not to printImageGS1.
        return printImageGS(bmImage);
    }

    /**
     * Threshold-only raster encoder: the header math and bit packing match printImageGS, and it
     * keeps no dither state.
     */
    private boolean printImageGS1(Bitmap bmImage) throws IOException {
        sendCommand(new byte[]{});
        // GS v 0
        int w = bmImage.getWidth();
        int h = bmImage.getHeight();
        int nL = (((w + 7) / 8) % 256);
        int nH = (((w + 7) / 8) / 256);
        int mUR1 = h % 256;
        int mUR2 = h / 256;

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        sb.write(GS);
        sb.write('v');
        sb.write('0');
        sb.write(0x30);
        sb.write(nL);
        sb.write(nH);
        sb.write(mUR1);
        sb.write(mUR2);

        for (int j = 0; j < h; j++) {
            byte imageData = 0x00;
            int k = 7;
            for (int i = 0; i < w; i++) {
                // Only fully dark pixels print; the gray codes -1, -2 and -3 leave their bits at
                // 0.
                if (isBlack(bmImage, i, j) == 1) {
                    switch (k) {
                        case 0:
                            imageData = (byte) (imageData | 0x01);
                            break;
                        case 1:
                            imageData = (byte) (imageData | 0x02);
                            break;
                        case 2:
                            imageData = (byte) (imageData | 0x04);
                            break;
                        case 3:
                            imageData = (byte) (imageData | 0x08);
                            break;
                        case 4:
                            imageData = (byte) (imageData | 0x10);
                            break;
                        case 5:
                            imageData = (byte) (imageData | 0x20);
                            break;
                        case 6:
                            imageData = (byte) (imageData | 0x40);
                            break;
                        case 7:
                            imageData = (byte) (imageData | 0x80);
                            break;
                    }
                }
                k--;
                if (k < 0) {
                    sb.write(imageData);
                    k = 7;
                    imageData = 0;
                }
            }
            // A partial last byte is flushed so each row has (w + 7) / 8 bytes, as the header
            // states.
            if (k == 7) {
                // já gravou todos os bits
                continue;
            }
            sb.write(imageData);
        }

        boolean res = sendCommand(sb.toByteArray());
        if (!res) {
            return false;
        }

        return true;
    }

    @Override
    protected byte[] buildDataPack(byte[] data) {
        // Same packing as the parent's: the fixed bytes 0x00 and 0x0A go in front of a copy of the
        // data.
        byte[] toSend = new byte[data.length + 2];
        toSend[0] = 0x00;
        toSend[1] = 0x0A;

        for (int i = 0; i < data.length; i++) {
            toSend[i + 2] = data[i];
        }

        return toSend;
    }

    protected void initialSetup() {
    }

    @Override
    public boolean printImage(int resourceImg) throws IOException {
        return false;
    }

    @Override
    public int saveImage(Bitmap bm) throws IOException {
        return 1;
    }

    @Override
    public boolean printBarCode2D(String data, int format) throws IOException {
        return false;
    }

}
