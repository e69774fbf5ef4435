/*
 * Drives a Bluetooth receipt printer on top of P25Printer by turning text, bitmaps and paper feeds
 * into ESC/POS-style byte commands that go out through the inherited sendCommand. connect lets the
 * parent connect first and then sends a setup command. Bitmaps go through printImageGS, which asks
 * isBlack to sort each pixel into dark, light or one of three gray bands, and packs the result
 * into one GS v 0 raster command. Gray pixels are thinned by printing only some of their dots.
 * Resource images and 2D barcodes report false.
 */
package br.com.dorrenex.printers.generic;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.dorrenex.bluebamboo.p25.bluetooth.P25Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Esta classe pode ser usada para qualquer impressora genérica desde que:
 * - Seja suportado apenas por conexão Bluetooth
 * - Suporte GS v 0 para impressão de imagens
 */
public class GenericText extends P25Printer {
    protected static final byte ESC = 27;
    protected static final byte FS = 28;
    /**
     * Prefix byte for the GS commands built in printImageGS and printText; the constants are
     * protected so subclasses can build the same commands.
     */
    protected static final byte GS = 29;

    public GenericText(Context context) {
        super(context);
    }

    /**
     * Builds a throwaway instance with a null context just to call the inherited getDefaultMac;
     * any exception is printed and becomes a null result.
     */
    public static String detectMac() {
        try {
            return new GenericText(null).getDefaultMac();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void connect(String mac) {
        super.connect(mac);
        // The setup command is sent only after the parent's connect has run with the same MAC.
        initialSetup();
    }

    private void initialSetup() {
        sendCommand(new byte[]{});
    }

    @Override
    protected boolean isCompatible(BluetoothDevice dev) {
        return dev.getName() != null && dev.getName().startsWith("");
    }

    @Override
    public boolean printImage(Bitmap bmImage) throws IOException {
        return printImageGS(bmImage);
    }

    /**
     * Builds the whole image as a single GS v 0 command: a header with byte width and dot height,
     * then each row packed eight pixels per byte; returns what sendCommand returns.
     */
    protected boolean printImageGS(Bitmap bmImage) throws IOException {
        sendCommand(new byte[]{});

        int w = bmImage.getWidth();
        int h = bmImage.getHeight();
        // Bytes per row, rounded up and split into low and high bytes; for w = 384, (384 + 7) / 8
        // = 48, so nL = 48 and nH = 0.
        int nL = (((w + 7) / 8) % 256);
        int nH = (((w + 7) / 8) / 256);
        // Height in dots, split the same way; h = 300 gives mUR1 = 44 and mUR2 = 1.
        int mUR1 = h % 256;
        int mUR2 = h / 256;

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        sb.write(GS);
        sb.write('v');
        sb.write('0');
        // Mode byte of the raster command, written right after the 'v' '0' command letters.
        sb.write(0x30);
        sb.write(nL);
        sb.write(nH);
        sb.write(mUR1);
        sb.write(mUR2);

        // Gray-dither state lives outside both loops, so the alternating and counting patterns
        // carry on across pixels and rows instead of restarting each row.
        boolean white = false;
        int qtdLight = 0;
        int qtdDark = 0;

        for (int j = 0; j < h; j++) {
            byte imageData = 0x00;
            int k = 7;
            for (int i = 0; i < w; i++) {
                int isBlack = isBlack(bmImage, i, j); // 0 claro, 1 escuro, -1/-2/-3 zebra
                boolean pintar = false;

                if (isBlack == -1) {
                    // intercala pontos
                    pintar = !white;
                    white = !white;
                } else if (isBlack == -2) {
                    // pinta 1 ponto preto a cada 3
                    qtdLight++;
                    // For three -2 pixels in a row the counter reads 1, 2, 3, so only the third
                    // dot prints and the counter goes back to 0.
                    pintar = qtdLight > 2;
                    if (pintar) {
                        qtdLight = 0;
                    }
                } else if (isBlack == -3) {
                    // pinta 1 ponto preto a cada 4
                    qtdDark++;
                    // Same idea with a period of four: only every fourth -3 pixel prints.
                    pintar = qtdDark > 3;
                    if (pintar) {
                        qtdDark = 0;
                    }
                } else {
                    pintar = isBlack == 1;
                }
                if (pintar) {
                    // Sets bit k of the current byte, so the leftmost pixel of each group of eight
                    // lands in 0x80 and the eighth in 0x01.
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
                // After eight pixels the byte is full, so it is written and the bit position
                // starts again at 7.
                if (k < 0) {
                    sb.write(imageData);
                    k = 7;
                    imageData = 0;
                }
            }
            // Flushes a partial last byte so each row has (w + 7) / 8 bytes, matching the header;
            // for w = 10 the second byte holds pixels 9 and 10 in bits 7 and 6, and k ends at 5.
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

    /**
     * Returns a new array that is two bytes longer, with the fixed bytes 0x00 and 0x0A in front of
     * the unchanged data; empty input gives just those two bytes.
     */
    @Override
    protected byte[] buildDataPack(byte[] data) {
        byte[] toSend = new byte[data.length + 2];
        toSend[0] = 0x00;
        toSend[1] = 0x0A;

        for (int i = 0; i < data.length; i++) {
            toSend[i + 2] = data[i];
        }

        return toSend;
    }

    /**
     * Verifica se pixel deve ser impresso
     **/
    protected int isBlack(Bitmap bm, int x, int y) {
        // isBlack returns 1 for dark, 0 for light, and -1, -2 or -3 for gray bands that
        // printImageGS thins out. A pixel whose three channels are all at or below this limit
        // counts as dark.
        int darkLimit = 100;

        int retVal = 0; // transparente
        int pixel = bm.getPixel(x, y);

        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);

        // These exact opaque colors always print as dark, even though their red, green or blue
        // channel is far above darkLimit.
        if (pixel == Color.BLACK ||
                pixel == Color.RED ||
                pixel == Color.BLUE ||
                pixel == Color.GREEN) {
            // as cores definidas são sempre pretas
            retVal = 1;
            return retVal;
        }

        if (pixel == Color.WHITE) {
            // branco puro sempre é claro.
            return 0;
        }

        // For example, (90, 80, 100) is dark here, but (101, 0, 0) falls through to the sum bands.
        if (r <= darkLimit && g <= darkLimit && b <= darkLimit) {
            return 1;
        }

        // Bands by channel sum: (240, 240, 230) = 710 is light, (210, 210, 200) = 620 prints one
        // dot in four, (200, 200, 200) = 600 prints one in three, and (120, 120, 120) = 360
        // alternates dots.
        int sum = (r + g + b);

        if (sum > 700) {
            retVal = 0; //claro
        } else if (sum > 600) {
            retVal = -3; //zebra
        } else if (sum > 384) {
            retVal = -2; //zebra
        } else {
            retVal = -1;
        }

        return retVal;
    }

    @Override
    public boolean printImage(int resourceImg) throws IOException {
        // Printing from a resource id is not handled here and reports false without sending
        // anything.
        return false;
    }

    @Override
    public int saveImage(Bitmap bm) throws IOException {
        // Returns 1 without sending or storing the bitmap.
        return 1;
    }

    @Override
    public boolean printBarCode2D(String data, int format) throws IOException {
        return false;
    }

    @Override
    public boolean printText(boolean bold, boolean underline, boolean italic,
                             int textSize,
                             byte alignCommand,
                             String dados
    ) throws IOException {
        // Only textSize and dados are used; the bold, underline, italic and alignment arguments do
        // not change the bytes sent.
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        sb.write(GS);
        sb.write(0x21);
        // Sizes of 64 and above select character-size byte 0x11; anything smaller selects 0x00.
        if (textSize >= 64) {
            sb.write(0x11);
        } else {
            sb.write(0x00);
        }
        // Text is encoded with the platform default charset and sent in the same command as the
        // size prefix.
        sb.write(dados.getBytes());
        return sendCommand(sb.toByteArray());
    }

    @Override
    public boolean paperCut(int percentCut) throws IOException {
        // Feeds paper with four separate CRLF commands; percentCut is not used, and the result is
        // true whatever sendCommand returns.
        sendCommand("\r\n".getBytes());
        sendCommand("\r\n".getBytes());
        sendCommand("\r\n".getBytes());
        sendCommand("\r\n".getBytes());
        return true;
    }

}
