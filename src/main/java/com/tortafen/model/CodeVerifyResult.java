/*
 * Reads a four-field value "userId,password,nonce,timeStamp" from a code result and checks it. The
 * field is valid when the user id equals HashUtil.hash of the password and the timestamp. The
 * accessors split resultValue each time they are called. They depend on fieldCount having been set
 * to 4 by getFieldCount(), and isValid makes that call before it uses them.
 */
package com.tortafen.model;

import app.codec.HashUtil;

public class CodeVerifyResult extends CodeResult {
    // Format: "userId,password,nonce,timeStamp"

    public static int userIdIndex = 0;
    public static int passwordIndex = 1;
    public static int nonceIndex = 2;
    public static int timestampIndex = 3;

    public CodeVerifyResult(String value) {
        super(value);
    }

    /**
     * True only when the inherited result code is 1 and isValid passes.
     */
    public static boolean isValidResult(CodeVerifyResult codeResult) {
        return isSuccess2(codeResult) && codeResult.isValid();
    }

    // compares against the stored field count, not getFieldCount()
    @Override
    public String[] splitParts() {
        String resultString = this.getResultValue();
        String[] parts = resultString.split(",");
        // fieldCount stays 0 until getFieldCount() has run on this instance. A split always gives
        // at least one element, so calling any getter before that throws NullPointerException.
        if (parts == null || parts.length != this.fieldCount) {
            throw new NullPointerException();
        }

        return parts;
    }

    @Override
    public int getFieldCount() {
        // Calling this also sets fieldCount, which the overridden splitParts relies on.
        this.fieldCount = 4;
        return 4;
    }

    public String getUserId() {
        String[] parts = this.splitParts();

        return parts[userIdIndex];
    }

    public String getTimestamp() {
        String[] parts = this.splitParts();

        return parts[timestampIndex];
    }

    public String getPassword() {
        String[] parts = this.splitParts();

        return parts[passwordIndex];
    }

    public String getNonce() {
        String[] parts = this.splitParts();

        return parts[nonceIndex];
    }

    // checks that the user id equals the hash of password and timestamp
    public boolean isValid() {
        String resultString = this.getResultValue();
        if (resultString == null) {
            return false;
        }

        String[] parts = resultString.split(",");
        // This call sets fieldCount to 4 as a side effect, so the getters below can then split
        // without throwing.
        if (parts == null || parts.length != this.getFieldCount()) {
            return false;
        }

        for (String part : parts) {
            // An empty field rejects the value. For example, "u,,n,t" splits into four parts, but
            // the second one is empty.
            if (part == null || part.length() == 0) {
                return false;
            }
        }

        String password = this.getPassword();
        String timestamp = this.getTimestamp();
        String userId = this.getUserId();

        // The nonce field is split out but plays no part in this comparison.
        String userIdInPassword = HashUtil.hash(password, timestamp);
        return userId.equals(userIdInPassword);
    }
}
