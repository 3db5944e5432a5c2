/*
 * Parses a comma-separated record into a name, a decoded four-character code and an optional
 * index.
 */
package nav.guide;

public class SegmentKey {
    String name;
    int code;

    int index = -1;

    /**
     * With fewer than four fields the key keeps name null, code 0 and index -1; the index is read
     * from the sixth field only when there are exactly six fields.
     */
    public SegmentKey(String value) {
        String[] elements = value.split(",");
        if (elements == null || elements.length < 4)
            return;

        this.name = elements[0];
        this.code = decodeCode(elements[3], 0);

        if (elements.length == 6) {
            index = Integer.parseInt(elements[5]);
        }
    }

    // Each of the four characters adds six bits: digits, then upper case, then lower case letters.
    public static int decodeCode(String src, int start) {
        // For example "00A1" gives 10 after three characters, then 10*64+1 = 641. Characters
        // outside the three ranges still shift but add 0, and the string needs four characters
        // from start.
        int v = 0;
        for (int i = 0; i < 4; i++) {
            int b = src.charAt(i + start);
            v <<= 6;
            if (b >= 48 && b <= 57) {
                b -= 48;
                v += b;
            } else if (b >= 65 && b <= 90) {
                b -= 55;
                v += b;
            } else if (b >= 97 && b <= 122) {
                b -= 61;
                v += b;
            }
        }
        return v;
    }

    public int getIndex() {
        return index;
    }

    public int getCode() {
        return code;
    }

    public boolean hasIndex() {
        return index >= 0;
    }
}
