/*
 * Carries one highway facility entry built from engine data: its route item, guide info, facility
 * info, whether its part is the guidance target, its kind and its sound direction and info codes,
 * all fixed at construction. Only the traffic data can change afterwards, through setTmcData,
 * which the merger calls when it copies or rebuilds speeds.
 */
package app.settings;

import com.tortafen.model.TmcData;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_HIWAY_INFO;
import kr.co.citus.engine.struct.ROUTE_ITEM;

public class HighwayRouteItem {

	private ROUTE_ITEM routeItem;
    private RG_GUIDE_INFO guideInfo;
    private boolean targetPart;
    private RG_HIWAY_INFO hiwayInfo;
    private int kind;
    private int sndDirCode;
    private int sndInfoCode;

	private TmcData tmcData;
	
	public HighwayRouteItem(ROUTE_ITEM routeItem, RG_GUIDE_INFO guideInfo, RG_HIWAY_INFO hiwayInfo, boolean targetPart, int kind, int sndDirCode, int sndInfoCode) {
		this.routeItem = routeItem;
        this.guideInfo = guideInfo;
        this.targetPart = targetPart;
        this.hiwayInfo = hiwayInfo;
        this.kind = kind;
        this.sndDirCode = sndDirCode;
        this.sndInfoCode = sndInfoCode;

		// Starts with an empty TmcData, so getTmcData returns an object before any speed has been
		// merged.
		tmcData = new TmcData();
		
	}

	public int getKind() {
        return kind;
    }
	
	public RG_HIWAY_INFO getHiwayInfo() {
        return hiwayInfo;
    }

	public ROUTE_ITEM getRouteItem() {
        return routeItem;
    }

	public int getSndDirCode() {
        return sndDirCode;
    }

	public int getSndInfoCode() {
        return sndInfoCode;
    }
	
	public TmcData getTmcData() {
		return tmcData;
	}

    public boolean getTargetPart() {
        return targetPart;
    }
	
	public void setTmcData(TmcData tmcData) {
		this.tmcData = tmcData;
	}

}
