/*
 * Extends MAP_PICK_INFO with index and subIndex, both 0 after the inherited init() runs.
 */
package com.tortafen.model;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

/**
 * NDB MAP_PICK_INFO extensions
 */
public class MapPickInfoEx2 extends MAP_PICK_INFO {

	public int index;
	public int subIndex;

	public MapPickInfoEx2() {
		init();
		index = 0;
		subIndex = 0;
	}

}
