/*
 * Extends MAP_PICK_INFO with sourceIndex: a new item runs the inherited init() and gets 0, and a
 * copy of another pick gets -1.
 */
package com.tortafen.model;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

/**
 * NDB MAP_PICK_INFO extensions
 */
public class MapPickInfoCopy extends MAP_PICK_INFO {
	public int sourceIndex;

	public MapPickInfoCopy() {
		init();
		sourceIndex = 0;
	}

	public MapPickInfoCopy(MAP_PICK_INFO source) {
		// init() is not called on this path; source must be non-null.
		this.info_type = source.info_type;
		this.map_x = source.map_x;
		this.map_y = source.map_y;
		this.map_idx = source.map_idx;
		this.link_idx = source.link_idx;
		this.lat = source.lat;
		this.lon = source.lon;
		this.info_type = source.info_type;
		this.poi_idx = source.poi_idx;
		this.name = source.name;
		sourceIndex = -1;
	}

}
