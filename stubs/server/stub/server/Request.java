package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP exchange: its URL query and form fields, a multipart body split into parts, the signed
 * fields of the app's requests, and the answer.
 */
final class Request {

    /** error_code of a request whose rsa_data can't be decoded */
    static final String BAD_DATA = "1001";
    /** error_code of a request whose sign is not the MD5 of the text before it */
    static final String BAD_SIGN = "1002";

    private static final Gson GSON = new Gson();

    final HttpExchange exchange;
    final String path;
    /** URL query and urlencoded form fields, decoded */
    final Map<String, String> params = new LinkedHashMap<>();
    /** multipart/form-data parts by name */
    final Map<String, Part> parts = new LinkedHashMap<>();
    final byte[] body;
    /** BAD_DATA or BAD_SIGN once signedFields() refused the request */
    String error;

    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** http://host:port/ as the client addressed this server */
    String baseUrl() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = localIp() + ":" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    /** the address of this server that the client reached */
    String localIp() {
        return exchange.getLocalAddress().getAddress().getHostAddress();
    }

    String remoteIp() {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    /**
     * The fields of the app's signed query: rsa_data decoded when the request has it, else the plain
     * fields (whose signed text is their key-sorted join, the order the models write them in). Null,
     * with error set, when the data can't be decoded or sign is not the MD5 of the text before it.
     */
    Map<String, String> signedFields() {
        String text;
        if (params.containsKey("rsa_data")) {
            text = AuthCodec.decode(params.get("rsa_data"));
            if (text == null) {
                error = BAD_DATA;
                return null;
            }
        } else {
            StringBuilder join = new StringBuilder();
            for (Map.Entry<String, String> field : new TreeMap<>(params).entrySet()) {
                if (!field.getKey().equals("sign")) {
                    join.append(join.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
                }
            }
            text = join + "&sign=" + param("sign");
        }
        int at = text.lastIndexOf("&sign=");
        if (at < 0 || !AuthCodec.md5(text.substring(0, at)).equals(text.substring(at + 6))) {
            error = BAD_SIGN;
            return null;
        }
        // the models put the values in as they are, unescaped
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.substring(0, at).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return fields;
    }

    void json(Object answer) throws IOException {
        send(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(key, value);
            }
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = headerValue(headers, "name");
                int dataEnd = Math.max(headersEnd + 4, next - 2); // the CRLF before the delimiter
                byte[] data = new byte[dataEnd - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                if (name != null) {
                    parts.put(name, new Part(headerValue(headers, "filename"), data));
                }
            }
            at = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
