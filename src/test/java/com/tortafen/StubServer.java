package com.tortafen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * The backend replacement (stubs/server/server.py) for tests that run the app against it: started once per test JVM on
 * a free port of this machine, which the setting naviking.server then names (ServerApi reads it once). Where the
 * setting is already given, that server is used.
 */
public final class StubServer {

    private StubServer() {
    }

    /** The base URL of the running server. */
    public static synchronized String start() {
        String base = System.getProperty("naviking.server");
        if (base != null) return base;
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                    .redirectErrorStream(true).start();
            // The server prints one line once it listens.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            base = "http://127.0.0.1:" + port + "/";
            System.setProperty("naviking.server", base);
            return base;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
