// Stand-in for com.meituan.android.walle.WalleChannelReader (Walle is not served here): reads the
// "channel" value that a channel tool wrote into the installed package, as a JSON object
// ({"channel": "..."}) held in an entry of the APK signing block or in the ZIP comment.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class WalleChannelReader {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final int MAX_COMMENT = 0xffff;
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(Charset.forName("US-ASCII"));
    /** Entries larger than this are signatures and certificates, not channel data. */
    private static final int MAX_VALUE = 64 * 1024;

    private WalleChannelReader() {
    }

    /** The channel of the installed package, or null when it holds none. */
    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    /** The channel of the installed package, or defaultChannel when it holds none. */
    public static String getChannel(Context context, String defaultChannel) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return defaultChannel;
        }
        File apk = new File(info.sourceDir);
        if (!apk.isFile()) {
            return defaultChannel;
        }
        try {
            String channel = readChannel(apk);
            return channel != null ? channel : defaultChannel;
        } catch (IOException e) {
            return defaultChannel;
        }
    }

    private static String readChannel(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            long length = file.length();
            if (length < EOCD_SIZE) {
                return null;
            }
            // the end of central directory record sits in the last 22 + 65535 bytes
            int tailSize = (int) Math.min(length, EOCD_SIZE + MAX_COMMENT);
            byte[] tail = new byte[tailSize];
            file.seek(length - tailSize);
            file.readFully(tail);
            ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
                if (buf.getInt(i) == EOCD_SIGNATURE
                        && (buf.getShort(i + 20) & 0xffff) == tailSize - EOCD_SIZE - i) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirOffset = buf.getInt(eocd + 16) & 0xffffffffL;
            String channel = channelFromSigningBlock(file, centralDirOffset);
            if (channel != null) {
                return channel;
            }
            int commentLength = buf.getShort(eocd + 20) & 0xffff;
            byte[] comment = new byte[commentLength];
            System.arraycopy(tail, eocd + EOCD_SIZE, comment, 0, commentLength);
            return channelOf(comment);
        } finally {
            file.close();
        }
    }

    /** Looks through the ID-value entries of the signing block that ends where the central directory starts. */
    private static String channelFromSigningBlock(RandomAccessFile file, long centralDirOffset) throws IOException {
        if (centralDirOffset < 32) {
            return null;
        }
        byte[] footer = new byte[24];
        file.seek(centralDirOffset - 24);
        file.readFully(footer);
        for (int i = 0; i < SIG_BLOCK_MAGIC.length; i++) {
            if (footer[8 + i] != SIG_BLOCK_MAGIC[i]) {
                return null;
            }
        }
        long blockSize = ByteBuffer.wrap(footer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
        long entriesStart = centralDirOffset - blockSize; // after the leading size field
        long entriesEnd = centralDirOffset - 24;
        if (blockSize < 24 || entriesStart < 8 || entriesStart > entriesEnd) {
            return null;
        }
        long pos = entriesStart;
        byte[] head = new byte[12];
        while (pos + 12 <= entriesEnd) {
            file.seek(pos);
            file.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            long entryLength = h.getLong(0); // the 4-byte ID and the value
            if (entryLength < 4 || pos + 8 + entryLength > entriesEnd) {
                return null;
            }
            long valueLength = entryLength - 4;
            if (valueLength <= MAX_VALUE) {
                byte[] value = new byte[(int) valueLength];
                file.readFully(value);
                String channel = channelOf(value);
                if (channel != null) {
                    return channel;
                }
            }
            pos += 8 + entryLength;
        }
        return null;
    }

    /** The "channel" string of a JSON object in UTF-8, or null when the bytes hold none. */
    private static String channelOf(byte[] data) {
        String text = new String(data, Charset.forName("UTF-8")).trim();
        if (!text.startsWith("{")) {
            return null;
        }
        try {
            String channel = new JSONObject(text).optString("channel", "");
            return channel.isEmpty() ? null : channel;
        } catch (JSONException e) {
            return null;
        }
    }
}
