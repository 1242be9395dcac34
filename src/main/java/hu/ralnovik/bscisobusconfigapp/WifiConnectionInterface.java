/*
 * Operations a Wi-Fi link offers: join a network and connect, send text or bytes, tear down,
 * register a listener and query connected or connecting state.
 */
package hu.ralnovik.bscisobusconfigapp;

/**
 * Wifi csatlakozást megvalósító interfész definíciója
 */
public interface WifiConnectionInterface {
    public void initWifi(String ssid, String pass);
    public boolean send(String message);
    public boolean send(byte[] message);
    public void closeWifi();
    public void addWifiConnectionListener(WifiConnectionListener listener);
    public void removeWifiConnectionListener(WifiConnectionListener listener);
    public boolean isConnectedAlready();
    public boolean isConnecting();
}
