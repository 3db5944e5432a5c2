/*
 * Named tag group with an id and a list of tag strings parsed from a comma-separated string.
 * getDisplayText turns the tag count into a localized label. After parsing, the constructor calls
 * onTagsParsed with the raw string, a hook that does nothing here.
 */
package com.tortafen.model;

import android.content.Context;

import app.res2.ResourceIds2;
import app.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Attached tags item
 */
public class FavoriteTag {
    /**
     * FLAGS
     */
    public static final boolean DEBUG = AppConfig.debugEnabled;
    private static final String TAG = AppConfig.favoritePrefix + "FavTagItem";

    /** BASIC */
    public long tagId;
    public String name;
    public ArrayList tags;

    /** CONSTRUCTORS */
    public FavoriteTag(final long tagId, final String name, final String tagString) {
        this.tagId = tagId;
        this.name = name;
        this.tags = parseTags(tagString);
        onTagsParsed(tagString);
    }

    private ArrayList parseTags(String tagString) {
        ArrayList list = new ArrayList();
        if (tagString != null && tagString.length() > 0) {
            // Splits on commas without stripping brackets, so "a,b" gives a and b, while null or
            // empty input gives an empty list.
            String[] tempList = tagString.split(",");
            if (tempList.length > 0 && tempList[0].length() > 0) {
                list = new ArrayList(Arrays.asList(tempList));
            }
        }
        return list;
    }

    /** MAIN ROUTINE */
    public String getDisplayText(final Context ctx) {
        int count = 0;
        // Null or empty tags format as 0.
        if (tags != null && tags.size() > 0) count = tags.size();
        return ctx.getString(ResourceIds2.tagCountFormat, count);
    }

    /**
     * Package-private, so only subclasses in this package can override it; it runs from the
     * constructor after tags is set.
     */
    void onTagsParsed(String tagString) {
        // override
    }
}
