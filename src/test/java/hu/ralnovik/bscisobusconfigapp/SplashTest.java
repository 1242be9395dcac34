/*
 * Tests the launch screen against a BscDevice on the local port, or against none: reading every
 * setting and opening MainActivity, refusing old firmware, retrying after ERR, a missing device, a
 * denied location permission, location or Wi-Fi switched off, and waiting for the BSC network.
 * Each test begins on a fresh phone with location permission granted, and a test that starts a
 * device switches it off afterwards.
 */
package hu.ralnovik.bscisobusconfigapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import bsc.BscDevice;
import hu.ralnovik.bscisobusconfigapp.activities.MainActivity;
import hu.ralnovik.bscisobusconfigapp.activities.Splash;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Application app;
    private BscDevice bsc;

    @Before
    public void newPhone() throws Exception {
        app = Host.newPhone();
    }

    @After
    public void switchBscOff() throws Exception {
        if (bsc != null)
            bsc.close();
    }

    /**
     * The tests rely on the device answering VER with this version and GET from these settings
     * lines.
     */
    private void startBsc(String version, List<String> settings) throws Exception {
        bsc = new BscDevice(Host.BSC_PORT, version, settings);
    }

    @Test
    public void readsEverySettingOfTheBscThenOpensTheMainScreen() throws Exception {
        startBsc("1.4", Host.settingsFile());
        Host.joinWifi(app, "BSC");

        // Host.start waits until Splash starts an activity or shows a dialog, then opens that
        // activity.
        assertTrue(Host.start() instanceof MainActivity);
        ConfigurationSingleton config = ConfigurationSingleton.getInstance();
        assertEquals(1, config.GL_getBSCVersionMajor());
        assertEquals(4, config.GL_getBSCVersionMinor());
        // Mode 4 is BSC_PLUS in BSCVariants order.
        assertEquals(4, config.getBSCMode());
        assertEquals(0.5, config.getDistanceBetweenNozzles(), 0);
        assertEquals(600, config.getFlowImpulse());
        assertTrue(config.getHasPressureSensor());
        assertEquals(1, config.getSectionWireType());
        assertEquals(1, config.getMasterWireType());
        assertEquals(false, config.isSectionsInverted());
        assertEquals(true, config.isMainSectionInverted());
        assertEquals(false, config.isRegulatorInverted());
        // The ACT line with role 0 was stored one higher in both fields.
        assertEquals(3, config.getMasterBSCID());
        assertEquals(6, config.getMasterBSCSectionNumber());
        assertEquals(1, config.getControllerNumber());
        assertArrayEquals(new int[]{3, 4}, new int[]{config.getControllerType()[0][0], config.getControllerType()[1][0]});
        assertEquals("ISO-03", config.getIsoNozzleType(app).getName());
        // This is the file's MPV value divided by 100; the tolerance covers the division.
        assertEquals(8.0, config.getMaxPressureValue(), 1e-9);

        // started again in the same process, the app reads the same single controller
        assertTrue(Host.start() instanceof MainActivity);
        // It stays 1 rather than 2, which needs the controllers cleared before the second GET, as
        // sendGetterMessageToBSC does.
        assertEquals(1, config.getControllerNumber());
    }

    @Test
    public void unsupportedFirmwareShowsTheVersionError() throws Exception {
        startBsc("0.9", Host.settingsFile());
        Host.joinWifi(app, "BSC");
        // Splash is built directly rather than through Host.start, since only a dialog is
        // expected.
        Robolectric.buildActivity(Splash.class).setup();

        assertTrue(Host.runUntil(() -> "Version error".equals(Host.dialogTitle())));
        // After the version error nothing but VER reached the device, so no GET was sent.
        assertEquals(Collections.singletonList("VER"), bsc.received());
    }

    @Test
    public void errAnswerToGetMakesSplashAskAgain() throws Exception {
        // With no settings the device answers GET with ERR, and Splash must not move on.
        startBsc("1.4", Collections.emptyList());
        Host.joinWifi(app, "BSC");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(Host.runUntil(() -> bsc.received().contains("GET")));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        // the BSC gets its settings, and the next GET is answered
        try (Socket other = new Socket(InetAddress.getLoopbackAddress(), Host.BSC_PORT)) {
            // A second connection hands the device the settings file as CRLF lines, so its next
            // answer to GET succeeds.
            other.getOutputStream().write(String.join("\r\n", Host.settingsFile()).concat("\r\n").getBytes());
        }
        assertTrue(Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // At least two GETs show that Splash asked again after ERR.
        assertTrue(Collections.frequency(bsc.received(), "GET") >= 2);
    }

    @Test
    public void noBscListeningShowsTheConnectionError() throws Exception {
        // No device is started, so nothing listens on the port.
        Host.joinWifi(app, "BSC");
        Robolectric.buildActivity(Splash.class).setup();

        assertTrue(Host.runUntil(() -> "Connection error".equals(Host.dialogTitle())));
    }

    @Test
    public void deniedLocationPermissionClosesTheApp() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Delivers the refusal as the system would after the permission prompt.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void locationOrWifiOffAsksTheUserToSwitchItOn() throws Exception {
        // With location off, the first Splash gets a dialog whose negative button closes it, and
        // the second one's positive button opens the location settings.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        Splash closing = Robolectric.buildActivity(Splash.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.runUntil(closing::isFinishing));
        ActivityController<Splash> settings = Robolectric.buildActivity(Splash.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(settings.get()).peekNextStartedActivity() != null));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings.get()).getNextStartedActivity().getAction());

        // back from the settings with location on, Splash goes on to the Wi-Fi, which is off
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        settings.pause().resume();
        // On resume, with Wi-Fi off, Splash opens the internet connectivity panel instead.
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(settings.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void joinsTheBscNetworkWhenConnectedBroadcastComes() throws Exception {
        startBsc("1.4", Host.settingsFile());
        Host.joinWifi(app, "Farm");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // While on the Farm network, Splash registers a broadcast receiver and a network callback
        // and sends nothing to the device.
        assertTrue(Host.runUntil(() -> shadowOf(app).hasReceiverForIntent(connected) && !shadowOf(connectivity).getNetworkCallbacks().isEmpty()));
        assertTrue(bsc.received().isEmpty());

        // a moment later the phone is on the BSC network
        Thread.sleep(500);
        Host.joinWifi(app, "BSC");
        // The connected broadcast, now on the BSC network, lets Splash go on.
        app.sendBroadcast(connected);

        assertTrue(Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // The BSSID of the joined access point is stored, and reading starts with VER.
        assertEquals(Host.BSC_BSSID, ConfigurationSingleton.getInstance().getBSSID());
        assertEquals("VER", bsc.received().get(0));
    }
}
