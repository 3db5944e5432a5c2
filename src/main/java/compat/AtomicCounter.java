/*
 * An AtomicInteger that adds addAndGetValue and a set of as* conversion methods. Each final Number
 * override, such as intValue or byteValue, delegates to its matching as* method. asInt, asLong,
 * asFloat and asDouble return the superclass conversions. asByte and asShort narrow the current
 * int by a cast, so a value of 300 yields the byte 44.
 */
package compat;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicCounter extends AtomicInteger {
	
	public final int addAndGetValue(int value) {
		return addAndGet(value);
	}

	public AtomicCounter(int initialValue) {
		super(initialValue);
	}

	public byte asByte() {
		return (byte) intValue();
	}

	public final byte byteValue() {
		return asByte();
	}

	public double asDouble() {
		return super.doubleValue();
	}

	public float asFloat() {
		return super.floatValue();
	}

	public final double doubleValue() {
		return asDouble();
	}

	public int asInt() {
		return super.intValue();
	}

	public long asLong() {
		return super.longValue();
	}

	public final float floatValue() {
		return asFloat();
	}

	public short asShort() {
		return (short) intValue();
	}

	public final int intValue() {
		return asInt();
	}

	public final long longValue() {
		return asLong();
	}

	public final short shortValue() {
		return asShort();
	}
}
