package com.quanolio.weicai.model;

import java.util.List;

/**
 * 首页公告
 */
public class RespHomeMsg extends BaseResp<List<RespHomeMsg.Bean>> {

    /**
     * CountdownSeconds, IconType and ScrollSpeed only have meaning for the values listed beside
     * them; anything else comes from the server as is.
     */
    public static class Bean{
        public String Title;
        public int CountdownSeconds;    // 摇一摇开奖倒计时
        public String IconType;         // 图标类型   摇色子：shai   金属球：jinsuq   黄金：huangjin
        public String ScrollSpeed;      // 滚动速度   快、中、慢
        public ActionBean Action;       // 事件
    }

}
