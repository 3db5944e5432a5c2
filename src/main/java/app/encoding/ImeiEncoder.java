package app.encoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns the device id (IMEI, or the stored UUID) into the one-way SHA-256 hex string the
 * network-info records carry, so the id itself is never stored or sent.
 */
public abstract class ImeiEncoder {

    public static String encode(String imei) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(imei.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
