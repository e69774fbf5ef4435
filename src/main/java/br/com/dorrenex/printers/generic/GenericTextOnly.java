/*
 * Text-only variant of GenericText. Inherited printText and paperCut still send data, but bitmap
 * printing sends nothing and reports success, while resource images and 2D codes report false.
 * isCompatible returns false for every device.
 */
package br.com.dorrenex.printers.generic;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Impressora genérica que imprime apenas texto; imagens e códigos 2D não são impressos.
 */
public class GenericTextOnly extends GenericText {
    public GenericTextOnly(Context context) {
        super(context);
    }

    @Override
    protected boolean isCompatible(BluetoothDevice dev) {
        // Rejects every device, including unnamed ones.
        return false;
    }

    /**
     * Returning true lets callers carry on as if the image had printed, although no bytes are
     * sent.
     */
    @Override
    public boolean printImage(Bitmap bmImage) throws IOException {
        // emula impressao de imagem como se fosse texto
        return true;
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

    @Override
    protected byte[] buildDataPack(byte[] data) {
        // Same packing as the parent's: two fixed bytes, 0x00 and 0x0A, then the data unchanged.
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

}
