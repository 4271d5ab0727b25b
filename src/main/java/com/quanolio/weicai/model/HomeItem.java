/*
 * Home panel with a code, title, icon, update time and its list of game entries.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class HomeItem {
    public String PanelCode;
    public List<GameBean> ContentItemList;
    public String Title;
    public String IconUrl;
    public String LastUpdateTime;
}
