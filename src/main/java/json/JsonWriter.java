/*
 * Sink contract for writing JSON characters, strings, names and longs.
 */
package json;

public interface JsonWriter {
	void writeChar(char c);

	void writeString(String s);

	void writeName(String name);

	void writeLong(long l);
}
