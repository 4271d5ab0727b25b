/*
 * Game entry with display fields, an attached action and a local isSelected flag.
 */
package com.quanolio.weicai.model;

public class GameBean {
    public ActionBean Action;
    public String LastUpdateTime;
    public String Code;
    public String IconUrl;
    public String Title;

    // 用于标识背景游戏图标是否为灰色
    public boolean isSelected;  // 是否选中该游戏（游戏选择页面）
}
