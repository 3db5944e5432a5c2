/*
 * A mutable list row for navigation screens, built either from a FavoriteItem or from explicit
 * text and distance values. Fields start at -1, 0, false or null and change through setters and
 * flag methods. setPayload and select both mark the row selected. countChecked tallies the checked
 * rows in a raw list.
 */
package com.tortafen.model;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.FormatUtils;

public class NaviItem {
    String title;
    String subtitle;
    int type = -1;
    int kind = -1;
    int distance = -1;
    String displayName;
    int index = -1;
    long timestamp = 0L;
    int extra = 0;
    int flags = 0;
    public int order = -1;

    String detail;
    Object payload;
    String text = null;
    boolean active = true;
    boolean selected = false;
    boolean pinned = false;
    boolean done = false;
    boolean starred = false;
    boolean hidden = false;
    boolean seen = false;
    boolean checked = false;
    int rank = 0;
    int state = -1;
    ArrayList children = null;

    /**
     * Replaces a null address or addressText on the passed item with an empty string, so the
     * caller's object is changed; the score is cast to int before formatting, which drops any
     * fraction.
     */
    public NaviItem(FavoriteItem fi) {
        if (fi.address == null) fi.address = "";
        if (fi.addressText == null) fi.addressText = "";
        this.type = fi.mode;
        this.title = fi.name;
        this.subtitle = FormatUtils.formatDistance((int) fi.score);

        // Icon type 6 prefers addressText and falls back to address, while other types prefer
        // address; for example, type 6 with an empty addressText and address X gives X, and if
        // both are empty the coordinates are formatted, longitude first.
        if (fi.iconType == 6) {
            this.displayName = (fi.addressText.length() == 0) ? fi.address : fi.addressText;
        } else {
            this.displayName = (fi.address.length() == 0) ? fi.addressText : fi.address;
        }
        if (this.displayName.length() == 0) {
            this.displayName = FormatUtils.formatCoordinates(fi.longitude, fi.latitude);
        }

        // FavoriteItem fields map across under different names: flagA becomes distance, subMode
        // becomes kind, flag becomes extra and sortOrder becomes flags.
        this.distance = fi.flagA;
        this.kind = fi.subMode;
        this.timestamp = fi.updateTime;
        this.extra = fi.flag;
        this.flags = fi.sortOrder;

        // regionCode is read only when the icon type is 4, and it must then be non-null.
        if (fi.iconType == 4 && fi.regionCode.length() > 0) {
            select();
        }
    }

    /**
     * Delegates with type 0.
     */
    public NaviItem(String title, String displayName, String subtitle, String detail, int distance) {
        this(0, title, displayName, subtitle, detail, distance);
    }

    /**
     * Each string is stored as given, so a null displayName or title stays null.
     */
    public NaviItem(int type, String title, String displayName, String subtitle, String detail, int distance) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.displayName = displayName;
        this.detail = detail;
        this.distance = distance;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Any call, even with null, marks the row selected.
     */
    public void setPayload(Object object) {
        payload = object;
        selected = true;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void markSeen() {
        seen = true;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void select() {
        selected = true;
    }

    public void hide() {
        hidden = true;
    }

    public void toggleChecked() {
        checked = !checked;
    }

    public int getKind() {
        return kind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDistance() {
        return distance;
    }

    public int getRank() {
        return rank;
    }

    public int getFlags() {
        return flags;
    }

    public Object getPayload() {
        return payload;
    }

    public int getOrder() {
        return order;
    }

    public int getExtra() {
        return extra;
    }

    public ArrayList getChildren() {
        return children;
    }

    public int getIndex() {
        return index;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getText() {
        return text;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void deactivate() {
        active = false;
    }

    public void markDone() {
        done = true;
    }

    public boolean isActive() {
        return !active;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * A null list counts as 0, and every element must be a NaviItem or the cast throws
     * ClassCastException.
     */
    public static int countChecked(ArrayList items) {
        int checkedCount = 0;
        if (items != null) {
            Iterator<NaviItem> it = items.iterator();
            while (it.hasNext()) {
                NaviItem item = (NaviItem) it.next();
                if (item.isChecked()) {
                    checkedCount++;
                }
            }
        }
        return checkedCount;
    }

    public boolean isStarred() {
        return this.starred;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
