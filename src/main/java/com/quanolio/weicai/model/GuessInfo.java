/*
 * Guess item with an icon resource, a name and an add-button flag.
 */
package com.quanolio.weicai.model;

public class GuessInfo {
    public int redId;   // 图标资源ID
    public String name;
    public boolean added; // 是否为增加按钮
}
