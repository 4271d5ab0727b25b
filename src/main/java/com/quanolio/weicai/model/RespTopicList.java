/*
 * Holds a list of topics. Each Bean carries an id, video URL, title, open time, bet user count,
 * closed and multi-select flags, bet numbers, images, and options with text and odds. Header, Body
 * and Footer are separate classes. Header repeats Bean's id, video, images and title. Footer
 * repeats its id, open time, bet numbers, user count and flags, and adds bodyCount and winMoney.
 * Body holds one OptionsBean plus closed and multi-select flags, a body count, an index, selection
 * and focus flags, and a bet money value.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 话题列表
 */
public class RespTopicList extends BaseResp<List<RespTopicList.Bean>> {

    public static class Header {
        public int Id;
        public String VideoUrl;
        public List<String> ImageList;
        public String Title;
    }

    public static class Body {
        public OptionsBean option;
        public boolean IsClosed;
        public int bodyCount;
        public boolean selected;
        public int index;
        public boolean focused;
        public boolean MultiSelect;
        public int betMoney;
    }
    public static class Footer {
        public int Id;
        public String OpenTime;
        public List<Integer> BetNumberList;
        public int BetUserCount;
        public boolean IsClosed;
        public boolean MultiSelect;
        public int bodyCount;
        /**
         * winMoney is a String initialized to "0", so a new Footer holds zero rather than null.
         */
        public String winMoney = "0";
    }

    public static class Bean {


        public int Id;
        public String VideoUrl;
        public String Title;
        public String OpenTime;
        public int BetUserCount;
        public boolean IsClosed;
        public boolean MultiSelect;
        public List<Integer> BetNumberList;
        public List<String> ImageList;
        public List<OptionsBean> Options;

    }

    public static class OptionsBean {

        public int OptionId;
        public String OptionText;
        public float OptionOdds;

    }
}
