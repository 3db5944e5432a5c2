/*
 * Holds a content entry: a title, a label, a timestamp and two string lists. Either list is stored
 * as null when it is empty. Index accessors return "" instead of throwing when the list is absent
 * or too short.
 */
package com.tortafen.model;

import java.util.ArrayList;

public class ContentItem {

    private String title;
    private ArrayList<String> items;
    boolean enabled = true;
    boolean visible = true;
    private ArrayList<String> extras;
    private short type;
    private String label;
    private long timestamp;

    /**
     * Both list arguments must be non-null, because size() is called on them. A null title or
     * label is stored as "".
     */
    public ContentItem(String title, ArrayList items, ArrayList extra,
            String label, long timestamp) {
        this.title = (title == null) ? "" : title;
        this.extras = extra.size() == 0 ? null : extra;
        this.items = items.size() == 0 ? null : items;
        this.label = (label == null) ? "" : label;
        this.timestamp = timestamp;
    }

    public String getExtra(int index) {
        // An index past the end gives "". For example, with two extras, getExtra(2) finds that 2
        // >= 3 is false and returns "".
        return (this.extras != null && this.extras.size() >= index + 1) ? this.extras.get(index) : "";
    }

    /**
     * Returns null, not an empty list, when the constructor was given an empty list.
     */
    public ArrayList<String> getExtras() {
        return this.extras;
    }

    public short getType() {
        return this.type;
    }

    public String getLabel() {
        return this.label;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getTitle() {
        return this.title;
    }

    public String getItemAt(int position) {
        return (this.items != null && this.items.size() >= position + 1) ? this.items.get(position) : "";
    }

    public ArrayList<String> getItems() {
        return this.items;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * type is set only here, and it stays 0 until this is called.
     */
    public void setType(short type) {
        this.type = type;
    }

    /**
     * Unlike the constructor, this stores null as given.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * enabled and visible both start true, and nothing here sets either one to false.
     */
    public void enable() {
        this.enabled = true;
    }
}
