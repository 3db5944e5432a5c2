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

    private static Process server;
    private static int port;

    private StubServer() {
    }

    /** The base URL of the running server. */
    public static synchronized String start() {
        String base = System.getProperty("naviking.server");
        if (base != null) return base;
        try {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            launch();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
            base = "http://127.0.0.1:" + port + "/";
            System.setProperty("naviking.server", base);
            return base;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the server this class started and starts it again on the same port: what it kept in memory, the
     * sign-in codes it handed out among it, is gone, as after a real server's restart.
     */
    public static synchronized void restart() {
        try {
            server.destroy();
            server.waitFor();
            launch();
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void launch() throws java.io.IOException {
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true);
        // Nothing reads the request log, which would fill the pipe and stop the server.
        builder.environment().put("STUB_SERVER_QUIET", "1");
        server = builder.start();
        // The server prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }
}
