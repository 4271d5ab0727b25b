/*
 * Holds a list of game groups, each with an id, title, info text, a current-group flag, a type and
 * a status, plus an ErrorCode string carried inside the data itself.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 赛事渠道列表
 */
public class RespRaceGroup extends BaseResp<RespRaceGroup.Bean> {

    public static class Bean {
    public String ErrorCode;
    public List<GroupListBean> GroupList;

    }

    public static class GroupListBean {

    public int GameGroupId;
    public String GameGroupTitle;
    public String GameGroupInfo;
    public boolean IsCurrentGroup;
    public int GameGroupType;
    public int Status;

    }
}
