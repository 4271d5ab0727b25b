/*
 * Response listing goods tags, each Bean holding a tag id and its display name.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 商品标签
 */
public class RespGoodsTag extends BaseResp<List<RespGoodsTag.Bean>>{


    /**
     * TagId : 1
     * TagName : 爆款
     */

    public static class Bean {
        public int TagId;
        public String TagName;
    }
}
