/*
 * Entry screen that requires location permission, location services and Wi-Fi, then joins the
 * controller's network and reads its configuration before opening MainActivity. onResume calls
 * checkPermissions, which moves through getLocationService and getWifiService to connectToBSC. The
 * connection listener then creates a ConfigurationReader through getBSCVersion, feeds it incoming
 * text, and reacts to its version and all-messages callbacks. A version failure or connection
 * error shows a blocking dialog that exits the process. Success opens MainActivity after 500 ms
 * and finishes this screen.
 */
package hu.ralnovik.bscisobusconfigapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.location.LocationManagerCompat;

import hu.ralnovik.bscisobusconfigapp.ConfigurationReader;
import hu.ralnovik.bscisobusconfigapp.R;
import hu.ralnovik.bscisobusconfigapp.WifiConnectionImpl;
import hu.ralnovik.bscisobusconfigapp.WifiConnectionListener;
import hu.ralnovik.bscisobusconfigapp.allMessageRead;
import hu.ralnovik.bscisobusconfigapp.versionReceived;

import java.util.HashMap;
import java.util.Map;

public class Splash extends AppCompatActivity {
    private static final String TAG = "Splash";
    /**
     * Request code matched in onRequestPermissionsResult to recognise the location request.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 100;
    /**
     * Set on the first pass so that later resumes do not restart the chain. Only the
     * location-settings button resets it, so returning from settings runs the checks again.
     */
    private boolean checkPermissionPassed = false;
    /**
     * Holds whichever error or version dialog was created last; hideConnectionDialog dismisses it.
     */
    AlertDialog alert;
    private ConfigurationReader messageHandler;
    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts. The panel's result is ignored and the Wi-Fi state is checked again instead.
     */
    ActivityResultLauncher<Intent> wifiPanelLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> getWifiService());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermissions();
    }


    void checkPermissions() {
        if (!checkPermissionPassed) {
            checkPermissionPassed = true;
            //Check location permission
            int locationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                getLocationService();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // Results are keyed by permission name, and only fine location is read. A denial
            // finishes the splash, so the app cannot get past it without location.
            Map<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getLocationService();
            } else {
                this.finish(); //Not allowed close, on permission denied
            }
        }
    }

    void getLocationService() {
        //check if location is on/off
        if (isLocationEnabled(getBaseContext()))
            getWifiService();
        else {
            // OK resets the flag and opens location settings so that onResume re-checks on return;
            // Cancel closes the splash.
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.gps_not_found_title)
                    .setMessage(R.string.gps_not_found_message)
                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                        checkPermissionPassed = false; // check again when the user comes back
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    })
                    .setNegativeButton(R.string.cancel, (dialog, id) -> finish())
                    .show();
        }
    }

    private boolean isLocationEnabled(Context context) {
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    void getWifiService() {
        WifiManager wifiManager = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE));
        if (wifiManager.isWifiEnabled()) {
            connectToBSC();
        } else {
            // From Android Q, apps can no longer switch Wi-Fi on themselves, so the connectivity
            // panel is shown and its result leads back here. Older versions enable Wi-Fi directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                wifiPanelLauncher.launch(panelIntent);
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    void connectToBSC() {
        // Adds a listener on every call. An existing connection skips initWifi and goes straight
        // to reading the version.
        WifiConnectionImpl.getInstance().addWifiConnectionListener(connectionListener());
        if (!WifiConnectionImpl.getInstance().isConnectedAlready()) {
            // Joins the controller's access point with fixed network name and passphrase; the
            // outcome arrives through the listener callbacks.
            WifiConnectionImpl.getInstance().initWifi("BSC", "12345678");
        } else {
            getBSCVersion();
        }
    }

    private WifiConnectionListener connectionListener() {
        return new WifiConnectionListener() {
            @Override
            public void onConnecting() {
                hideConnectionDialog();
            }

            @Override
            public void onConnectingEnded() {
                hideConnectionDialog();
            }

            @Override
            public void onConnected() {
                hideConnectionDialog();
                getBSCVersion();
            }

            @Override
            public void onReceive(String message) {
                parseMessage(message);
            }

            @Override
            public void onByteReceive(byte[] byteResponse, int len) {

            }

            @Override
            public Object getOwner() {
                return null;
            }

            @Override
            public void onError(String errorMessage) {
                showConnectionErrorDialog();
            }

            @Override
            public void onDisconnected() {
                showConnectionErrorDialog();
            }

            @Override
            public void onConnectionLost() {
                showConnectionErrorDialog();
            }
        };
    }

    private void getBSCVersion() {
        // Creates a new reader on each call, replacing the previous one. parseMessage always feeds
        // the current reader.
        messageHandler = new ConfigurationReader();
        messageHandler.addVersionReceivedListener(versionHandler());
        messageHandler.addCommunicationListener(allMessageReceivedHandler());
    }

    private versionReceived versionHandler() {
        // A confirmed version triggers the request for all settings; a rejected one shows the
        // blocking version error.
        return messageReceived -> {
            if (messageReceived) {
                messageHandler.sendGetterMessageToBSC();
            } else {
                showVersionError();
            }
        };
    }

    /**
     * Requires getBSCVersion to have set messageHandler first, which onConnected does. Null
     * messages are dropped, but the dialog is still hidden.
     */
    private void parseMessage(String message) {
        hideConnectionDialog();
        if (message != null) {
            messageHandler.COM_MessageParse(message);
        }
    }

    private allMessageRead allMessageReceivedHandler() {
        // Once everything is read, the main screen opens. Otherwise the read is retried: it
        // reconnects if the link is down, or starts over with a fresh reader.
        return messageReceived -> {
            if (messageReceived) {
                loadISOBUSMainActivity();
            } else {
                if (!WifiConnectionImpl.getInstance().isConnectedAlready()) {
                    WifiConnectionImpl.getInstance().initWifi("BSC", "12345678");
                } else {
                    getBSCVersion();
                }
            }
        };
    }

    private void loadISOBUSMainActivity() {
        // Waits 500 ms on the main looper, then starts MainActivity and finishes the splash so the
        // back button does not return to it.
        runOnUiThread(() -> (new Handler())
                .postDelayed(() -> {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }, 500));
    }

    private void showConnectionErrorDialog() {
        runOnUiThread(() -> {
                    alert = new AlertDialog.Builder(this)
                            .setTitle(R.string.connection_error_title)
                            .setMessage(R.string.connection_error)
                            .setNeutralButton("Close App", (dialog, id) -> System.exit(0))
                            .setCancelable(false)
                            .create();
                    if (!alert.isShowing()) {
                        alert.show();
                    }
                }
        );
    }

    private void hideConnectionDialog() {
        // Runs on every connection event and every received message, so any showing error or
        // version dialog is dismissed as soon as traffic resumes.
        if (alert != null) {
            runOnUiThread(() -> {
                if (alert.isShowing()) {
                    alert.dismiss();
                }
            });
        }
    }

    private void showVersionError() {
        // Stored in alert so that a later connection event or message can dismiss it. Otherwise
        // its only button exits the process.
        runOnUiThread(() -> {
            alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.version_error_title)
                    .setMessage(R.string.version_error)
                    .setNeutralButton("Close App", (dialog, id) -> System.exit(0))
                    .setCancelable(false)
                    .create();
            if (!alert.isShowing()) {
                alert.show();
            }
        });
    }
}
