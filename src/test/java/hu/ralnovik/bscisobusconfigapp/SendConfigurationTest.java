/*
 * Runs the app against a BscDevice on the local port: the app reads the device's settings, opens
 * the main screen, then sends edited settings back, and the test checks what the device stored and
 * received. It also covers a lost link and closing the main screen.
 */
package hu.ralnovik.bscisobusconfigapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bsc.BscDevice;
import hu.ralnovik.bscisobusconfigapp.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SendConfigurationTest {
    private BscDevice bsc;
    private MainActivity main;

    @Before
    public void readTheBscAndOpenTheMainScreen() throws Exception {
        Application app = Host.newPhone();
        // The device starts before the phone joins the network and the app is launched, so the
        // launch can read it.
        bsc = new BscDevice(Host.BSC_PORT, "1.4", Host.settingsFile());
        Host.joinWifi(app, "BSC");
        main = (MainActivity) Host.start();
    }

    @After
    public void switchBscOff() throws Exception {
        bsc.close();
    }

    private void sendUntil(String title) throws Exception {
        main.findViewById(R.id.config_send_button).performClick();
        assertTrue(Host.runUntil(() -> title.equals(Host.dialogTitle())));
        // the setter sequence runs to its end
        assertTrue(Host.runUntil(() -> "Configuration is done".equals(Host.dialogTitle())));
    }

    @Test
    public void sendsTheEditedConfigurationThenRestartsTheBsc() throws Exception {
        ((EditText) main.findViewById(R.id.distance_between_nozzles_edittext)).setText("0,75");
        ((CheckBox) main.findViewById(R.id.bypass_checkbox)).setChecked(true);

        sendUntil("Sending configuration");

        List<String> settings = bsc.settings();
        assertTrue(settings.contains("NDS0.75"));
        assertTrue(settings.contains("SBP1"));
        // The master, read as id 3 with 6 sections, goes back one lower in each field, undoing the
        // reader's increment.
        assertTrue(settings.contains("ACT2,0,5"));
        assertTrue(settings.contains("ACT3,1,4"));
        // The nozzle name is sent without its hyphen, and the maximum pressure 8.0 is sent times
        // 100.
        assertTrue(settings.contains("ISOISO03"));
        assertTrue(settings.contains("MPV800.0"));
        List<String> received = bsc.received();
        // FLH and RES are the last two commands, in that order.
        assertEquals("FLH", received.get(received.size() - 2));
        assertEquals("RES", received.get(received.size() - 1));
    }

    @Test
    public void lostLinkShowsTheConnectionError() throws Exception {
        bsc.close();
        assertTrue(Host.runUntil(() -> "Connection error".equals(Host.dialogTitle())));

        sendUntil("Connection error");
    }

    @Test
    public void leavingTheMainScreenShowsNoConnectionError() throws Exception {
        // Destroying the main screen and then letting any background work finish must raise no
        // dialog.
        new Instrumentation().callActivityOnDestroy(main);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, Host.dialogTitle());
    }
}
