/*
 * Models a full travel plan that is read from and written back to JSON, with its places and tags
 * kept as raw JSONObjects. The JSON constructor and toJsonString use the same keys, including
 * copdies, and both store pois and tags as JSON text inside a string value, so output from one
 * feeds the other. groupPoisByDay turns the raw places into PoiInfo2 lists, one per day, sorted by
 * their order field.
 */
package com.tortafen.model;

import app.util.PlanStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TravelPlan {
    public int host;
    public String name;
    public String planId;
    public String username;
    public String userId;
    public int days;
    public String updateTime;
    public int updateTimeUtc;
    public String desc;
    public int views;
    public int copies;
    public boolean haveCp;
    public int status;
    public String planShare;
    public String userImage;
    /**
     * Both lists hold JSONObject elements; the raw casts in toJsonArray, setPois and
     * groupPoisByDay expect nothing else.
     */
    public ArrayList tags;
    public ArrayList pois;
    /**
     * Filled only by groupPoisByDay and replaced on each call that finds places.
     */
    public ArrayList dayGroups;
    
    public TravelPlan() {
        initDefaults();
    }
    
    /**
     * Does not call initDefaults, so absent or null keys leave strings and lists null and numbers
     * at 0; host and status also stay 0 rather than taking their defaults.
     */
    public TravelPlan(JSONObject jObj) {
        try {
            if(!jObj.isNull("host")){
                host = jObj.getInt("host");
            }
            
            if(!jObj.isNull("name")){
                name = jObj.getString("name");
            }
            
            if(!jObj.isNull("planid")){
                planId = jObj.getString("planid");
            }
            
            if(!jObj.isNull("username")){
                username = jObj.getString("username");
            }
            
            if(!jObj.isNull("userid")){
                userId = jObj.getString("userid");
            }
            
            if(!jObj.isNull("days")){
                days = jObj.getInt("days");
            }
            
            if(!jObj.isNull("updatetime")){
                updateTime = jObj.getString("updatetime");
            }
            
            if(!jObj.isNull("updatetime_utc")){
                updateTimeUtc = jObj.getInt("updatetime_utc");
            }
            
            if(!jObj.isNull("desc")){
                desc = jObj.getString("desc");
            }
            
            if(!jObj.isNull("views")){
                views = jObj.getInt("views");
            }
            
            if(!jObj.isNull("copdies")){
                copies = jObj.getInt("copdies");
            }
            
            if(!jObj.isNull("havecp")){
                // Only 1 sets haveCp; any other integer clears it.
                haveCp =  (jObj.getInt("havecp") == 1)? true:false ;
            }
            
            if(!jObj.isNull("status")){
                status = jObj.getInt("status");
            }
            
            if(!jObj.isNull("userimage")){
                userImage = jObj.getString("userimage");
            }
            
            if(!jObj.isNull("planshare")){
                planShare = jObj.getString("planshare");
            }
            
            if(!jObj.isNull("pois")){
                // pois is read as a string and parsed again, matching toJsonString, which writes
                // the array as text.
                JSONArray jsonPois = new JSONArray(jObj.getString("pois"));
                pois = new ArrayList();
                for(int i = 0; i < jsonPois.length(); i++){
                    JSONObject jPoi =jsonPois.getJSONObject(i);
                    // Elements are kept as JSONObject; getJSONObject throws on any non-object
                    // element, and the catch then skips tags as well.
                    pois.add(jPoi);
                }
            }
            
            if(!jObj.isNull("tags")){
                JSONArray jsonTags = new JSONArray(jObj.getString("tags"));
                tags = new ArrayList();
                for(int i = 0; i < jsonTags.length(); i++){
                    JSONObject jTag =jsonTags.getJSONObject(i);
                    tags.add(jTag);
                }
               
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    
    public ArrayList groupPoisByDay () {

        // Returns null without touching dayGroups when there are no places.
        if (pois == null || pois.size() == 0) {
            return null;
        }
        
        dayGroups = new ArrayList();
        
        // A day count of 0 is raised to 1 and written back to days, so a later toJsonString also
        // emits 1.
        if (days == 0) {
            days = 1;
        }
        
        // Each day rescans the whole list and builds a fresh PoiInfo2 per entry, so the work is
        // days times places; places whose day falls outside 1..days end up in no group.
        for (int i = 1; i <= days; i++) {
    
            ArrayList poiList = new ArrayList();
    
            Iterator itPois = pois.iterator();
    
            while (itPois.hasNext()) {
                JSONObject jObj = (JSONObject) itPois.next();
                PoiInfo2 poi = new PoiInfo2(jObj);
                
                if (poi.day == i) {
                    poiList.add(poi);
                }
            }
            
            // Sorts by order ascending; for example, day-1 places with order 3, 1, 2 come out as
            // 1, 2, 3. Equal orders keep their input order because Collections.sort is stable.
            Collections.sort(poiList, new Comparator() {

                @Override
                public int compare(Object object1, Object object2) {
                    
                    return compareOrder((PoiInfo2) object1, (PoiInfo2) object2);
                }

                private int compareOrder(PoiInfo2 poiA, PoiInfo2 poiB) {
                    
                    return Integer.compare(poiA.order, poiB.order);
                }
            });
            
            dayGroups.add(poiList);
        }
        
        return dayGroups;
    }
    
    /**
     * Builds JSON array text from a list of JSONObjects; a null list gives "[]", and any other
     * element type fails the cast.
     */
    String toJsonArray(ArrayList list) {
        
        JSONArray jsonArray = new JSONArray();
        if (list == null) {
            return jsonArray.toString();
        }
        Iterator iTags = list.iterator();
        while(iTags.hasNext()){
            JSONObject jTag = (JSONObject) iTags.next();
            jsonArray.put(jTag);
        }
        
        return jsonArray.toString();
    }
    
    /**
     * Used only by the no-argument constructor; status takes PlanStore.DEFAULT_DAY.
     */
    void initDefaults() {
        
        host = 1;
        name = "";
        planId = "";
        username = "";
        userId = "";
        days = 1;
        updateTime = "";
        updateTimeUtc = 0;
        desc = "";
        views = 0;
        copies = 0;
        haveCp = false;
        status = PlanStore.DEFAULT_DAY;
        planShare = "";
        userImage = "";
        tags = new ArrayList();
        pois = new ArrayList();
    }
    
    /**
     * Copies element references into a new list, so later changes to the caller's list do not
     * affect pois, though the JSONObjects themselves are shared; a null argument throws.
     */
    public void setPois(ArrayList pois) {
        this.pois = new ArrayList();
        Iterator it = pois.iterator();
        while (it.hasNext()) {
            JSONObject jObj = (JSONObject) it.next();
            this.pois.add(jObj);
        }
    }
    
    public String toJsonString() {
        
       JSONStringer jsonStr = new JSONStringer();
       try {
           // tags and pois go out as string values holding JSON text, the form the JSON
           // constructor parses back.
           jsonStr.object()
           .key("host").value(host)
           .key("name").value(name)
           .key("planid").value(planId)
           .key("username").value(username)
           .key("userid").value(userId)
           .key("days").value(days)
           .key("updatetime").value(updateTime)
           .key("updatetime_utc").value(updateTimeUtc)
           .key("desc").value(desc)
           .key("views").value(views)
           .key("copdies").value(copies)
           .key("havecp").value(haveCp ? 1 : 0)
           .key("status").value(status)
           .key("planshare").value(planShare)
           .key("tags").value(toJsonArray(tags))
           .key("pois").value(toJsonArray(pois))
           .key("userimage").value(userImage)
           .endObject();
       } catch (JSONException ex) {
         ex.printStackTrace();
       }
        
        return jsonStr.toString();
    }
}
