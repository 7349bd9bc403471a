/*
 * Copies two menu resource ids from R.menu into static constants, so callers read them through
 * this class.
 */
package com.zoho.livechat.android;

/**
 * The chat SDK's menus (R.menu), as the SDK's code names them.
 */
public abstract class MenuIds {
    public static final int siq_menu_calendar = R.menu.siq_menu_calendar;
    public static final int siq_menu_search = R.menu.siq_menu_search;
}
