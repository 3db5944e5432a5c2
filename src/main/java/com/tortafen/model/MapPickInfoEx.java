/*
 * Extends the engine's map pick record with an extra integer index, built either fresh or by
 * copying an existing base record.
 */
package com.tortafen.model;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

public class MapPickInfoEx extends MAP_PICK_INFO {

    public int extraIdx;
    
    /**
     * Runs the base init() and starts extraIdx at 0, whereas the copy constructor sets it to -1.
     */
    public MapPickInfoEx() {
        
        super.init();
        this.extraIdx = 0;
    }
    
    /**
     * Copies only the fields assigned below; any other base fields keep whatever the implicit
     * super() call leaves in them.
     */
    public MapPickInfoEx(MAP_PICK_INFO other) {
        
        this.info_type  = other.info_type;
        this.map_x      = other.map_x;
        this.map_y      = other.map_y;
        this.map_idx    = other.map_idx;
        this.link_idx   = other.link_idx;
        this.lat        = other.lat;
        this.lon        = other.lon;
        
        this.info_type  = other.info_type;
        this.poi_idx    = other.poi_idx;
        this.name       = other.name;
        
        this.extraIdx   = -1;
    }
}
