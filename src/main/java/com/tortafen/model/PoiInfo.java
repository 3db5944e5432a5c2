/*
 * Groups an engine search result with optional kind, administrative and body records plus text
 * fields; the constructor sets only result, and everything else starts null.
 */
package com.tortafen.model;

import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class PoiInfo {
    public NDB_RESULT result;
    public NDB_KIND_INFO kindInfo;
    public NDB_ADMIN_INFO adminInfo;
    public NDB_POI_BODY_INFO bodyInfo;
    public String title;
    public String category;
    public String address;
    public String tel;
    public String memo;
    public String zipCode;
    public String areaName;

    public PoiInfo(NDB_RESULT result) {
        super();
        this.result = result;
    }

    /**
     * Returns null until bodyInfo is assigned.
     */
    public String getUbCode() {
        return this.bodyInfo != null ? this.bodyInfo.ubcode : null;
    }
}
