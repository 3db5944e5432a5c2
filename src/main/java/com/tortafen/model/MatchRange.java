package com.tortafen.model;

/**
 * Simple matching range, by simple [start:end) index range
 */
public class MatchRange {
	public int start;
	public int end;

	// EMPTY
	public MatchRange() {
		start = 0;
		end = 0;
	}

	// default MATCH: range = whole string
	public MatchRange(final String src) {
		// A null src leaves the range 0,0, which reads as empty.
		if (src == null) { return; }
		start = 0;
		end = src.length();
	}

	// simple CTOR
	public MatchRange(final String src, final String keyword) {
		if (keyword == null) { return; }
		try {
			// A null src throws and is caught, leaving 0,0. A keyword that is not found gives
			// start -1: for "ab" that is [-1,1), which hasRange() treats as a range.
			start = src.indexOf(keyword);
			end = start + keyword.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isEmpty() {
		// A zero-length match at index 0 also reads as empty.
		return (start == 0 && end == 0) ? true : false;
	}

	public boolean hasRange() {
		return (start == 0 && end == 0) ? false : true;
	}
}
