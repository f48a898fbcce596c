/*
 * Stand-in for the app's own servers, which can't be had here. One HTTP server on this machine
 * (127.0.0.1) serves:
 * - the app's API (com.telrirex.uuspeed.utils.ApiService, reached through RetrofitManager and the
 *   uuspeed.server setting): it decodes rsa_data (the inverse of NetUtils.authEncode), checks sign
 *   (MD5 of the query before "&sign="), keeps what the app sends in memory and computes its answers
 *   from that (AppApi). Sign-in is a plain stand-in: the SMS and check codes it would send are
 *   logged and read through smsCode/checkCode; a WeChat code stands for one account. Billing always
 *   answers unpaid; the ad endpoint serves no ad; no red packet is handed out.
 * - the log-report server of com.telrirex.arc (LogReportApi: config, result);
 * - the speed-test download and upload that the register answer hands out, at a bounded line rate
 *   (SpeedLine), with this machine as the ping host.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 9005;

    private final AppApi app = new AppApi(this);
    private final LogReportApi logReport = new LogReportApi();
    private final SpeedLine line = new SpeedLine();
    private HttpServer server;
    private ExecutorService executor;

    /** Listens on 127.0.0.1:port (0: any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ — the value for the uuspeed.server setting */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last SMS code "sent" to this mobile (user/smscaptcha), null if none is open. */
    public String smsCode(String mobile) {
        return app.smsCode(mobile);
    }

    /** The last check code handed out for this mobile (user/send_code), null if none is open. */
    public String checkCode(String mobile) {
        return app.checkCode(mobile);
    }

    /** Answers feedback fid as its reader would; false when there is no such feedback. */
    public boolean reply(int fid, String content) {
        return app.reply(fid, content);
    }

    /** What check_update answers; by default version 0, never newer than the app. */
    public void setUpdate(int version, boolean force, String downloadUrl, String message) {
        app.setUpdate(version, force, downloadUrl, message);
    }

    /** Line rates of the speed-test download and upload, bytes per second (default 4 MiB/s, 2 MiB/s). */
    public void setLineRates(long downBytesPerSecond, long upBytesPerSecond) {
        line.setRates(downBytesPerSecond, upBytesPerSecond);
    }

    /** The fields of each stored request of a kind: register, result, comment, error, feedback, event. */
    public List<Map<String, String>> records(String kind) {
        return app.records(kind);
    }

    /** The summed count of a usage event code (event_all). */
    public long eventCount(String code) {
        return app.eventCount(code);
    }

    /** The stored user with this ident (mobile or WeChat open id) as login describes it, or null. */
    public Map<String, Object> user(String ident) {
        return app.user(ident);
    }

    /** Log files uploaded to the log-report server. */
    public List<LogReportApi.LogFile> logFiles() {
        return logReport.files();
    }

    void log(String message) {
        System.out.println("[stub-server] " + message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            AppApi.Route route = app.routes.get(path);
            if (route != null) {
                Request r = new Request(exchange);
                Map<String, String> fields = r.signedFields();
                if (fields == null) {
                    log("refused " + path + ": " + (r.error.equals(Request.BAD_SIGN) ? "sign" : "rsa_data"));
                    r.json(app.refused(r));
                } else {
                    route.handle(r, fields);
                }
            } else if (path.equals("/" + SpeedLine.DOWNLOAD_PATH)) {
                line.download(exchange);
            } else if (path.equals("/" + SpeedLine.UPLOAD_PATH)) {
                line.upload(exchange);
            } else if (path.equals("/config")) {
                logReport.config(new Request(exchange));
            } else if (path.equals("/result")) {
                logReport.result(new Request(exchange));
            } else {
                byte[] avatar = path.startsWith("/avatar/") ? app.avatar(path.substring(8)) : null;
                Request r = new Request(exchange);
                if (avatar == null) {
                    r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    r.send(200, path.endsWith(".png") ? "image/png" : "image/jpeg", avatar);
                }
            }
        } catch (IOException e) {
            // a client that stops reading (a speed test ends so) closes its connection
            exchange.close();
        } catch (RuntimeException e) {
            log("failed " + exchange.getRequestURI() + ": " + e);
            exchange.close();
        }
    }
}
