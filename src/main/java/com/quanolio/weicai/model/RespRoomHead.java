/*
 * Holds a room list as a total count plus a list of RoomMember entries.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 筹码房间列表
 */
public class RespRoomHead extends BaseResp<RespRoomHead.Bean> {

    public static class Bean {
        public int TotalCount;
        public List<RoomMember> List;

    }
}
