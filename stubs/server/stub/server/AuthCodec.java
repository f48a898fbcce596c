package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The server side of the app's request encoding (NetUtils.authEncode) and signature rule
 * (Tools.getSignatureString = lowercase hex MD5 of the UTF-8 bytes). authEncode writes
 * head(4) "+" rev(key_a + first half of Base64) rev(key_b + second half) tail(4) "=", where the keys
 * come from the MD5 of "telrirex" and the Base64 length; decode undoes it and checks the frame.
 */
final class AuthCodec {

    private AuthCodec() {
    }

    static String md5(String s) {
        return md5Of(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Of(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query text that authEncode was given, or null when the data is not in its frame. */
    static String decode(String data) {
        // a form or query value whose "+" was not escaped arrives with spaces
        String s = data.replace(' ', '+');
        if (s.length() < 42 || s.charAt(4) != '+' || !s.endsWith("=")) {
            return null;
        }
        String head = s.substring(0, 4);
        String middle = s.substring(5, s.length() - 5);
        String tail = s.substring(s.length() - 5, s.length() - 1);
        int len = middle.length() - 32;
        String key = md5("telrirex" + len);
        if (!head.equals(key.substring(0, 4)) || !tail.equals(md5(head).substring(0, 4))) {
            return null;
        }
        String a = unrev(middle.substring(0, 16 + len / 2));
        String b = unrev(middle.substring(16 + len / 2));
        if (!a.startsWith(key.substring(0, 16)) || !b.startsWith(key.substring(16))) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(a.substring(16) + b.substring(16)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // authEncode keeps the first 4 characters and reverses the rest, which undoes itself
    private static String unrev(String s) {
        return s.substring(0, 4) + new StringBuilder(s.substring(4)).reverse();
    }
}
