/*
 * Connects the phone to a device's Wi-Fi access point, then keeps one TCP socket to it for
 * line-based text and raw byte traffic. initWifi runs on an AsyncTask in three steps:
 * turnWifiModuleOn, then connectToSprayerNetwork, then communicateWithESP. connectToSprayerNetwork
 * joins the network (a WifiConfiguration before Android Q, a NetworkRequest from Q on) and blocks
 * on waitObject until WifiReceiver or a callback wakes it. communicateWithESP opens the socket on
 * networkExecutor and starts receive_thread, and the send methods queue their writes on that same
 * single executor using the out stream that receive_thread sets. Results reach the one registered
 * WifiConnectionListener, and closeWifi tears everything down.
 */
package hu.ralnovik.bscisobusconfigapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton. All state below is shared across the AsyncTask thread, the network
 * executor, receive_thread and main-thread callbacks.
 */
public class WifiConnectionImpl implements WifiConnectionInterface {


    /**
     * Longest time, 30 000 ms, that connectToSprayerNetwork waits on waitObject for the network to
     * come up.
     */
    private static final long WAIT_TIME = 30 * 1000;
    /**
     * TCP connect timeout in milliseconds, used by communicateWithESP.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    /**
     * Read timeout set only on sockets that receive_thread reopens after a timeout. The first
     * socket has none, so its reads block until data arrives or the socket closes.
     */
    private static final int RECEIVE_TIMEOUT = 1000;
    private static final String TAG = "WifiConnectionImpl";
    /**
     * Kept so closeWifi can unregister the Q+ network request.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    private InputStream in;
    /**
     * Assigned by receive_thread from the current socket and read by both send methods. It is null
     * until that thread starts, so writes queued before then are dropped by their null check.
     */
    private OutputStream out;
    private WifiConnectionListener listener;
    private Socket socket;
    /**
     * True once the TCP socket is open. It is cleared by closeSocket and by failed writes;
     * isConnectedAlready and both send methods test it.
     */
    private boolean wifiConnected = false;


    /**
     * Created on the first getInstance call, so every caller shares it and its connection state.
     */
    private static WifiConnectionImpl instance = null;
    /**
     * Target network name. connectToSprayerNetwork replaces it with the full scanned name when a
     * scan result starts with it.
     */
    private String SSID;
    private String pass;
    private int netId;
    /**
     * Set by WifiReceiver when the target network is up, and read after the wait in
     * connectToSprayerNetwork.
     */
    private boolean networkConnected = false;
    /**
     * Monitor that connectToSprayerNetwork waits on and that WifiReceiver or the Q+ onUnavailable
     * callback notifies.
     */
    private final Object waitObject = new Object();
    private boolean wifiConnecting = false;
    private Context context;
    private String connectingToSSID = "";
    /**
     * Allows one retry without the BSSID pin in onUnavailable. It is set false and never set back
     * in the shown code, so the singleton retries only once.
     */
    boolean connectionRetry = true;
    /**
     * Holds received text across reads until it ends in CRLF.
     */
    String bufferMessage = "";

    private WifiConnectionImpl() {
        context = BaseApplication.getAppContext();
    }

    public static WifiConnectionImpl getInstance() {
        if (instance == null) {
            instance = new WifiConnectionImpl();
        }
        return instance;
    }
    /**
     * Uses a single thread, so the socket connect and every queued write run one at a time in
     * submission order.
     */
    private Executor networkExecutor = Executors.newFixedThreadPool(1);

    private WifiReceiver wifiReceiver;

    /**
     * The device address and port come from system properties with defaults. The three-argument
     * initWifi overwrites them, and because they are static they stay changed for later
     * connections.
     */
    private static String ESP_IP = System.getProperty("bsc.ip", "192.168.4.1");
    private static int ESP_PORT = Integer.getInteger("bsc.port", 333);



    /**
     * Enables Wi-Fi if needed and polls until it is on. timeOutSec counts sleeps, not seconds:
     * with (20, 300) it gives up after 20 sleeps of 300 ms, about 6 s, then reports
     * onConnectingEnded and returns false. An interrupted sleep does not count toward the limit.
     */
    private boolean turnWifiModuleOn(int timeOutSec, int timeOutPerOneAttempt) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        int fullTimeOut = 0;
        while (!wifiManager.isWifiEnabled()) {
            if (fullTimeOut < timeOutSec) {
                try {
                    Thread.sleep(timeOutPerOneAttempt);
                    ++fullTimeOut;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (listener != null)
                    listener.onConnectingEnded();

                return false;
            }
        }
        return true;
    }

    /**
     * Builds a request for a Wi-Fi network with the current SSID and a WPA2 passphrase, without
     * requiring internet. The stored BSSID pins the request to one access point only when asked
     * for and non-empty; onUnavailable retries with false to drop that pin.
     */
    private NetworkRequest buildNetworkRequest(boolean bssidSpecifierVisible) {
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
        builder.setSsid(SSID);
        if (bssidSpecifierVisible && ConfigurationSingleton.getInstance().getBSSID() != null && !ConfigurationSingleton.getInstance().getBSSID().isEmpty()) {
            builder.setBssid(MacAddress.fromString(ConfigurationSingleton.getInstance().getBSSID()));
        }
        builder.setWpa2Passphrase("12345678");
        WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();

        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
// Specify that we want a WIFI transport
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
// The network does not need to provide internet access
        requestBuilder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

// Define the network specifier
        requestBuilder.setNetworkSpecifier(wifiNetworkSpecifier);
// Build the network request
        return requestBuilder.build();
    }

    /**
     * Joins the named network and reports whether it came up within WAIT_TIME. It returns true at
     * once when the phone is already on that SSID, comparing with quotes stripped and case
     * ignored. Otherwise it registers a fresh WifiReceiver, starts the join by the method for the
     * API level, and blocks the calling background thread on waitObject until notified or 30 s
     * pass. The result is the networkConnected flag; on failure the listener gets
     * onConnectingEnded and onError.
     */
    private boolean connectToSprayerNetwork(String SSIDName, String pass) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();

        // The first scan result whose SSID begins with the given name wins. A name "AB" matches a
        // scanned "AB-12", which then becomes both SSIDName and the SSID field; with no match the
        // name is used as given.
        for (ScanResult res :scanResults
        ) {
            if(res.SSID.startsWith(SSIDName)){
                SSIDName = res.SSID;
                this.SSID = res.SSID;
                break;
            }
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String currentSSID = wifiInfo.getSSID();

        if (currentSSID.replace("\"", "").equalsIgnoreCase(SSIDName)) {
            wifiConnected = true;
            return true;
        } else {
            wifiConnected = false;
            // Drops any receiver left from an earlier attempt so only one watches for the new
            // SSID.
            if (wifiReceiver != null) {
                context.unregisterReceiver(wifiReceiver);
                wifiReceiver = null;
            }

            // Registered before the join starts so a state change it causes is not missed; both
            // API paths use it.
            wifiReceiver = new WifiReceiver(SSIDName);
            IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiReceiver, intentFilter);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                WifiConfiguration conf = new WifiConfiguration();
                // WifiConfiguration expects the SSID and key wrapped in double quotes.
                conf.SSID = String.format("\"%s\"", SSIDName);
                if (pass != null)
                    conf.preSharedKey = String.format("\"%s\"", pass);
                else //ESP32
                {
                    // A null password configures an open network with no key management.
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }

                // Without fine location permission the method returns false after a toast only,
                // with no listener callbacks.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.context, "ACCESS_FINE_LOCATION is not granted", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Removes every saved entry for this SSID so the configuration added next is the
                // one enabled.
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration i : list) {
                    if (i.SSID.equals("\"" + SSIDName + "\"")) {
                        Log.d(TAG, "remove network id:  " + i.networkId);
                        wifiManager.removeNetwork(i.networkId);
                    }
                }
                // addNetwork returns the new entry's id, which connectWifi then enables.
                netId = wifiManager.addNetwork(conf);
                connectWifi(wifiManager, netId);
                connectingToSSID = SSIDName;

                // Binds the process to Wi-Fi once a network is available, so the later TCP socket
                // uses that network.
                bindToNetwork();
            } else {
                // From Q on, the join goes through a NetworkRequest that is first pinned to the
                // stored BSSID.
                NetworkRequest networkRequest = buildNetworkRequest(true);
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        // This only binds the process; the success flag and the wake-up still come
                        // from WifiReceiver.
                        bindToNetwork();
                        super.onAvailable(network);
                    }

                    @Override
                    public void onUnavailable() {

                        // On the first failure it re-requests without the BSSID pin, reusing this
                        // callback. On the second failure it wakes the waiting thread early, so
                        // the method fails without waiting the full 30 s.
                        if (connectionRetry) {
                            NetworkRequest request = buildNetworkRequest(false);
                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            connectivityManager.requestNetwork(request, this);
                            connectionRetry = false;
                        } else {
                            synchronized (waitObject) {
                                waitObject.notify();
                            }
                        }
                        super.onUnavailable();
                    }
                };
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.requestNetwork(networkRequest, networkCallback);

            }
            // Waits at most WAIT_TIME; a notify from WifiReceiver or onUnavailable ends the wait
            // sooner.
            synchronized (waitObject) {
                try {
                    waitObject.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    networkConnected = false;
                    e.printStackTrace();
                }
            }

            // The receiver is needed only during the wait.
            if (wifiReceiver != null) {
                context.unregisterReceiver(wifiReceiver);
                wifiReceiver = null;
                Log.d(TAG, "unregister wifiReceiver");
            }
            if (networkConnected) {
                Log.d(TAG, "SUCCESS");
                return true;
            } else {
                Log.d(TAG, "UNSUCCESS");
                if (listener != null) {
                    listener.onConnectingEnded();
                    listener.onError("UNSUCCESS");
                }
                return false;
            }
        }
    }

    /**
     * Opens the TCP connection on networkExecutor, so it runs in order with queued writes.
     * wifiConnecting stays true for the attempt. After a 1 s pause it connects with
     * CONNECT_TIMEOUT, publishes the socket, pauses 0.5 s and starts receive_thread.
     * onConnectingEnded follows in every case, after either onConnected or onError.
     */
    private void communicateWithESP() {
        Log.d(TAG, "communicateWithESP");
            networkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Socket newSocket = new Socket();
                    wifiConnecting = true;
                    try {
                        wifiConnected = false;
                        Thread.sleep(1000);
                        newSocket.connect(new InetSocketAddress(ESP_IP, ESP_PORT), CONNECT_TIMEOUT);
                        // Assigned before receive_thread starts, because that thread reads this
                        // field to get its streams.
                        socket = newSocket;
                        Thread.sleep(500);
                        new receive_thread().start();
                        wifiConnected = true;
                        wifiConnecting = false;
                        if (listener != null)
                            listener.onConnected();

                    } catch (Exception e) {
                        wifiConnected = false;
                        wifiConnecting = false;
                        Log.e(TAG, "ERROR: " + e.getMessage());
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError("UNSUCCESFULL CONNECT");
                            Log.d(TAG, "UNSUCCESFULL CONNECT");
                        }
                    } finally {
                        wifiConnecting = false;
                        if (listener != null)
                            listener.onConnectingEnded();

                        Log.d(TAG, "CONNECTION SUCCESSFULLY");
                    }

                }
            });

    }

    @Override
    public void initWifi(String ssid, String pass) {
        if (pass == null) {
            initWifi(ssid, "1.2.3.4", 88);
            return;
        }
        Log.d(TAG, "initWifi");
        SSID = ssid;
        this.pass = pass;

        AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onConnecting();

                        Log.d(TAG, "CONNECTING");
                    }
                });
                wifiConnected = false;
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                        if (turnWifiModuleOn(20, 300)) {
                            if (connectToSprayerNetwork(SSID, WifiConnectionImpl.this.pass)) {

                                communicateWithESP();
                            }
                        }
                return null;
            }
        };
        // execute runs tasks one after another on AsyncTask's serial executor, so repeated calls
        // queue rather than overlap.
        asyncTask.execute();
    }

    /**
     * Works like the two-argument form but for an open network and a caller-chosen endpoint. The
     * address is taken only when the join succeeds, while the port is always set and
     * communicateWithESP always runs. So after a failed join the socket is tried with the previous
     * address and the new port.
     */
    public void initWifi(String ssid, String ip, int port) {
        Log.d(TAG, "initWifi");
        SSID = ssid;

        AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    if (listener != null)
                        listener.onConnecting();

                    Log.d(TAG, "CONNECTING");
                });

            }

            @Override
            protected Object doInBackground(Object[] objects) {
                if (turnWifiModuleOn(20, 300)) {
                    if (connectToSprayerNetwork(SSID, null)) {
                        ESP_IP = ip;
                    }
                }
                ESP_PORT = port;

                communicateWithESP();
                return null;
            }
        };

        asyncTask.execute();
    }

    /**
     * Marks the link down, closes the socket, flushes and closes out, and clears both stream
     * fields. It runs from closeWifi and from receive_thread's exit, so it may run twice; the null
     * checks make the second call do nothing but reset the flag.
     */
    private void closeSocket() {
        Log.d(TAG, "closeSocket");
        wifiConnected = false;
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            out = null;
            in = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 3 s on the main looper through a CountDownTimer, then calls initWifi with the current
     * SSID and a null password, which is the open-network path through the three-argument
     * overload.
     */
    public void reconnect() {
        Log.d(TAG, "reconnect");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        initWifi(SSID, null);
                    }
                };

                countDownTimer.start();
            }
        });
    }

    /**
     * Returns the SSID of the network the phone is on, without the quotes Android adds, or an
     * empty string when no connection info is returned.
     */
    public String getSSID() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            return info.getSSID().replace("\"", "");
        }

        return "";
    }


    @Override
    public boolean send(final String transmitMsg) {

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (wifiConnected) {
            Log.d(TAG, "wifi transmit: " + transmitMsg);

            if (transmitMsg == null) {
                return false;
            }
            networkExecutor.execute(() -> {
                String tr = transmitMsg + "\r\n";

                try {
                    if (out == null)
                        return;

                    out.write(tr.getBytes());
                    out.flush();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError("Not Connected");
                        listener.onDisconnected();
                    }
                    Log.d(TAG, "NOT CONNECTED");
                    wifiConnected = false;
                    return;
                }

                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            });
        }
        return false;
    }

    @Override
    public boolean send(byte[] transmitMessage) {
        if (wifiConnected) {
            Log.d(TAG, "wifi transmit: " + Arrays.toString(transmitMessage));

            if (transmitMessage == null) {
                return false;
            }

            networkExecutor.execute(()->{
            try {
                if (out == null) {
                    return ;
                }
                out.flush();


                out.write(transmitMessage);
                out.flush();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError("Not Connected");
                    listener.onDisconnected();
                }
                Log.d(TAG, "NOT CONNECTED");
                wifiConnected = false;
                return ;
            }

            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        });
        }
        return  false;
    }

    @Override
    public void closeWifi() {
        Log.i(TAG, "closeWifi");
        listener = null;
        if (wifiReceiver != null) {
            try {
                context.unregisterReceiver(wifiReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            wifiReceiver = null;
        }

        if (networkCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = null;
        }

        closeSocket();
    }

    @Override
    public void addWifiConnectionListener(WifiConnectionListener listener) {
        this.listener = listener;
        Log.d(TAG, "addWifiConnectionListener");
    }

    @Override
    public void removeWifiConnectionListener(WifiConnectionListener listener) {
        Log.d(TAG, "removeWifiConnectionListener");
    }

    @Override
    public boolean isConnectedAlready() {
        return wifiConnected;
    }

    @Override
    public boolean isConnecting() {
        return wifiConnecting;
    }

    /**
     * Wifi csatlakozási próba
     *
     * @param wifiManager "Wifi Management objektum"
     * @param networkId   "Wifi hozzzáférési pont azonosítója"
     */
    private void connectWifi(WifiManager wifiManager, int networkId) {
        // Disconnects the current network first; then enableNetwork with true tries to connect to
        // the given id right away.
        Log.i(TAG, "connectWifi");
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);

    }

    /**
     * Requests any Wi-Fi network and, when one becomes available, unbinds and then rebinds the
     * whole process to it. Sockets opened afterwards, including the device socket, then route over
     * Wi-Fi instead of the default network. Each call registers a new request, and its callback is
     * not kept.
     */
    private void bindToNetwork() {

        Log.i(TAG, "bindToNetwork");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
// Specify that we want a WIFI transport
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest request = requestBuilder.build();

        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                connectivityManager.bindProcessToNetwork(null);
                connectivityManager.bindProcessToNetwork(network);
            }
        };

        connectivityManager.requestNetwork(request, callback);
    }

    ///// --------------------------------- PRIVATE CLASS -------------

    /**
     * WiFi változásokat vizsgáló osztály
     */
    private class WifiReceiver extends BroadcastReceiver {


        /**
         * Name to match, compared in its quoted form against the connection info.
         */
        private final String SSID;

        WifiReceiver(String SSID) {

            this.SSID = SSID;
        }

        /**
         * Wakes connectToSprayerNetwork when the phone is connected to the target SSID with an IP
         * address assigned.
         */
        public void onReceive(Context ctx, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null)
                return;

            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            info.getSupplicantState();

            // The SSID match is exact and case-sensitive, unlike the case-insensitive check before
            // joining. A zero IP means no address has been assigned yet.
            if (networkInfo.isConnected() && info.getIpAddress() != 0 && info.getSSID().equals("\"" + this.SSID + "\"")) {
                // Saves the access point's BSSID so later Q+ requests can pin to it.
                ConfigurationSingleton.getInstance().setBSSID(info.getBSSID());
                networkConnected = true;

                synchronized (waitObject) {
                    waitObject.notify();
                }
            }
        }
    }

    /**
     * Fogadó szál
     */
    private class receive_thread extends Thread {

        /**
         * Read buffer, so one read returns at most 4096 bytes.
         */
        private byte[] byte_data = new byte[4096];
        private int size = 0;

        private boolean isClosed = false;
        /**
         * Counts consecutive read timeouts and resets whenever data arrives.
         */
        private int count = 0;

        receive_thread() {
        }

        /**
         * Reads from the socket until end of stream or an error, passing each chunk to the
         * listener as bytes and assembling CRLF-terminated text. On exit it always reports
         * onDisconnected and onConnectionLost and closes the socket.
         */
        public void run() {

            try {
                isClosed = false;
                // Publishes the output stream that both send methods use.
                out = socket.getOutputStream();
                while (!isClosed) {
                    try {

                        // A positive count is data; -1 means end of stream and ends the loop.
                        if ((size = socket.getInputStream().read(byte_data)) > 0) {
                            count = 0;
                            if (listener != null) {
                                listener.onByteReceive(byte_data, size);

                                // Text accumulates only while a listener is set, decoded as EUC-KR
                                // per chunk. Because the check looks at the end of the buffer,
                                // lines that arrive together come out in one onReceive call:
                                // "A\r\nB" then "C\r\n" gives "A\r\nBC\r\n".
                                bufferMessage = bufferMessage + new String(byte_data, 0, size, "EUC-KR");
                                if (bufferMessage.endsWith("\r\n")) {
                                    Log.d(TAG, "wifi receive command: " + bufferMessage);
                                    listener.onReceive(bufferMessage);
                                    bufferMessage = "";
                                }
                            }
                        } else if (size < 0) {
                            isClosed = true;
                        }
                    } catch (SocketTimeoutException e) {
                        // Reached only on a socket with a read timeout, which here means one
                        // reopened below. It closes the old stream and socket, then opens a new
                        // one to the same endpoint with RECEIVE_TIMEOUT. On the eleventh timeout
                        // in a row it rethrows to end the thread.
                        ++count;
                        if (out != null) {
                            out.flush();
                            out.close();
                            out = null;
                        }

                        if (!socket.isClosed()) {
                            socket.close();

                        }
                        // getInetAddress and getPort still return the remote endpoint after close,
                        // so the closed socket supplies the target.
                        socket = new Socket(socket.getInetAddress(), socket.getPort());
                        socket.setSoTimeout(RECEIVE_TIMEOUT);
                        out = socket.getOutputStream();

                        Log.d(TAG, "ReadTimed out: " + count);
                        if (count > 10)
                            throw e;
                    }
                }
            } catch (Exception e) {
                // Any other failure, or too many timeouts, reports SOCKET ERROR before the exit
                // callbacks.
                e.printStackTrace();
                if (listener != null) {
                    listener.onError("SOCKET ERROR");
                }
                Log.d(TAG, "SOCKET ERROR");
            } finally {
                if (listener != null) {
                    listener.onDisconnected();
                    listener.onConnectionLost();
                }
                Log.d(TAG, "CLOSEING RECEIVETHREAD");
                closeSocket();
            }

        }
    }

}
