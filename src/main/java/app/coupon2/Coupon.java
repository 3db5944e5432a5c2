/*
 * Holds one coupon record and turns its fields into display text. parsingData fills the public
 * fields from the first object of a JSON array, mapping missing or null keys to 0 or null. The
 * text getters then read those fields through string resources, treat negative counts as the ended
 * state, and reuse formatDate to show the end date.
 */
package app.coupon2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.BaseResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res2.ResourceIds2;

public class Coupon extends BaseResult implements Parcelable {

    public int cpid;           // 商家ID
    public String name;        // 商家名稱
    public int cpType;
    public String startDate;   // 優惠開始時間
    public String endDate;     // 優惠結束時間
    public int limitDays;      // 剩餘優惠天數
    public int receiveNum;     // 已領取數量
    public int leftNum;        // 剩餘領取數量
    public String title;      // 原始標題
    public String marketingTitle;      // 優惠標題
    public String picUrl;      // 商家圖片資訊
    public int price;        // 優惠代幣數
    public String priceMsg;
    public String limitDaysMsg;
    public String receiveNumMsg;

    public Coupon(JSONObject o){
        super(o);
    }

    /**
     * Keeps only the date part and turns the dashed pattern into slashes; null, or text the first
     * pattern cannot parse, lands in the catch and comes back unchanged.
     */
    public static String formatDate(String date){
        try{
            String dataStrBegin = date; // 第一個是後端回傳的時間，第二個是UI要呈現的時間
            DateFormat originDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat genDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date beginDate = originDateFormat.parse(dataStrBegin);
            genDateFormat.format(beginDate);
            return genDateFormat.format(beginDate).toString(); // 輸出 yyyy/MM/dd
        }catch(Exception e){
            return date;
        }
    }



    // 商家名稱
    public String getName() {
        return name;
    }

    // 優惠天數
    public int getLimitDays() {
        return limitDays;
    }

    // 剩餘的優惠天數文字內容
    public String getLimitDaysText(final Context context) {
        // A negative day count shows the ended text with the reformatted end date; zero and above
        // show the days-left text, so 0 still reads as days left.
        if(getLimitDays() < 0){
            // 已結束
            return String.format(context.getString(ResourceIds2.couponEndedFormat), formatDate(this.endDate));
        }else{
            return String.format(context.getString(ResourceIds2.couponDaysLeftFormat), this.limitDays);
        }
    }

    // 領取人數
    public String getReceiveText(final Context context) {
        // Either count below zero gives the same ended text as getLimitDaysText; otherwise the
        // format receives receiveNum first and leftNum second.
        if((receiveNum < 0) || (leftNum < 0)){
            // 已結束
            return String.format(context.getString(ResourceIds2.couponEndedFormat), formatDate(this.endDate));
        }else{
            return String.format(context.getString(ResourceIds2.couponReceiveFormat), receiveNum, leftNum);
        }
    }

    // 商家圖片
    public String getPicUrl() {
        return picUrl;
    }

    // 標題
    public String getTitle() {
        return title;
    }

    // 標題
    // marketingTitle
    public String getMarketingTitle() {
        // Unlike the other getters, this one passes the field through UtilityApi.getValidOrEmpty
        // instead of returning it raw.
        return UtilityApi.getValidOrEmpty(marketingTitle);
    }

    public String getPriceMsg(){
        return priceMsg;
    }
    @Override
    public int describeContents() {
        // The parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void parsingData(JSONArray data) {
        try {
            // An empty array returns early and leaves every field as it was.
            if (data.length() == 0) {
                return;
            }
            // Only the first element is read; any further elements are ignored.
            JSONObject obj = data.getJSONObject(0);
            // isNull is true both for an absent key and for a JSON null, so either case gives 0 or
            // null instead of an exception.
            cpid = obj.isNull("cpid") ? 0 : obj.getInt("cpid");
            name = obj.isNull("name") ? null : obj.getString("name");
            startDate = obj.isNull("startdt") ? null : obj.getString("startdt");
            endDate = obj.isNull("enddt") ? null : obj.getString("enddt");
            title = obj.isNull("title") ? null : obj.getString("title");
            marketingTitle = obj.isNull("marketingtitle") ? null : obj.getString("marketingtitle");
            picUrl = obj.isNull("picurl") ? null : obj.getString("picurl");
            cpType = obj.isNull("cptype") ? 0 : obj.getInt("cptype");
            limitDays = obj.isNull("limitdays") ? 0 : obj.getInt("limitdays");
            receiveNum = obj.isNull("receivenum") ? 0 : obj.getInt("receivenum");
            leftNum = obj.isNull("leftnum") ? 0 : obj.getInt("leftnum");
            price = obj.isNull("price") ? 0 : obj.getInt("price");
            priceMsg = obj.isNull("price_msg") ? null : obj.getString("price_msg");
            limitDaysMsg = obj.isNull("limitdays_msg") ? null : obj.getString("limitdays_msg");
            receiveNumMsg = obj.isNull("receivenum_msg") ? null : obj.getString("receivenum_msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
