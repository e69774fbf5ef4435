/*
 * Robolectric tests for the device-manager helpers: device and app naming, date text in several
 * layouts, JSON reading with null fallbacks, value encoding, and saving a stream to a file with
 * its checksum. Each test first sets host state through shadows or Host, then calls the helper.
 * The expected values pin down the exact formats each helper writes and accepts. The shared DATE
 * constant links the date, JSON and encoding tests.
 */
package br.com.dorrenex;

import static br.com.solbenia.Host.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import br.com.dorrenex.devicemanager.utils.AndroidUtils;
import br.com.dorrenex.devicemanager.utils.DateTimeUtils;
import br.com.dorrenex.devicemanager.utils.FileUtils;
import br.com.dorrenex.devicemanager.utils.JsonExpert;
import br.com.solbenia.Host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /**
     * Built in the default time zone with non-zero seconds, so the parse results below can be
     * compared with it directly and a lost seconds field shows up.
     */
    private static final Date DATE = new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 7, 9).getTime();

    @Test
    public void deviceHelpersNameTheDeviceAppAndNetwork() {
        // A model that already begins with the manufacturer comes back unchanged; otherwise the
        // manufacturer and a space are put in front.
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Maker Z1");
        assertEquals("Maker Z1", AndroidUtils.getDeviceName());
        ShadowBuild.setModel("Z2");
        assertEquals("Maker Z2", AndroidUtils.getDeviceName());

        // Reading the adapter name needs this permission on newer API levels.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().setName("Caixa 1");
        assertEquals("Caixa 1", AndroidUtils.getPhoneName());

        assertEquals("Solbenia", AndroidUtils.getApplicationName(app()));
        assertEquals("3.1.114.2", AndroidUtils.getAppVersionName(app()));
        // Only checks that the age is not negative.
        assertTrue(AndroidUtils.getAppVersionAge(app()) >= 0);
        Host.setWifi(true);
        assertTrue(AndroidUtils.isWiFiConnected(app()));
        // The id changes once Host sets a device id, so the helper takes that value into account.
        String id = AndroidUtils.getUniqueDeviceId(app());
        Host.setDeviceId("356938035643809");
        assertNotEquals(id, AndroidUtils.getUniqueDeviceId(app()));
    }

    @Test
    public void datesAreWrittenAndReadByLength() {
        assertEquals("2026-03-05 14:07:09", DateTimeUtils.dateToString(DATE));
        assertEquals("2026-03-05", DateTimeUtils.onlyDateToString(DATE));
        assertEquals("05/03/2026 14:07:09", DateTimeUtils.dateToStringLocal(DATE, true));
        assertEquals("05/03/2026", DateTimeUtils.dateToStringLocal(DATE, false));
        assertEquals("05", DateTimeUtils.dayToStringLocal(DATE));
        assertEquals("QUI", DateTimeUtils.weekDay(DATE));
        assertNull(DateTimeUtils.dateToString(null));
        // 3723000 ms is 3723 s, that is 1 h, 2 min and 3 s.
        assertEquals("01:02:03", DateTimeUtils.timeToString(3723000L));

        assertEquals(DATE, DateTimeUtils.dateFromString("2026-03-05 14:07:09"));
        // Parsing is chosen by the text's shape: without seconds the result is 9000 ms earlier
        // than DATE.
        assertEquals(DATE.getTime() - 9000, DateTimeUtils.dateFromString("2026-03-05 14:07").getTime());
        // With the date only, the result is 50829000 ms earlier, that is 14·3600 + 7·60 + 9
        // seconds, which is midnight of that day.
        assertEquals(DATE.getTime() - 50829000, DateTimeUtils.dateFromString("2026-03-05").getTime());
        assertNull(DateTimeUtils.dateFromString("NULL"));
        // The day-first layout used for local display is not accepted when parsing.
        assertNull(DateTimeUtils.dateFromString("05/03/2026"));
    }

    @Test
    public void jsonIsReadWithNullForMissingKeysAndWrongTypes() throws Exception {
        JsonExpert json = new JsonExpert("{\"s\":\"texto\",\"n\":\"null\",\"i\":7,\"d\":2.5,\"b\":1,"
                + "\"t\":true,\"x\":\"abc\",\"dt\":\"2026-03-05 14:07:09\",\"o\":{\"k\":1},\"a\":[{\"k\":2},3]}");
        assertEquals("texto", json.getString("s"));
        // The text "null" reads as null and counts as empty, just like a missing key.
        assertNull(json.getString("n"));
        assertTrue(json.isEmpty("n"));
        assertFalse(json.isEmpty("s"));
        assertNull(json.getString("missing"));
        assertEquals(Integer.valueOf(7), json.getInt("i"));
        // The numeric getters give null for text that is not a number instead of throwing.
        assertNull(json.getInt("x"));
        assertEquals(Long.valueOf(7), json.getLong("i"));
        assertNull(json.getLong("x"));
        assertEquals(2.5, json.getDouble("d"), 0);
        assertNull(json.getDouble("x"));
        // getBoolean accepts both 1 and true; non-boolean text and a missing key give false, not
        // null.
        assertTrue(json.getBoolean("b"));
        assertTrue(json.getBoolean("t"));
        assertFalse(json.getBoolean("x"));
        assertFalse(json.getBoolean("missing"));
        assertEquals(DATE, json.getDate("dt"));
        assertEquals(Integer.valueOf(1), json.getObject("o").getInt("k"));
        // getObject, getArray and getItem give null when the value has a different type.
        assertNull(json.getObject("s"));
        JsonExpert array = json.getArray("a");
        assertEquals(2, array.length());
        assertEquals(Integer.valueOf(2), array.getItem(0).getInt("k"));
        assertNull(array.getItem(1));
        assertNull(json.getArray("s"));
        // The constructor also accepts a top-level array.
        assertEquals(1, new JsonExpert("[1]").length());
    }

    @Test
    public void valuesAreEncodedAndDateTimesParsed() {
        assertEquals("2026-03-05T14:07:09", JsonExpert.encode(DATE));
        assertEquals("3", JsonExpert.encode(3));
        // A float is written with six decimals.
        assertEquals("2.500000", JsonExpert.encode(2.5f));
        assertEquals("[\"a\",\"b\"]", JsonExpert.encode(new String[]{"a", "b"}));
        assertEquals("true", JsonExpert.encode(true));
        // A null value encodes to null, not to the text "null".
        assertNull(JsonExpert.encode(null));
        assertEquals("2026-03-05", JsonExpert.encodeDate(DATE));
        assertNull(JsonExpert.encodeDate(null));

        assertEquals(DATE, JsonExpert.parseDateTime("2026-03-05T14:07:09"));
        // A digits-only text is read as epoch milliseconds; "0" and text that is not a date give
        // null.
        assertEquals(new Date(1234567L), JsonExpert.parseDateTime("1234567"));
        assertNull(JsonExpert.parseDateTime("0"));
        assertNull(JsonExpert.parseDateTime("ontem"));
    }

    @Test
    public void streamIsSavedAndItsMd5Given() throws Exception {
        // A fresh temporary directory, so the test depends on no fixed path.
        File file = new File(Files.createTempDirectory("files").toFile(), "abc.txt");
        assertTrue(FileUtils.saveToFile(new ByteArrayInputStream("abc".getBytes()), file.getPath()));
        assertArrayEquals("abc".getBytes(), Files.readAllBytes(file.toPath()));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.getMD5Checksum(file.getPath()));
        // A missing file gives a null checksum instead of throwing.
        assertNull(FileUtils.getMD5Checksum(file.getPath() + ".missing"));
        // The path goes below a regular file, so saving fails and returns false instead of
        // throwing.
        assertFalse(FileUtils.saveToFile(new ByteArrayInputStream("abc".getBytes()), file.getPath() + "/sub/x"));
    }
}
