package hu.ralnovik.bscisobusconfigapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import hu.ralnovik.bscisobusconfigapp.activities.Splash;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleHandler;

/**
 * The host's part around the app under Robolectric: the user's permission, the phone's Wi-Fi and time passing
 */
public class Host {
    public static final String BSC_BSSID = "02:00:00:00:4b:53";
    /**
     * Read from the bsc.port system property. If it is unset, unboxing the null fails and the
     * class cannot initialise.
     */
    public static final int BSC_PORT = Integer.getInteger("bsc.port");

    /** A new phone: the app's single instances start again as on a new start */
    public static Application newPhone() throws Exception {
        // The single connection is reached by reflection. It is closed before being dropped so
        // that no link from an earlier test stays open.
        Field wifi = WifiConnectionImpl.class.getDeclaredField("instance");
        wifi.setAccessible(true);
        if (wifi.get(null) != null) {
            WifiConnectionImpl.getInstance().closeWifi();
        }
        wifi.set(null, null);
        ConfigurationSingleton.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        IsoNozzleHandler.getInstance(app).finish();
        // Splash asks for this permission before it looks at location or Wi-Fi.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /** The phone sees the BSC's access point and is on the Wi-Fi network of this name */
    public static void joinWifi(Application app, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(BSC_BSSID);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        // The scan result and the connection info share one BSSID, so the network the phone is on
        // is the one seen in the scan.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("BSC", BSC_BSSID, "[WPA2-PSK-CCMP]", -50, 2412)));
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** Starts the app from its launcher as the phone does, and opens the activity that it asks for */
    public static Activity start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash either opens the next activity or shows a dialog. When it is a dialog, this
        // returns null.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null)
            return null;
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The settings that the BSC stand-in of the README starts from */
    public static List<String> settingsFile() throws IOException {
        // The path is relative to the working directory the tests run in.
        return Files.readAllLines(Paths.get("stubs/bsc.txt"));
    }

    /** The title of the alert dialog shown last, or null */
    public static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    /** Lets the main looper run, with its clock, until done or 30 s have passed */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is 30 s of real time. Each pass moves the looper clock on by 100 ms and sleeps
        // 20 ms, so work on other threads can progress. On timeout it returns false and leaves the
        // assert to the caller.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }
}
