/*
 * Home page layout made of a view code, a background color and an ordered list of panel
 * descriptions.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class HomeLayout {
    public String ViewCode;
    public String BackgroundColor;
    public List<LayoutPanelsBean> LayoutPanel_List;

    public static class LayoutPanelsBean {
        /**
         * BackGroundColor : white
         * Code : panel1
         * MarginBottom : 0
         * MarginTop : 0
         * Padding : 0
         * ShowTitleIcon : true
         * ShowTitleText : false
         * Type : horizontal_linearlayout
         * Parameter_List : [{"Key":"ImageUrl","Value":"http://203.0.113.43:9993/2.png"},{"Key":"ImageUrl","Value":"http://203.0.113.43:9993/3.png"}]
         */

        public String BackGroundColor;
        public String Code;
        /**
         * Margins and padding are floats, so fractional values are kept as given.
         */
        public float MarginBottom;
        public float MarginTop;
        public float Padding;
        public boolean ShowTitleIcon;
        public boolean ShowTitleText;
        public String Type;
        /**
         * Keys may repeat, as the two ImageUrl entries in the sample above show, so a list is kept
         * rather than a map.
         */
        public List<ParametersBean> Parameter_List;
    }
}
