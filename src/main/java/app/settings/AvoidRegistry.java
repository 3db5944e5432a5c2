/*
 * Keeps a lazily created static list of avoid entries and mirrors each added entry into the
 * routing engine, choosing the engine call by the entry's mode. clearAvoids empties the list and
 * resets the engine together. The avoid limit getter and setter only pass through to
 * PartIndexHolder.
 */
package app.settings;

import android.app.Activity;

import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;

import nav.guide.GuideValues;

public abstract class AvoidRegistry {
	public static ArrayList avoidList;

	public static void addAvoid(Activity activity, GuideValues item) {
		ArrayList avoid = getAvoidList();
		avoid.add(item);
		applyAvoid(item);
	}

	// mode 0: road id, 1: position, 2: area around a position
	static void applyAvoid(GuideValues item) {
		switch (item.getMode()) {
		case 0:
			new StringBuilder().append("AvoidId:").append(item.getType());
			EngineApi.avoid_add_road_id(item.getType());
			break;
		case 1:
			EngineApi.avoid_add_position(item.getIndex(), item.getDistance());
			break;
		case 2:
			// Builds a square of half-width getLevel around (getIndex, getDistance). For example,
			// index 100, distance 200 and level 10 give the corners 90,190 and 110,210.
			EngineApi.avoid_add_area(item.getIndex() - item.getLevel(),
					item.getDistance() - item.getLevel(),
					item.getIndex() + item.getLevel(),
					item.getDistance() + item.getLevel());
			break;
		}
	}

	public static void clearAvoids() {
		ArrayList avoid = getAvoidList();
		avoid.clear();
		EngineApi.avoid_reset();
	}

	/**
	 * Creates the shared list on first use, so callers never receive null.
	 */
	static ArrayList getAvoidList() {
		ArrayList avoid = avoidList;
		if (avoidList == null) {
			avoid = new ArrayList();
			avoidList = avoid;
		}
		return avoid;
	}

	public static int getAvoidLimit() {
		int ret = PartIndexHolder.getPartIndex();
		return ret;
	}

	public static void setAvoidLimit(int avoidLimit) {
		PartIndexHolder.setPartIndex(avoidLimit);
	}
}
