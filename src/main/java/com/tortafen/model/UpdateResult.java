/*
 * Parses an update check response. It gathers AppInfo entries from "NaviKingUpdate" and "VRUpdate"
 * into one list, and also reads the terms URLs, an SPOI object and a new-coupon flag. The update
 * lists may sit directly in the first object or inside the first element of its "ClientUpdate"
 * array. The typed getters split the single list again by each AppInfo's category.
 */
package com.tortafen.model;

import app.download.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResult extends BaseResult {

    /**
     * Stays null until parsingData gets past the terms step, so the typed getters return null
     * before that point.
     */
    ArrayList updates;
    SpoiInfo spoi;
    private TermsUrls terms;
    int newCpInfoFlag;
    String rawData;

    public UpdateResult(String jsonString) {
        super(jsonString);
        this.rawData = jsonString;
    }

    public ArrayList getNaviKingItems() {
        return this.filterByType(updates, 1);
    }

    /**
     * Returns a new list holding the non-null entries whose category equals type. Category 1 is
     * read by getNaviKingItems, 0 by getVrItems and 7 by getSpecialItems.
     */
    ArrayList filterByType(ArrayList updates, int type) {
        if (updates == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        Iterator it = updates.iterator();
        while (it.hasNext()) {
            AppInfo item = (AppInfo) it.next();
            if (item != null && item.getCategory() == type) {
                result.add(item);
            }
        }
        return result;
    }

    public ArrayList getVrItems() {
        return this.filterByType(updates, 0);
    }

    public TermsUrls getTerms() {
        return terms;
    }

    public ArrayList getSpecialItems() {
        return this.filterByType(updates, 7);
    }

    /**
     * Only a flag of exactly 1 counts, and the flag is 0 when "CheckNewCPInfo" is absent.
     */
    public boolean hasNewCpInfo() {
        return newCpInfoFlag == 1;
    }

    /**
     * True only when the constructor was given null, so an empty string counts as present.
     */
    public boolean isRawDataEmpty() {
        return this.rawData == null;
    }

    @Override
    public void parsingData(JSONArray results) {
        if (results == null || results.length() <= 0) {
            return;
        }
        try {

            JSONObject jsonObject, updateJsonObject;
            jsonObject = results.getJSONObject(0);
            // "Terms" and "CheckNewCPInfo" are always read from the top-level object, even when
            // the update lists come from the nested "ClientUpdate" element.
            if (!jsonObject.isNull("ClientUpdate")) {
                JSONArray updateInfo = jsonObject.getJSONArray("ClientUpdate");
                updateJsonObject = updateInfo.getJSONObject(0);
            } else {
                updateJsonObject = jsonObject;
            }
            // parsing update terms object
            JSONObject termJsons = jsonObject.optJSONObject("Terms");
            if (termJsons != null) {
                terms = new TermsUrls(termJsons);
            } else {
                terms = null;
            }

            this.updates = new ArrayList();

            AppInfo temp;

            if (!updateJsonObject.isNull("NaviKingUpdate")) {
                JSONArray item = updateJsonObject.getJSONArray("NaviKingUpdate");

                for (int i = 0; i < item.length(); i++) {
                    // Empty objects are skipped. An element that is not a JSONObject fails the
                    // cast with ClassCastException, which the JSONException catch does not handle.
                    if (((JSONObject) item.get(i)).length() != 0) {
                        temp = new AppInfo((JSONObject) item.get(i));
                        this.updates.add(temp);
                    }
                }
            }

            if (!updateJsonObject.isNull("VRUpdate")) {
                JSONArray item = updateJsonObject.getJSONArray("VRUpdate");

                for (int i = 0; i < item.length(); i++) {
                    if (((JSONObject) item.get(i)).length() != 0) {
                        temp = new AppInfo((JSONObject) item.get(i));
                        this.updates.add(temp);
                    }
                }
            }

            if (!updateJsonObject.isNull("GetSPOINew")) {
                JSONObject spoiObject = updateJsonObject.getJSONObject("GetSPOINew");
                spoi = new SpoiInfo(spoiObject);
            }

            // If a JSONException is thrown earlier, this line is skipped and the flag keeps its
            // previous value. Entries already added to updates stay there.
            newCpInfoFlag = jsonObject.optInt("CheckNewCPInfo", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor ignores the object it is given, so an instance only records that
     * "GetSPOINew" was present.
     */
    class SpoiInfo {

        public SpoiInfo(JSONObject obj) {

        }
    }

    public static class TermsUrls {

        private final String privacyPolicyUrl;
        private final String navikingTermsUrl;
        private final String kingwayTermsUrl;
        private final String version;

        /**
         * Each URL and the version are null when their key is missing, because null is passed as
         * the fallback.
         */
        TermsUrls(JSONObject json) {
            this.privacyPolicyUrl = json.optString("privacyPolicyUrl", null);
            this.navikingTermsUrl = json.optString("navikingTermsUrl", null);
            this.kingwayTermsUrl = json.optString("kingwayTermsUrl", null);
            this.version = json.optString("version", null);
        }

        public String getKingwayTermsUrl() {
            return this.kingwayTermsUrl;
        }

        public String getNavikingTermsUrl() {
            return this.navikingTermsUrl;
        }

        public String getPrivacyPolicyUrl() {
            return this.privacyPolicyUrl;
        }

        public String getVersion() {
            return this.version;
        }
    }
}
