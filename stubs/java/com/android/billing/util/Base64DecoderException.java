// Stand-in for com.android.billing.util.Base64DecoderException of Google's in-app billing sample,
// which no registry serves: the error Base64.decode throws for input that is not Base64.
package com.android.billing.util;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
