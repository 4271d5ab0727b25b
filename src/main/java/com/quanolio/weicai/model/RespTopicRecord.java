/*
 * Holds a list of topic bet records. Each Bean has an id, an opened flag, win and bet numbers, a
 * title, a result, an order time and number, and options that also record whether each option was
 * correct plus its own bet and win numbers. Header carries the same fields as Bean, Body pairs one
 * OptionsBean with an index, and Footer holds only an id.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespTopicRecord extends BaseResp<List<RespTopicRecord.Bean>> {

    public static class Bean {
        public int Id;
        public boolean IsOpened;
        public int WinNumber;
        public String Title;
        public String Result;
        public int BetNumber;
        public String OrderCreateTime;
        public String OrderNo;
        public List<OptionsBean> Options;

    }

    public static class OptionsBean {

        public int OptionId;
        public String OptionText;
        public float OptionOdds;
        public boolean IsCorrect;
        public int BetNumber;
        public int WinNumber;

    }
    public static class Header{
        public int Id;
        public String Title;
        public boolean IsOpened;
        public String Result;
        public String OrderCreateTime;
        public String OrderNo;
        public int BetNumber;
        public int WinNumber;
        public List<OptionsBean> Options;

    }

    public static class Body {
        public OptionsBean Option;
        public int index;
    }
    public static class Footer{
        public int Id;

        /**
         * This is the only constructor and it takes the id, so every Footer is created with one;
         * there is no no-argument constructor.
         */
        public Footer(int id) {
            Id = id;
        }
    }
}
