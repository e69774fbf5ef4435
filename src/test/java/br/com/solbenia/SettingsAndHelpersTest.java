/*
 * Checks the app's small helpers after a fresh reset. It covers how Preferences keeps and
 * normalises the server, call-me and token settings, and what AndroidUtils reports for version,
 * Wi-Fi and device id and how it blocks screenshots. It also covers when DialogUtils dismisses a
 * dialog and how StringUtils reads streams and treats empty text.
 */
package br.com.solbenia;

import static br.com.solbenia.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

import br.com.solbenia.app.AndroidUtils;
import br.com.solbenia.utils.DialogUtils;
import br.com.solbenia.utils.Preferences;
import br.com.solbenia.utils.StringUtils;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpersTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void settingsKeepServerCallMeAndToken() {
        // After reset nothing has been saved yet, so the settings count as empty and the token is
        // null.
        assertTrue(Preferences.isEmpty(app()));
        assertNull(Preferences.getInstance(app()).getTokenAcesso());

        Preferences preferences = Preferences.getInstance(app());
        preferences.setServerUrl("servidor.exemplo:8080/mk/");
        preferences.setCallMeServerUrl("callme.exemplo/mk/");
        preferences.setTokenAcesso("abc");
        // A newly built Preferences reads only what was saved, so the unsaved token is not seen
        // yet.
        assertNull(new Preferences(app()).getTokenAcesso());
        preferences.save();

        assertFalse(Preferences.isEmpty(app()));
        assertEquals("http://servidor.exemplo:8080/mk/", new Preferences(app()).getServerUrl());
        assertEquals("callme.exemplo/mk/", preferences.getCallMeServerUrl());
        assertEquals("abc", preferences.getTokenAcesso());
        preferences.setServerUrl("https://seguro.exemplo/mk/");
        preferences.save();
        assertEquals("https://seguro.exemplo/mk/", preferences.getServerUrl());
    }

    @Test
    public void appHelpersGiveVersionWifiDeviceIdAndBlockScreenshots() {
        // Matches the version name the test build carries.
        assertEquals("3.1.114.2", AndroidUtils.getAppVersionName(app()));
        Host.setWifi(true);
        assertTrue(AndroidUtils.isWiFiConnected(app()));
        Host.setWifi(false);
        assertFalse(AndroidUtils.isWiFiConnected(app()));

        String id = AndroidUtils.getUniqueDeviceId(app());
        // The id is stable across calls while the telephony id is unset, and changes once one is
        // given.
        assertEquals(id, AndroidUtils.getUniqueDeviceId(app()));
        Host.setDeviceId("356938035643809");
        assertNotEquals(id, AndroidUtils.getUniqueDeviceId(app()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidUtils.preventScreenShoot(activity);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void dialogIsDismissedUnlessItsActivityIsFinishing() {
        // A null dialog is accepted without an exception.
        DialogUtils.dismissDialog(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m").show();
        DialogUtils.dismissDialog(dialog);
        assertFalse(dialog.isShowing());

        dialog.show();
        activity.finish();
        // With the activity finishing, dismissDialog leaves the dialog showing.
        DialogUtils.dismissDialog(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void stringUtilsJoinLinesAndTellEmpty() {
        // Line breaks are dropped, not kept: a, newline, b, newline gives "ab".
        assertEquals("ab", StringUtils.convertStreamToString(new ByteArrayInputStream("a\nb\n".getBytes())));
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // Only null and the empty string count as empty; a single space does not.
        assertFalse(StringUtils.isEmpty(" "));
        assertEquals("", StringUtils.getText(null));
        assertEquals("x", StringUtils.getText("x"));
    }
}
