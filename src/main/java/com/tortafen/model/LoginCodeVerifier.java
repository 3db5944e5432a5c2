/*
 * Checks a user-entered code against a three-field value "code,time,salt" taken from a code
 * result. Each accessor splits resultValue through the inherited splitParts, which checks the
 * count against getFieldCount(). verifyCode accepts the input when HashUtil.hash of the input and
 * the salt equals the stored code.
 */
package com.tortafen.model;

import app.codec.HashUtil;

public class LoginCodeVerifier extends CodeResult {

    public static int codeIndex = 0;
    public static int timeIndex = 1;
    public static int saltIndex = 2;

    public LoginCodeVerifier(String str) {
        super(str);
    }

    @Override
    public int getFieldCount() {
        this.fieldCount = 3;
        return 3;
    }

    /**
     * Throws NullPointerException if resultValue does not split into exactly three parts.
     */
    public String getCode() {
        return this.splitParts()[codeIndex];
    }

    public String getSalt() {
        return this.splitParts()[saltIndex];
    }

    public String getTime() {
        return this.splitParts()[timeIndex];
    }

    /**
     * Returns false for a null value, a field count other than three, or any empty field. For
     * "c,t,s", it returns true only when HashUtil.hash(input, "s") equals "c". The time field is
     * not part of this check.
     */
    public boolean verifyCode(String input) {
        String resultString = this.getResultValue();
        boolean valid = false;
        if (resultString == null) {
            return false;
        }
        String[] parts = resultString.split(",");
        if (parts != null && parts.length == this.getFieldCount()) {
            for (String part : parts) {
                if (part == null || part.length() == 0) {
                    return false;
                }
            }
            String code = this.getCode();
            String salt = this.getSalt();
            if (code.equals(HashUtil.hash(input, salt))) {
                return true;
            }
        }
        return valid;
    }
}
