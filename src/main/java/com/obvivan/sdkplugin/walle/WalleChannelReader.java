/*
 * Reads the installed APK file directly. It finds the end-of-central-directory record, takes the
 * central directory offset, checks the signing block footer in front of it, and walks the block's
 * id-value pairs to the channel id. The JSON value found there is parsed into a string map. Any
 * missing or malformed step gives null, and nothing is cached, so each look-up reads the file
 * again.
 */
package com.obvivan.sdkplugin.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel key-values that a packer writes as JSON into the APK signing block (under
 * the id 0x71777777). Each look-up gives null where the package has none.
 */
public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    /**
     * Returns the "channel" entry, or null when it is missing.
     */
    public static String getChannel(Context context) {
        return get(context, CHANNEL_KEY);
    }

    public static String get(Context context, String key) {
        Map<String, String> map = getChannelInfoMap(context);
        // A null map, from a missing block or any error, gives null for every key.
        return map == null ? null : map.get(key);
    }

    private static Map<String, String> getChannelInfoMap(Context context) {
        try {
            // sourceDir is the path of the installed base APK.
            String json = readChannelBlock(context.getApplicationInfo().sourceDir);
            if (json == null) {
                return null;
            }
            JSONObject channelInfo = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = channelInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString coerces non-string JSON values to text, so {"v":3} stores "3".
                map.put(key, channelInfo.getString(key));
            }
            return map;
        } catch (Exception e) {
            // I/O and JSON errors give the same null as a package with no block.
            return null;
        }
    }

    private static String readChannelBlock(String apkPath) throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long centralDirOffset = findCentralDirOffset(apk);
            // findCentralDirOffset returns -1 when it finds no record. 32 is the smallest block
            // possible: an 8-byte leading size plus the 24-byte footer.
            if (centralDirOffset < 32) {
                return null;
            }
            // The block ends with: size (8 bytes), then the 16-byte magic, right before the
            // central directory.
            ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            // The size field counts everything after the 8-byte leading size. For example, a
            // central directory at 10000 with a size of 2000 gives a block start of 8000.
            long blockStart = centralDirOffset - blockSize - 8;
            // At least 24 keeps the pair area from being negative; the Integer.MAX_VALUE bound
            // lets the length be cast to int.
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            // The id-value pairs lie between the leading size and the trailing size and magic.
            ByteBuffer pairs = read(apk, blockStart + 8, (int) (blockSize - 24));
            // Each pair needs at least an 8-byte length and a 4-byte id, so fewer than 12 bytes
            // left ends the walk.
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                // len covers the id plus the value, so it must be at least 4 and must fit in what
                // is left. A bad length ends the whole look-up with null instead of skipping that
                // pair.
                if (len < 4 || len > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    // The value is len minus the 4 id bytes.
                    byte[] value = new byte[(int) len - 4];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                // Skips the value bytes to reach the next pair's length.
                pairs.position(pairs.position() + (int) len - 4);
            }
            return null;
        }
    }

    /** The central directory's offset from the end-of-central-directory record. */
    private static long findCentralDirOffset(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        // The record is 22 bytes, followed by a comment of at most 65535 bytes, so each possible
        // comment length is tried, moving back from the end of the file. A file shorter than 22
        // bytes gives a negative bound, so the loop never runs and -1 is returned.
        int maxComment = (int) Math.min(length - 22, 0xFFFF);
        for (int comment = 0; comment <= maxComment; comment++) {
            long eocd = length - 22 - comment;
            ByteBuffer rec = read(apk, eocd, 22);
            // A match also needs the comment-length field at offset 20 to equal the bytes that
            // actually follow, so a signature that happens to appear inside a comment is not taken
            // as the record.
            if (rec.getInt(0) == 0x06054b50 && (rec.getShort(20) & 0xFFFF) == comment) {
                // Offset 16 holds the central directory offset, masked here to an unsigned 32-bit
                // value.
                return rec.getInt(16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        // ZIP and signing block fields are little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
