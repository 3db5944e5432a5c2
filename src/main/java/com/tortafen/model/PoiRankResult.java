/*
 * Parses a response array of ranking entries into RankInfo objects stored by their uk code. uk,
 * rank, reviews_count and coupon are required strings, while booking_tag and congestionLevel
 * default to 0. RankInfo then turns the rank text into a float and the coupon text into a flag.
 */
package com.tortafen.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiRankResult extends BaseResult {

    private HashMap rankMap;



    public PoiRankResult(String rawData) {
        super(rawData);
    }

    public HashMap getRankMap() {
        return rankMap;
    }

    @Override
    public void parsingData(JSONArray jsonArray) {

        try {

            // The map is rebuilt on each call, and a later entry with the same uk replaces an
            // earlier one.
            rankMap = new HashMap();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                // A missing required key throws, and the catch stops the loop, so only the entries
                // before it remain in the map.
                String uk = jobj.getString("uk");
                String rank = jobj.getString("rank");
                String reviewsCount = jobj.getString("reviews_count");
                String coupon = jobj.getString("coupon");
                // Only a booking_tag of 1 marks the entry as booking; an absent tag, 0 or 2 all
                // give false.
                boolean booking  = jobj.optInt("booking_tag", 0) == 1;
                int congestionLevel = jobj.optInt("congestionLevel", 0);

                RankInfo rankInfo = new RankInfo(uk, rank, reviewsCount, coupon, booking,congestionLevel);

                rankMap.put(uk, rankInfo);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 單一店家資訊
     *
     */
    public class RankInfo {
        private String ukCode;
        private String rank;
        private String reviewsCount;
        private String coupon;
        private boolean booking  ;
        private int congestionLevel;
        

        /**
         * Stores the values as given; RankInfo is an inner class, so creating one requires a
         * PoiRankResult instance.
         */
        public RankInfo (String UK, String Rank, String ReviewCnt, String Coupon, boolean Booking, int CongestionLevel) {
        	ukCode = UK;
        	rank = Rank;
        	reviewsCount = ReviewCnt;
        	coupon = Coupon;
        	booking = Booking;
        	congestionLevel = CongestionLevel;
        }
        
        public int getCongestionLevel(){
        	return congestionLevel;
        }

        public boolean hasCoupon() {
            boolean result = false;

            if (coupon != null && coupon.length() > 0) {
                try {
                    // Coupon text counts only when it parses to a positive integer: "2" gives
                    // true, while "0" or "abc" gives false.
                    result = Integer.valueOf(coupon) > 0;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        public float getRankValue() {
            float result = 0f;

            if (rank != null && rank.length() > 0) {
                try {
                    // Non-numeric rank text such as "n/a" leaves 0f, so an unparseable rank reads
                    // the same as a rank of zero.
                    result = Float.valueOf(rank);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        public String getReviewsCount() {
            return reviewsCount;
        }

        public boolean isBooking() {
            return booking;
        }

    }
}
