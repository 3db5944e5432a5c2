/*
 * Menu entry holding a title, sort order, id, optional icon bitmap and the class to open when it
 * is chosen. resolveIconResource separately maps a numeric action string to a drawable id.
 */
package com.tortafen.model;

import android.graphics.Bitmap;

import drawable.DrawableIds;

/**
 * 功能選單項目
 * 
 */
public class MenuItem2 {

    /** 參數 */
    String title; // 功能名稱
    int sortOrder; // 排序
    int id;

    /**
     * Package-private, so getIcon returns null unless code in this package assigns a bitmap.
     */
    Bitmap icon = null; // 顯示圖案
    Class targetClass = null;

    /**
     * 建構子2
     * */
    public MenuItem2(String title, int id) {
        // With this constructor sortOrder stays 0 and targetClass stays null.
        super();
        this.title = title;
        this.id = id;
    }

    /**
     * 建構子1
     * */
    public MenuItem2(String title, int sortOrder, int id, Class targetClass) {
        // Delegates title and id to the two-argument constructor, then sets the target class and
        // sort order.
        this(title, id);
        this.targetClass = targetClass;
        this.sortOrder = sortOrder;
    }

    /**
     * 取得選單項目的排列順序
     * */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * 取得選單項目顯示的圖案
     * */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * 取得選單項目顯示的名稱
     * */
    public String getTitle() {
        return title;
    }

    /**
     * 取得選單的ID
     * */
    public int getId() {
        return id;
    }

    /**
     * 取得選單點選後開啟的類別
     * */
    public Class getTargetClass() {
        return targetClass;
    }

    /**
     * resolve the icon by passed id, 0 if unknown
     */
    public static int resolveIconResource(String action) {
        int iconId = 0;
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, so action
        // must hold a decimal number; for example "3" selects the voice icon.
        switch (Integer.valueOf(action)) {
        case 0: // cfg
            iconId = DrawableIds.icon_func_devreq_cfg;
            break;
        case 1:
            iconId = DrawableIds.icon_func_devreq_apps;
            break;
        case 2:
            iconId = DrawableIds.icon_func_devreq_splash;
            break;
        case 3:
            iconId = DrawableIds.icon_func_devreq_voice;
            break;
        case 4:
            iconId = DrawableIds.icon_func_devreq_help;
            break;
        case 5:
            iconId = DrawableIds.icon_func_devreq_que;
            break;
        case 6:
            iconId = DrawableIds.icon_func_devreq_about;
            break;
        case 7:
            iconId = DrawableIds.icon_func_login_logout;
            break;
        case 8:
            iconId = DrawableIds.icon_func_game;
            break;
        case 9:
            iconId = DrawableIds.icon_func_megacat;
            break;
        case 10:
            iconId = DrawableIds.icon_func_maps;
            break;
        case 11:
            iconId = DrawableIds.icon_func_login_signup;
            break;
        // Numbers outside 0 to 11 fall through here and return 0.
        default:
            break;
        }
        return iconId;

    }
}
