// Stand-in for com.android.billing.util.Base64, the Base64 helper of Google's in-app billing
// sample, which no registry serves. The standard Base64 alphabet is handed on to java.util.Base64.
package com.android.billing.util;

import java.nio.charset.StandardCharsets;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(new String(source, StandardCharsets.US_ASCII).trim());
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
