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

    /** The running server's process id: one for the JVM, whichever test sandbox started it. */
    private static final String PROCESS = "naviking.server.process";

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
            launch(port);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server().ifPresent(ProcessHandle::destroy)));
            base = "http://127.0.0.1:" + port + "/";
            System.setProperty("naviking.server", base);
            return base;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the server this class started and starts it again on the same port: what it kept in memory, the
     * sign-in codes it handed out among it, is gone, as after a real server's restart. Arguments are the server's
     * settings (e.g. --map-version).
     */
    public static synchronized void restart(String... settings) {
        try {
            int port = java.net.URI.create(start()).getPort();
            ProcessHandle server = server().orElseThrow();
            server.destroy();
            server.onExit().get();
            launch(port, settings);
        } catch (java.io.IOException | InterruptedException | java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void launch(int port, String... settings) throws java.io.IOException {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("python3", "stubs/server/server.py",
                "--port", String.valueOf(port)));
        command.addAll(java.util.List.of(settings));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Nothing reads the request log, which would fill the pipe and stop the server.
        builder.environment().put("STUB_SERVER_QUIET", "1");
        Process server = builder.start();
        // The server prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty(PROCESS, String.valueOf(server.pid()));
    }

    private static java.util.Optional<ProcessHandle> server() {
        return ProcessHandle.of(Long.parseLong(System.getProperty(PROCESS)));
    }
}
