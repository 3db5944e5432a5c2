/*
 * Keeps the current destination, the destination it replaced, and a route origin, shared by
 * whoever holds this instance. setDestination shifts the old destination into the previous slot,
 * while the Direct and setPrevious setters write one field without shifting. getState is derived
 * only from destination and previous destination; origin never affects it. setOrigin first snaps
 * the point onto a road link through the engine, and reset clears all three points together with
 * the avoid registry.
 */
package app.settings;

import com.tortafen.model.TargetPoint;
import com.tortafen.navi.jni.EngineApi;

import kr.co.citus.engine.struct.IPOINT;

public class RouteTargetManager {
	public enum RouteState { EMPTY, DEST_ONLY, FULL }

	private final String logTag = "BaseTargetManager";

	private TargetPoint destination;
	private TargetPoint previousDestination;
	private TargetPoint origin;

	public static boolean isSameLocation(TargetPoint first, TargetPoint second){
		// Compares X and Y exactly; false when either point is null, including when both are null.
		return first != null && second != null ? first.getX() == second.getX() && first.getY() == second.getY(): false;
	}

	public void reset() {
		this.origin = null;
		this.previousDestination = null;
		this.destination = null;
		AvoidRegistry.clearAvoids();
	}

	public void clearPreviousDestination() {
		this.previousDestination = null;
	}

	public void setDestination(TargetPoint point) {
		// Must run before the overwrite, otherwise the old destination is lost; e.g.
		// setDestination(A) then setDestination(B) leaves previous=A, destination=B.
		this.previousDestination = this.destination;
		this.destination = point;
	}

	public TargetPoint getDestination() {
		return this.destination;
	}

	public TargetPoint getPreviousDestination() {
		return this.previousDestination;
	}

	public TargetPoint getOrigin() {
		return origin;
	}

	/**
	 * A previous destination with no current one yields EMPTY, the same as nothing set.
	 */
	public RouteState getState() {
		if(this.destination != null && this.previousDestination == null) {
			return RouteState.DEST_ONLY;
		} else {
			return this.destination != null && this.previousDestination != null?RouteState.FULL: RouteState.EMPTY;
		}
	}

	public boolean hasDestination() {
		return this.destination != null;
	}

	/**
	 * Snaps the point onto its road link when it carries a road id.
	 */
	TargetPoint resolveLink(TargetPoint point) {
		// Points without a positive road id, and lookups returning null, leave the point
		// untouched; otherwise the passed object itself is mutated.
		if(point != null && point.getRoadId() > 0) {
			IPOINT linkPos = EngineApi.NET_FindLinkPosWithRoadId(point.getX(), point.getY(), point.getRoadId());
			if(linkPos != null) {
				point.setX(linkPos.x);
				point.setY(linkPos.y);
			}
		}

		return point;
	}

	/**
	 * Unlike setDestination, previousDestination is not updated here.
	 */
	public void setDestinationDirect(TargetPoint point) {
		this.destination = point;
	}

	public void setPreviousDestination(TargetPoint point) {
		this.previousDestination = point;
	}

	public void setOrigin(TargetPoint point) {
		this.origin = this.resolveLink(point);
	}
}
