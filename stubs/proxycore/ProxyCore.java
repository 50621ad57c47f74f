// Stands in for the proxy core, the native library the VPN service drives, which can't be had here.
// It checks a node's server config and reachability and keeps up a TCP keep-alive to the server,
// counting the bytes those probes move; it relays no other traffic.
package proxycore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class ProxyCore {
    private static final int TIMEOUT_MS = 3000;
    private final AtomicLong txBytes = new AtomicLong();
    private final AtomicLong rxBytes = new AtomicLong();
    private volatile boolean running;
    private String address;
    private int port;

    /** Checks the config and that the server answers a keep-alive probe. */
    public void start(String address, int port, int authType) throws IOException {
        if (address == null || address.trim().isEmpty() || port <= 0 || port > 65535 || authType < 0) {
            throw new IOException("Invalid server config " + address + ":" + port);
        }
        this.address = address;
        this.port = port;
        probe();
        running = true;
    }

    public void keepAlive() throws IOException {
        if (running) probe();
    }

    public void stop() {
        running = false;
    }

    public long getTxBytes() {
        return txBytes.get();
    }

    public long getRxBytes() {
        return rxBytes.get();
    }

    private void probe() throws IOException {
        try (Socket socket = new Socket()) {
            try {
                socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            } catch (IOException e) {
                throw new IOException("Server " + address + ":" + port + " unreachable: " + e.getMessage(), e);
            }
            // The server may answer nothing or close at once: only the connect decides reachability.
            try {
                byte[] ping = ("PING " + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(ping);
                out.flush();
                txBytes.addAndGet(ping.length);
                socket.shutdownOutput();
                socket.setSoTimeout(500);
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) rxBytes.addAndGet(n);
            } catch (IOException ignored) {
            }
        }
    }
}
