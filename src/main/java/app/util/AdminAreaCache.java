/*
 * Keeps a process-wide cache of top-level admin areas and, for each area index, an array of its
 * child districts, both fetched through SearchFacade. loadAdminAreas fills whichever of the two
 * static fields is still null, so the getters assume it has already run and otherwise fail on a
 * null field. clearAdminAreas empties and nulls both fields, so the next load fetches them again.
 * District arrays are keyed by the parent's position in adminAreas.
 */
package app.util;

import android.content.Context;

import app.settings.SearchFacade;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.NDB_ADMIN_INFO;

public abstract class AdminAreaCache {
    static ArrayList adminAreas;
    static HashMap districtsByArea;

    public static ArrayList getAdminAreas() {
        return adminAreas;
    }

    public static String[] getAreaNames() {
        String[] names = new String[adminAreas.size()];
        for (int i = 0; i < adminAreas.size(); i++) {
            names[i] = ((NDB_ADMIN_INFO) adminAreas.get(i)).admin1_name;
        }
        return names;
    }

    public static String getFirstAreaName() {
        return ((NDB_ADMIN_INFO) getAdminAreas().get(0)).admin1_name;
    }

    public static NDB_ADMIN_INFO getAdminArea(int i) {
        return (NDB_ADMIN_INFO) adminAreas.get(i);
    }

    public static HashMap getDistrictMap() {
        return districtsByArea;
    }

    /**
     * Looks up the array for area index i, then takes element j. A missing key gives null from the
     * map, the indexing then throws NullPointerException, and the catch turns that into a null
     * result. An out-of-range j still throws.
     */
    public static NDB_ADMIN_INFO getDistrict(int i, int j) {
        try {
            return ((NDB_ADMIN_INFO[]) getDistrictMap().get(new Integer(i)))[j];
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike getDistrict, a missing key throws here, so callers need an index that loadAdminAreas
     * stored.
     */
    public static String[] getDistrictNames(int i) {
        NDB_ADMIN_INFO[] districts = (NDB_ADMIN_INFO[]) getDistrictMap().get(new Integer(i));
        String[] names = new String[districts.length];
        for (int j = 0; j < districts.length; j++) {
            names[j] = districts[j].admin2_name;
        }
        return names;
    }

    public static void loadAdminAreas(Context context) {
        int i;
        if (adminAreas == null) {
            adminAreas = SearchFacade.AdminAreas.topAdminList(context);
        }
        if (districtsByArea == null) {
            districtsByArea = new HashMap();
            // Starts at 1, so the area at index 0 gets no district array; for example, with 3
            // areas only keys 1 and 2 are stored.
            for (i = 1; i < adminAreas.size(); i++) {
                ArrayList childAdminList = SearchFacade.AdminAreas.childAdminList(context, ((NDB_ADMIN_INFO) adminAreas.get(i)).admin_idx);
                NDB_ADMIN_INFO[] districts = new NDB_ADMIN_INFO[childAdminList.size()];
                childAdminList.toArray(districts);
                // The int key is autoboxed to Integer, which matches the Integer lookups in the
                // getters.
                districtsByArea.put(i, districts);
            }
        }
    }

    public static void clearAdminAreas() {
        if (adminAreas != null) {
            adminAreas.clear();
            adminAreas = null;
        }
        if (districtsByArea != null) {
            districtsByArea.clear();
            districtsByArea = null;
        }
    }
}
