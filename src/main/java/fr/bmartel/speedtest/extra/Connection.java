/*
 * Speaks HTTP/1.1 by hand over one TCP or TLS socket, which the constructor opens. Each request is
 * a call to GET or POST that writes only the head; the caller writes any POST body to
 * getOutputStream and then calls readResponse. readResponse consumes the status line, the headers
 * and the whole body, so the stream is left at the start of the next response. That is why each
 * request must be followed by its readResponse before the next one. The reusable flag is set from
 * each request's keepAlive and cleared by a "Connection: close" header or by a body read to end of
 * stream.
 */
package fr.bmartel.speedtest.extra;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP/1.1 connection over a socket to a server given as "http[s]://host[:port]": it sends
 * GET or POST request heads, gives the stream for a request body, and reads whole responses,
 * staying open between requests while the server keeps it alive.
 */
public class Connection {

    private final String hostHeader;
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private boolean reusable = true;

    /**
     * Connects at once. Timeouts are in milliseconds (0 or less: none), buffer sizes in bytes
     * (0 or less: the system's).
     */
    public Connection(String server, int connectTimeout, int soTimeout, int recvBuffer, int sendBuffer) throws IOException {
        URL url = new URL(server);
        boolean https = "https".equalsIgnoreCase(url.getProtocol());
        String host = url.getHost();
        // With no port in the URL, https uses 443 and anything else uses 80.
        int port = url.getPort() != -1 ? url.getPort() : (https ? 443 : 80);
        hostHeader = url.getPort() != -1 ? host + ":" + port : host;

        // Buffer sizes and the read timeout are set on the plain socket before it connects, and
        // the TLS socket created later runs over that same connection.
        Socket plain = new Socket();
        if (recvBuffer > 0) {
            plain.setReceiveBufferSize(recvBuffer);
        }
        if (sendBuffer > 0) {
            plain.setSendBufferSize(sendBuffer);
        }
        if (soTimeout > 0) {
            plain.setSoTimeout(soTimeout);
        }
        plain.setTcpNoDelay(true);
        try {
            // Socket.connect rejects a negative timeout, so negative values become 0, which means
            // no limit.
            plain.connect(new InetSocketAddress(host, port), Math.max(0, connectTimeout));
            if (https) {
                // Passing true for autoClose makes closing the TLS socket close the plain socket
                // too.
                SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, true);
                // The host name check is set on the socket from API 24, and made after the
                // handshake before that.
                if (Build.VERSION.SDK_INT >= 24) {
                    SSLParameters params = ssl.getSSLParameters();
                    // With this set, the handshake also checks that the certificate names the
                    // host.
                    params.setEndpointIdentificationAlgorithm("HTTPS");
                    ssl.setSSLParameters(params);
                } else {
                    ssl.startHandshake();
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
                        throw new SSLPeerUnverifiedException("certificate not for " + host);
                    }
                }
                socket = ssl;
            } else {
                socket = plain;
            }
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        } catch (IOException e) {
            // The plain socket is closed on any IOException, including a failed TLS handshake or
            // host check.
            plain.close();
            throw e;
        }
    }

    public void GET(String path, boolean keepAlive) throws IOException {
        writeHead("GET", path, keepAlive, "Cache-Control: no-cache\r\n");
    }

    /** Sends the head of a POST whose body of contentLength bytes follows on getOutputStream. */
    public void POST(String path, boolean keepAlive, long contentLength) throws IOException {
        writeHead("POST", path, keepAlive, "Content-Type: application/octet-stream\r\nContent-Length: " + contentLength + "\r\n");
    }

    public OutputStream getOutputStream() {
        return out;
    }

    private void writeHead(String method, String path, boolean keepAlive, String headers) throws IOException {
        // A null or empty path becomes "/".
        String head = method + " " + (path == null || path.isEmpty() ? "/" : path) + " HTTP/1.1\r\n"
                + "Host: " + hostHeader + "\r\n"
                + headers
                + "Connection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
        // Each request resets the flag, so a connection marked closed by an earlier response can
        // be marked reusable again.
        reusable = keepAlive;
        // ISO-8859-1 writes exactly one byte for each char of the head.
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * Reads a whole response (status line, headers and body, which is dropped) and returns its
     * status code.
     */
    public int readResponse() throws IOException {
        // For "HTTP/1.1 200 OK", parts[1] is "200". A code that is not a number throws
        // NumberFormatException, not IOException.
        String status = readLine();
        String[] parts = status.split(" ");
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            throw new IOException("bad status line: " + status);
        }
        int code = Integer.parseInt(parts[1]);
        long length = -1;
        boolean chunked = false;
        // Headers run until the first empty line. Lines with no colon are skipped.
        for (String line = readLine(); !line.isEmpty(); line = readLine()) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-length")) {
                length = Long.parseLong(value);
            } else if (name.equals("transfer-encoding") && value.toLowerCase(Locale.ROOT).contains("chunked")) {
                chunked = true;
            } else if (name.equals("connection") && value.equalsIgnoreCase("close")) {
                reusable = false;
            }
        }
        if (chunked) {
            // A chunk size is hex, read up to any ";" extension: "1a;x=y" gives 26. The readLine
            // after skip consumes the CRLF that ends each chunk, and a size of 0 ends the loop.
            for (long size = Long.parseLong(readLine().split(";")[0].trim(), 16); size > 0;
                 size = Long.parseLong(readLine().split(";")[0].trim(), 16)) {
                skip(size);
                readLine();
            }
            while (!readLine().isEmpty()) {
                // trailer headers
            }
        } else if (length >= 0) {
            // Exactly length bytes are dropped, leaving the stream at the next response.
            skip(length);
        } else if (code >= 200 && code != 204 && code != 304) {
            // No length: the body runs to the end of the connection.
            while (in.read() != -1) {
                // drop
            }
            // A body that ends only with the stream leaves nothing to reuse. Responses with codes
            // below 200, 204 and 304 carry no body, so they skip this.
            reusable = false;
        }
        return code;
    }

    /** Whether the connection can carry another request. */
    public boolean isReusable() {
        return reusable;
    }

    private void skip(long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            // Reads at most the bytes still owed, so nothing of the next response is consumed. An
            // end of stream first throws.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (read == -1) {
                throw new IOException("connection closed in the body");
            }
            count -= read;
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads up to LF and drops every CR, wherever it appears. An end of stream before the LF
        // throws instead of returning a partial line.
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public void close() {
        try {
            // An IOException from close is ignored, so close can be called more than once.
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
