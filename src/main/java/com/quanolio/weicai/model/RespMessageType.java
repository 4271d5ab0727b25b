/*
 * Holds the message-type data: a total unread count and a list of types, each with a name, a code,
 * its own unread count and an icon value.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 功能：获取消息类型的json实例
 */

public class RespMessageType extends BaseResp<RespMessageType.Bean>{

    public static class Bean {
        public int AllCountNotRead;
        public List<ListBean> List;

    }

    public static class ListBean {

        public String MessageTypeName;
        public String MessageTypeCode;
        public int CountNotRead;
        /**
         * Declared as Object, so readers must cast whatever value is stored before using it.
         */
        public Object IconUrl;

    }
}
