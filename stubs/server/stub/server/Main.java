/*
 * Starts the stand-in for the app's servers (StubServer): the app's API, the log-report server
 * of com.telrirex.arc and the speed-test line, on 127.0.0.1. Argument: the port (default 9005).
 */
package stub.server;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : StubServer.DEFAULT_PORT;
        StubServer server = new StubServer();
        server.start(port);
        System.out.println("[stub-server] listening on " + server.getBaseUrl()
                + " (run the app with -Duuspeed.server=" + server.getBaseUrl() + ")");
    }
}
