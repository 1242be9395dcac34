/*
 * Stand-in for the BSC sprayer section controller: a device that this machine lacks.
 * It plays the BSC's side of the line protocol on 127.0.0.1 and nothing more.
 *
 * java stubs/bsc/BscDevice.java <port> <version> <settings file>
 */
package bsc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BscDevice implements AutoCloseable {
    private final ServerSocket server;
    private final String version;
    // last value per code, and the two lists that DCT and DNT$ALL clear
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<String> controllers = new ArrayList<>();
    private final List<String> nozzles = new ArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

    public BscDevice(int port, String version, List<String> settingLines) throws IOException {
        this.version = version;
        settingLines.forEach(this::store);
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "bsc-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        new BscDevice(Integer.parseInt(args[0]), args[1], Files.readAllLines(Paths.get(args[2])));
        System.out.println("BSC " + args[1] + " listening on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    /** Every line received so far */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** The stored settings, as GET answers them */
    public synchronized List<String> settings() {
        List<String> lines = new ArrayList<>();
        settings.forEach((code, value) -> lines.add(code + value));
        lines.addAll(controllers);
        lines.addAll(nozzles);
        return lines;
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket client : clients)
                client.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "bsc-client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // the device is switched off
        }
    }

    private void serve(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII))) {
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty())
                    continue;
                System.out.println("BSC < " + line);
                received.add(line);
                String answer = answer(line);
                if (answer != null) {
                    out.write(answer.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            }
        } catch (IOException lost) {
            // the link is gone
        }
    }

    private String answer(String line) {
        switch (line) {
            case "VER":
                return "VER" + version + "\r\n";
            case "GET":
                List<String> lines = settings();
                if (lines.isEmpty())
                    return "ERR\r\n";
                lines.add("END");
                return String.join("\r\n", lines) + "\r\n";
            case "RES":
                return null;
            default:
                store(line);
                return null;
        }
    }

    private synchronized void store(String line) {
        if (line.length() < 3)
            return;
        String code = line.substring(0, 3);
        if (line.equals("DCT")) {
            controllers.clear();
        } else if (code.equals("ACT")) {
            controllers.add(line);
        } else if (line.equals("DNT$ALL")) {
            nozzles.clear();
        } else if (code.equals("ANT")) {
            if (!line.equals("ANT$SAVE"))
                nozzles.add(line);
        } else {
            settings.put(code, line.substring(3));
        }
    }
}
