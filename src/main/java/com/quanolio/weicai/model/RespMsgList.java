/*
 * Wraps a list of messages as the data type of BaseResp; each message carries an integer id and
 * title, content and time strings.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 消息列表
 */
public class RespMsgList extends BaseResp<List<RespMsgList.Bean>> {

    public static class Bean {
        public int Id;
        public String Title;
        public String Content;
        public String Time;
    }
}
