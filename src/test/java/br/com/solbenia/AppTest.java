/*
 * Starts MainActivity under Robolectric twice: once pointed at a local PositionServer with a given
 * fix and battery level, and once with no server set. The first run checks that the window gets
 * FLAG_SECURE and that a report reaches the server soon after start. The second checks that the
 * activity keeps running and that no report is left stored for retry.
 */
package br.com.solbenia;

import static br.com.solbenia.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import br.com.solbenia.app.MainActivity;
import br.com.solbenia.database.DataSourceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.PositionServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void startWithServerReportsFixAndBatterySoon() throws Exception {
        // Port 0 lets the system pick a free port, and url() then gives the address to save as the
        // app's server.
        PositionServer server = new PositionServer(0);
        try {
            Host.setServer(server.url());
            Host.giveFix(-15.79, -47.88);
            Host.giveBattery(3, 4);

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            int flags = controller.get().getWindow().getAttributes().flags;
            assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);

            // The report is sent in the background after start, so the test runs the main looper
            // and polls for up to ten seconds.
            assertTrue(Host.waitFor(() -> !server.fixes().isEmpty()));
            assertEquals("-15.79", server.fixes().get(0).get("latitude"));
            // A level of 3 on a scale of 4 is reported as the percentage 75.
            assertEquals("75", server.fixes().get(0).get("bateriaNivel"));
            controller.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void startWithoutServerSendsNothing() throws Exception {
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        // The pause gives any background work started by the activity time to run before the store
        // is checked.
        Thread.sleep(1500);
        assertNull(DataSourceHandler.getInstance(app()).obterRastreamentoPendente());
    }
}
