/*
 * Runs PositionUpdater against a local PositionServer, which is saved as the app's server before
 * each test and stopped after it. It checks the fields of one report built from a given fix,
 * battery and token, and the defaults sent when there is no fix, battery or token. It also checks
 * that a report the server cannot take is stored, then sent after the current one on the next
 * successful report, and removed from the store.
 */
package br.com.solbenia.tracker;

import static br.com.solbenia.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import br.com.solbenia.Host;
import br.com.solbenia.database.DataSourceHandler;
import br.com.solbenia.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PositionServer;

@RunWith(RobolectricTestRunner.class)
public class PositionUpdaterTest {

    private PositionServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = new PositionServer(0);
        Host.setServer(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The dhRegistro pattern; Locale.US keeps formatting and parsing independent of the machine's
     * locale.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** One report, made as enviarPosicao makes it; true when the server took the current fix. */
    private static boolean report() throws Exception {
        // Blocks until the updater's result is ready and fails with a timeout after 20 seconds.
        return new PositionUpdater(app()).execute(app()).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void reportSendsLastFixBatteryAndToken() throws Exception {
        Preferences.getInstance(app()).setTokenAcesso("token-1");
        Preferences.getInstance(app()).save();
        Location fix = Host.giveFix(-23.55, -46.63);
        Host.giveBattery(45, 50);

        // enviarPosicao gives no result back, so the test polls the server instead.
        PositionUpdater.enviarPosicao(app());

        assertTrue(Host.waitFor(() -> server.fixes().size() == 1));
        Map<String, String> sent = server.fixes().get(0);
        // dhRegistro is the fix's own time to the second, not the time of sending.
        assertEquals(TIME.format(new Date(fix.getTime())), sent.get("dhRegistro"));
        assertEquals("-23.55", sent.get("latitude"));
        assertEquals("-46.63", sent.get("longitude"));
        assertEquals("10.0", sent.get("velocidade"));
        assertEquals("760.0", sent.get("altitude"));
        assertEquals("8.0", sent.get("precisao"));
        assertEquals("90", sent.get("bateriaNivel"));
        assertEquals("token-1", sent.get("tokenAcesso"));
    }

    @Test
    public void withoutFixReportsZeroPositionNowAndNoBattery() throws Exception {
        // Cut to whole seconds because dhRegistro carries no milliseconds.
        long before = System.currentTimeMillis() / 1000 * 1000;
        assertTrue(report());

        Map<String, String> sent = server.fixes().get(0);
        assertEquals("0.0", sent.get("latitude"));
        assertEquals("0.0", sent.get("longitude"));
        // With no battery broadcast the level is sent as -1, and with no saved token the field is
        // left out.
        assertEquals("-1", sent.get("bateriaNivel"));
        assertFalse(sent.containsKey("tokenAcesso"));
        long at = TIME.parse(sent.get("dhRegistro")).getTime();
        assertTrue(at >= before && at <= System.currentTimeMillis());
    }

    @Test
    public void failedReportIsStoredThenDeliveredAndDeleted() throws Exception {
        // The port is kept so a new server on the same port matches the URL saved in setUp.
        int port = server.port();
        server.stop();
        Host.giveFix(1.5, 2.5);
        // With the server stopped the send fails, report gives false, and the fix is kept as
        // pending.
        assertFalse(report());
        assertEquals(1.5, DataSourceHandler.getInstance(app()).obterRastreamentoPendente().getLatitude(), 0);

        server = new PositionServer(port);
        Host.giveFix(3.5, 4.5);
        assertTrue(report());

        // The current fix goes first and the stored one after it, and the store is then left with
        // no pending fix.
        assertEquals(2, server.fixes().size());
        assertEquals("3.5", server.fixes().get(0).get("latitude"));
        assertEquals("1.5", server.fixes().get(1).get("latitude"));
        assertNull(DataSourceHandler.getInstance(app()).obterRastreamentoPendente());
    }
}
