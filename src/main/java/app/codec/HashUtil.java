package app.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text encoding for the registration values kept in the preferences and sent by the server, and
 * the digest that ties a server answer to its salt.
 */
public abstract class HashUtil {

    /**
     * Base64 of the UTF-8 bytes, on one line.
     */
    public static String encode(String value) {
        if (value == null) return "";
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The reverse of encode. Null, or a value that is not Base64, gives null.
     */
    public static String decode(String value) {
        if (value == null) return null;
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Lower-case hex SHA-256 of the input followed by the salt.
     */
    public static String hash(String input, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((input + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
