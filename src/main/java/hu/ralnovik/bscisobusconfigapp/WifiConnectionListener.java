/*
 * Callbacks a Wi-Fi link uses to report connecting, connection, received text and bytes, errors
 * and loss, plus getOwner returning an owner object.
 */
package hu.ralnovik.bscisobusconfigapp;

public interface WifiConnectionListener {
    public Object getOwner();

    public void onError(String error);

    public void onConnected();

    public void onReceive(String msg);

    public void onByteReceive(byte[] message, int length);

    public void onConnecting();

    public void onConnectingEnded();

    public void onDisconnected();

    void onConnectionLost();
}
