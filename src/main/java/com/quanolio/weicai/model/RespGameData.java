/*
 * Response for the game lobby: one Bean with the full game list as HomeItem entries and the user's
 * own games as GameBean entries.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespGameData extends BaseResp<RespGameData.Bean> {


    /**
     * AllGames : []
     * MyGames : [{"GpcId":26,"GameIcon":"/goodsimg/20170812/c2d1ddf26e8545f88653c9c0b53e1d23.jpg","GameName":"文名堂","GameNumber":"(第20170880期)","RoomType":3,"AttendTotalCount":0,"RoomsGpc":[]}]
     */

    public static class Bean {
        public List<HomeItem> AllGames;
        public List<GameBean> MyGames;
    }


}
