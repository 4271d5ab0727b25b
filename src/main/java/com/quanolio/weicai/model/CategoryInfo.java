/*
 * Category with an id, a name and a selection flag.
 */
package com.quanolio.weicai.model;

public class CategoryInfo {
    public int id;
    public String name;
    public boolean isSelected;
}
