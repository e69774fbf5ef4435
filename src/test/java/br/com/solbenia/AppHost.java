package br.com.solbenia;

import br.com.solbenia.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PositionServer;

/**
 * Starts the app as a user would, with Robolectric as its host: the server stand-in runs on this
 * machine, the app's setting points at it, the launcher activity opens, and the report that the
 * stand-in received is shown. Run by the README's command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Host.reset();
        PositionServer server = new PositionServer(0);
        Host.setServer(server.url());
        Host.giveFix(-22.9068, -43.1729);
        Host.giveBattery(80, 100);
        System.out.println("Host gives fix -22.9068, -43.1729 and battery 80%; server at " + server.url());

        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> !server.fixes().isEmpty());
        System.out.println("Reports received by the server: " + server.fixes());
        server.stop();
    }
}
