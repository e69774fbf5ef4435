/*
 * Copies a stream into a named file and computes a file's MD5 digest as lowercase hex;
 * getMD5Checksum reads the whole file through createChecksum and turns its null-or-bytes result
 * into null or a hex string.
 */
package br.com.dorrenex.devicemanager.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * Copies fileContent in 1 KB chunks until read returns a non-positive count, -1 at end of
     * stream; fileContent is not closed here, so the caller keeps ownership of it. Returns false
     * if the file cannot be opened or any read or write fails.
     */
    public static boolean saveToFile(InputStream fileContent, String saveAs) {
        try (OutputStream output = new FileOutputStream(saveAs)) {
            byte[] buffer = new byte[1024];
            int size = fileContent.read(buffer);
            while (size > 0) {
                output.write(buffer, 0, size);
                size = fileContent.read(buffer);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static byte[] createChecksum(String filename) {
        try (InputStream fis = new FileInputStream(filename)) {
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) { complete.update(buffer, 0, numRead);}
            } while (numRead != -1);
            return complete.digest();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMD5Checksum(String filename) {
        byte[] b = createChecksum(filename);
        if (b == null) return null;
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: byte
            // 0x0a gives 266, "10a", then "0a"; the 16 digest bytes give 32 characters.
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
}
