/*
 * Builds two lookup tables, indexed by character code from 0 through 92, for escaping characters
 * in JSON strings. The table of replacement strings holds an escape for each control character and
 * for the quote and backslash. The parallel byte table marks which slots need escaping. Both
 * tables are built once, at class load.
 */
package json;

public abstract class JsonEscapes {

	private static final String[] replacements;
	private static final byte[] flags;

	public static final byte[] getFlags() {
		return flags;
	}

	public static final String[] getReplacements() {
		return replacements;
	}

	/**
	 * Maps the low four bits to a lowercase hex digit, '0'–'9' or 'a'–'f'.
	 */
	private static final char toHexDigit(int value) {
		value &= 15;
		return (char) (value < 10 ? 48 + value : 87 + value);
	}


	static {
		String[] strings = new String[93];

		for (int num = 0; num < 32; ++num) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("\\u");
			strings[num] = stringBuilder
					.append(toHexDigit(num >> 12))
					.append(toHexDigit(num >> 8))
					.append(toHexDigit(num >> 4))
					.append(toHexDigit(num))
					.toString();
		}

		// These slots replace the generic escapes with the short forms.
		strings[34] = "\\\"";
		strings[92] = "\\\\";
		strings[9] = "\\t";
		strings[8] = "\\b";
		strings[10] = "\\n";
		strings[13] = "\\r";
		strings[12] = "\\f";
		replacements = strings;
		byte[] bytes = new byte[93];

		// Slots outside 0–31 and outside the explicit entries stay 0.
		for (int num = 0; num < 32; ++num) {
			bytes[num] = 1;
		}

		bytes[34] = 34;
		bytes[92] = 92;
		bytes[9] = 116;
		bytes[8] = 98;
		bytes[10] = 110;
		bytes[13] = 114;
		bytes[12] = 102;
		flags = bytes;
	}

}
