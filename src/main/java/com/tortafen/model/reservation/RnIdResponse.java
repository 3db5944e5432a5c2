/*
 * Reads an rnId string from the first object of the response content array and ignores any later
 * elements.
 */
package com.tortafen.model.reservation;

import com.tortafen.model.BaseResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnIdResponse extends BaseResult {
    /**
     * Stays null when the array is null or empty, when the first object lacks rnId, or when
     * parsing throws.
     */
    public String rnId;
    public RnIdResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonContentArray) {

        if ( null != jsonContentArray && 0 < jsonContentArray.length() )
        {
            try
            {
                JSONObject jsonObject = jsonContentArray.getJSONObject( 0 );
                if ( null != jsonObject )
                    if ( jsonObject.has( "rnId" ) )
                        rnId = jsonObject.getString( "rnId" );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }

    }
}
