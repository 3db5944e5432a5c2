/*
 * Summarises a travel plan for listing. The JSON constructor fills the listing fields from server
 * keys, while the full plan stays as text in rawPlanJson and is parsed on demand into a
 * TravelPlan. getDetail combines that parsed description with the summary's share link, type and
 * image.
 */
package com.tortafen.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanSummary {
    
    public String rawPlanJson;
    public String planId;
    public long timestamp;
    public String name;         // 行程名稱
    public String detailText;   // 行程說明
    public String updateTime;   // 行程更新時間
    public int updateTimeUtc;
    public String imageUrl;     // 行程照片 url
    public boolean haveCp;      // 行程是否有cp
    public int planType;        // 行程類別
    public int planDays;        // 行程天數
    public String planShare;    // 行程是否分享
    public int copies;          // 行程被複製的次數
    public String tagText;
    public int status;
    
    /**
     * Empty-string defaults keep the string fields non-null, and planDays starts at 1.
     */
    public PlanSummary() {
        
        this.planId = "";
        this.name = "";
        this.updateTime = "";
        this.updateTimeUtc = 0;
        this.planDays = 1;
        this.imageUrl = "";
        this.haveCp = false;
        this.planType = 0;
        this.detailText = "";
        this.rawPlanJson = "";
        this.copies = 0;
        this.planShare = "";
        this.tagText = "";
        this.timestamp = 0;
    }
    
    /**
     * Does not apply the other constructor's defaults, so a key that is absent or null leaves its
     * string field null and its number at 0, planDays included; rawPlanJson, detailText, tagText,
     * timestamp and status are never set here.
     */
    public PlanSummary(JSONObject jObj) {
        
        try {
            if (!jObj.isNull("planid"))
                this.planId = jObj.getString("planid");

            if (!jObj.isNull("name"))
                this.name = jObj.getString("name");

            if (!jObj.isNull("updatetime_utc_real"))
                this.updateTimeUtc = jObj.getInt("updatetime_utc_real");
            
            if (!jObj.isNull("updatetime"))
                this.updateTime = jObj.getString("updatetime");

            if (!jObj.isNull("planimageurl"))
                this.imageUrl = jObj.getString("planimageurl");

            if (!jObj.isNull("havecp"))
                this.haveCp = jObj.getInt("havecp") == 1;
            
            if (!jObj.isNull("plandays"))
                this.planDays = jObj.getInt("plandays");

            if (!jObj.isNull("plantype"))
                this.planType = jObj.getInt("plantype");
            
            if (!jObj.isNull("copies"))
                this.copies = jObj.getInt("copies");
            
            if (!jObj.isNull("planshare"))
                this.planShare = jObj.getString("planshare");

        } catch (JSONException ex) {
            // A key holding the wrong type stops parsing here, leaving later keys unread.
            ex.printStackTrace();
        }
    }
    
    /**
     * The plan's description, share link, type and picture as the preview screen shows them.
     */
    public static class Detail {
        public String description;
        public String shareUrl;
        public int type;
        public String iconUrl;
    }

    public Detail getDetail() {
        Detail detail = new Detail();
        TravelPlan plan = parseTravelPlan();
        // description is null when rawPlanJson is empty or fails to parse.
        detail.description = plan != null ? plan.desc : null;
        detail.shareUrl = planShare;
        detail.type = planType;
        detail.iconUrl = imageUrl;
        return detail;
    }

    public TravelPlan parseTravelPlan() {
        
        // Parses afresh on each call, so every getDetail call builds a new TravelPlan; malformed
        // text quietly yields null.
        if (this.rawPlanJson != null && this.rawPlanJson.length() > 0) {
            
            try {
                JSONObject jObj = new JSONObject(this.rawPlanJson);
                return new TravelPlan(jObj);
            } catch (JSONException ex) {
            }
        }
        
        return null;
    }
}
